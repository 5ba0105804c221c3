/*
 * Answers the account system's requests for this app's account type. Adding an account always
 * returns an Intent for LoginActivity that carries the caller's response object. Token requests
 * return the token cached in AccountManager when there is one, and otherwise fall back to that
 * same Intent. The other operations do no work: editProperties throws, confirmCredentials,
 * updateCredentials and getAuthTokenLabel return null, and hasFeatures reports false.
 */
package com.fenvirel.app.parking.g.operador.cuenta;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Autenticador de las cuentas de la app. Sin token guardado responde con el Intent de LoginActivity,
 * que entrega el resultado al sistema de cuentas.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    /**
     * LoginActivity creates accounts with ACCOUNT_TYPE and stores their token under
     * AUTHTOKEN_TYPE.
     */
    public static final String ACCOUNT_TYPE = "com.fenvirel.app.parking.g.operador";
    public static final String AUTHTOKEN_TYPE = "com.fenvirel.app.parking.g.operador.tokentype";

    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        Bundle bundle = new Bundle();
        // No account is created here; the Intent makes the account system open LoginActivity,
        // which creates the account.
        bundle.putParcelable(AccountManager.KEY_INTENT, intentLogin(response, accountType));
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        Bundle bundle = new Bundle();
        // peekAuthToken reads only the cached token and makes no network call. A null or empty
        // token counts as missing.
        String authToken = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
        if (!TextUtils.isEmpty(authToken)) {
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            // Sin token guardado hay que volver a ingresar
            bundle.putParcelable(AccountManager.KEY_INTENT, intentLogin(response, account.type));
        }
        return bundle;
    }

    private Intent intentLogin(AccountAuthenticatorResponse response, String accountType) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        // LoginActivity reads the response from this extra and reports its result, or a
        // cancellation, to it when it finishes.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        return intent;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws NetworkErrorException {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException {
        Bundle result = new Bundle();
        // Every feature query gets false, whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
