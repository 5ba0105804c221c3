/*
 * Checks the typed user and password, authenticates them on a background task and, on success,
 * stores the user, creates the Android account with its token and saves both in the preferences.
 * How the screen was opened decides the exit. With a response object, finish reports the result
 * bundle or a cancellation to it; without one, the splash screen starts. finish is overridden so
 * every exit path, back included, reports to the response exactly once.
 */
package com.fenvirel.app.parking.g.operador.cuenta;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.actividades.BaseActionBarActivity;
import com.fenvirel.app.parking.g.operador.actividades.SplashScreenActivity;
import com.fenvirel.app.parking.g.operador.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;

/**
 * Pantalla de ingreso. Abierta por el Authenticator entrega el resultado al sistema de cuentas;
 * abierta directamente (después de cerrar sesión) sigue a la app por el SplashScreenActivity.
 */
public class LoginActivity extends BaseActionBarActivity {

    private EditText txtUsuario;
    private EditText txtClave;
    private View layoutPadre;
    /**
     * Null when the screen is opened directly, and set to null again in finish after its one
     * report.
     */
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse;
    /**
     * Filled only on a successful login. finish sends it, and when it is null finish reports a
     * cancellation.
     */
    private Bundle mResultBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Solo viene cuando el sistema de cuentas (Authenticator.addAccount/getAuthToken) abre esta pantalla
        mAccountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

        layoutPadre = findViewById(R.id.layoutPadre);
        txtUsuario = findViewById(R.id.txtUsuario);
        txtClave = findViewById(R.id.txtClave);
        Button btnIngresar = findViewById(R.id.btnIngresar);
        btnIngresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ingresar();
            }
        });
    }

    private void ingresar() {
        // Only the user name is trimmed; the password is taken as typed, so its spaces count. Both
        // fields are checked before anything returns, so both errors show at once: two empty
        // fields mark both and start no task.
        String usuario = txtUsuario.getText().toString().trim();
        String clave = txtClave.getText().toString();
        boolean valido = true;
        if (usuario.isEmpty()) {
            txtUsuario.setError(getString(R.string.error_field_required));
            valido = false;
        }
        if (clave.isEmpty()) {
            txtClave.setError(getString(R.string.error_field_required));
            valido = false;
        }
        if (valido) {
            new UserLoginTask(usuario, clave).execute();
        }
    }

    /**
     * Guarda el usuario, crea la cuenta con su token y deja el resultado para el sistema de cuentas.
     */
    private void loginCorrecto(UsuarioBean user, String usuario, String clave) {
        // Runs on the main thread, called from onPostExecute.
        String token = user.getToken();
        mUsuarioDao.deleteAllData();
        mUsuarioDao.insert(user);

        AccountManager accountManager = AccountManager.get(mContext);
        Account account = new Account(usuario, Authenticator.ACCOUNT_TYPE);
        // addAccountExplicitly stores the password and returns false when the account already
        // exists. The token is set either way, so logging in again replaces the token of the
        // existing account.
        accountManager.addAccountExplicitly(account, clave, null);
        accountManager.setAuthToken(account, Authenticator.AUTHTOKEN_TYPE, token);

        myPreferencia.setUsername(usuario);
        myPreferencia.setToken(token);

        if (mAccountAuthenticatorResponse != null) {
            mResultBundle = new Bundle();
            mResultBundle.putString(AccountManager.KEY_ACCOUNT_NAME, usuario);
            mResultBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, Authenticator.ACCOUNT_TYPE);
            mResultBundle.putString(AccountManager.KEY_AUTHTOKEN, token);
            // The result code is set before finish so the calling activity sees RESULT_OK; the
            // bundle itself reaches the account system through finish.
            setResult(RESULT_OK);
        } else {
            // When the screen is opened directly no caller is waiting, so the app carries on
            // through the splash screen.
            startActivity(new Intent(mContext, SplashScreenActivity.class));
        }
        finish();
    }

    @Override
    public void finish() {
        // Como AccountAuthenticatorActivity: el resultado (o la cancelación) se entrega una sola vez
        if (mAccountAuthenticatorResponse != null) {
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                // A response with no bundle means back was pressed or no login completed, so the
                // account system gets a cancellation error.
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "cancelado");
            }
            // Clearing the response means a second finish call reports nothing.
            mAccountAuthenticatorResponse = null;
        }
        super.finish();
    }

    private class UserLoginTask extends AsyncTask<Void, Void, UsuarioBean> {

        private final String usuario;
        private final String clave;
        private ProgressDialog pDialog;

        UserLoginTask(String usuario, String clave) {
            this.usuario = usuario;
            this.clave = clave;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mContext);
            // The dialog can't be cancelled, so the user can't dismiss it and tap again while the
            // request runs.
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.str_validando_usuario));
            pDialog.show();
        }

        @Override
        protected UsuarioBean doInBackground(Void... params) {
            // Runs off the main thread, where the network call is allowed.
            return NetworkUtilities.authenticate(usuario, clave);
        }

        @Override
        protected void onPostExecute(UsuarioBean user) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Credenciales incorrectas o sin respuesta del servidor: solo el mensaje, sin cuenta
            if (user != null && user.getId() > 0) {
                // The login counts only with a positive id: a returned user with id 0 gets the
                // same message as a null result.
                loginCorrecto(user, usuario, clave);
            } else {
                Snackbar.make(layoutPadre, getText(R.string.str_error_login), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
