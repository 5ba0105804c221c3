/*
 * Answers getAuthTokenByFeatures in one of two ways. If an account of the type exists, it replies
 * at once with that account's stored token. Otherwise it instantiates the manifest's authenticator
 * service and calls its addAccount. Every outcome goes through Futuro.entregar, which stores the
 * result or error and posts the callback to a handler. A caller therefore sees the answer only
 * after that handler's looper runs, as BasePrueba.esperar does.
 */
package com.fenvirel.app.parking.g.operador;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.TimeUnit;

/**
 * The host's part of the account system in the tests: Robolectric 4.18.1 leaves
 * AccountManager.getAuthTokenByFeatures unimplemented. As the device does, with no account of the
 * type it binds the authenticator service the manifest declares, calls its addAccount, starts the
 * login Intent it answers from the given activity and hands the login's result Bundle to the
 * callback (a cancelled login as an OperationCanceledException); with an account it answers that
 * account's stored token.
 */
@Implements(AccountManager.class)
public class ShadowCuentas extends ShadowAccountManager {

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType,
            String[] features, final Activity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        // Built first so that every path returns the same future, and the callback runs only
        // through entregar.
        final Futuro futuro = new Futuro(callback, handler);
        AccountManager am = AccountManager.get(activity);
        Account[] cuentas = am.getAccountsByType(accountType);
        // If several accounts exist, only the first one is used.
        if (cuentas.length > 0) {
            Bundle b = new Bundle();
            b.putString(AccountManager.KEY_ACCOUNT_NAME, cuentas[0].name);
            b.putString(AccountManager.KEY_ACCOUNT_TYPE, cuentas[0].type);
            // peekAuthToken reads only the stored token and never asks the authenticator. The
            // value is null when none was set for this token type.
            b.putString(AccountManager.KEY_AUTHTOKEN, am.peekAuthToken(cuentas[0], authTokenType));
            futuro.entregar(b, null);
            return futuro;
        }
        try {
            Intent enlace = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(activity.getPackageName());
            // When no service answers the intent, info is null. The NullPointerException that
            // follows is caught below and delivered as an AuthenticatorException.
            ResolveInfo info = activity.getPackageManager().resolveService(enlace, 0);
            @SuppressWarnings("unchecked")
            Class<? extends Service> clase = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            Service servicio = Robolectric.buildService(clase, enlace).create().get();
            // For a binder from the same process, asInterface returns the local object, so
            // addAccount runs on this thread.
            IAccountAuthenticator autenticador = IAccountAuthenticator.Stub.asInterface(servicio.onBind(enlace));
            autenticador.addAccount(new IAccountAuthenticatorResponse.Stub() {
                @Override
                public void onResult(Bundle resultado) {
                    // A login Intent is started from the caller's activity and the future is not
                    // filled on this branch. Any other Bundle is delivered directly as the result.
                    Intent login = resultado.getParcelable(AccountManager.KEY_INTENT);
                    if (login != null) activity.startActivity(login);
                    else futuro.entregar(resultado, null);
                }

                @Override
                public void onRequestContinued() {
                }

                @Override
                public void onError(int codigo, String mensaje) {
                    // The cancel code becomes an OperationCanceledException, which isCancelled
                    // reports and getResult rethrows. Every other code becomes an
                    // AuthenticatorException.
                    futuro.entregar(null, codigo == AccountManager.ERROR_CODE_CANCELED
                            ? new OperationCanceledException(mensaje) : new AuthenticatorException(mensaje));
                }
            }, accountType, authTokenType, features, addAccountOptions);
        } catch (Exception e) {
            // Covers any failure while resolving, building or binding the service, including a
            // RemoteException from addAccount.
            futuro.entregar(null, new AuthenticatorException(e));
        }
        return futuro;
    }

    /** The future the callback reads, filled once the authenticator or the login answers. */
    private static class Futuro implements AccountManagerFuture<Bundle> {
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        private Bundle resultado;
        private Exception error;
        private boolean hecho;

        Futuro(AccountManagerCallback<Bundle> callback, Handler handler) {
            this.callback = callback;
            // With no handler given, callbacks run on the main looper, which only happens once
            // that looper is idled.
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        /**
         * The fields are set before the callback is posted, so callback.run sees a finished
         * future.
         */
        void entregar(Bundle resultado, Exception error) {
            this.resultado = resultado;
            this.error = error;
            hecho = true;
            // Without a callback, the caller has to poll isDone or getResult.
            if (callback != null) handler.post(() -> callback.run(this));
        }

        @Override public boolean cancel(boolean b) { return false; }
        /**
         * Cancellation is inferred from the error type, because cancel() always refuses.
         */
        @Override public boolean isCancelled() { return error instanceof OperationCanceledException; }
        @Override public boolean isDone() { return hecho; }

        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            // entregar only ever passes an OperationCanceledException, an AuthenticatorException
            // or null, so these casts cover every case.
            if (isCancelled()) throw (OperationCanceledException) error;
            if (error != null) throw (AuthenticatorException) error;
            return resultado;
        }

        /**
         * The timeout is ignored. Before entregar runs this returns null rather than blocking.
         */
        @Override public Bundle getResult(long t, TimeUnit u) throws OperationCanceledException, AuthenticatorException {
            return getResult();
        }
    }
}
