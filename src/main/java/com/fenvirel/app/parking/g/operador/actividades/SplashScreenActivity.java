/*
 * Shows a splash with the version label and, on API 16 or higher, waits four seconds before
 * checking four runtime permissions. Once all are granted, it asks the account manager for this
 * app's auth token and saves it. When exactly one account exists, it sets up periodic sync, marks
 * the database as existing, downloads chat contacts in the background, and opens the transit
 * screen or the main menu. The calls run in this order: validarPermisos, verificarLogin,
 * cargaInfo, validaDb, GetParametros, then one of the two loaders; any failure along the way
 * closes the splash.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.ParkingGOperadorApp;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.dao.ChatDao;
import com.fenvirel.app.parking.g.operador.modelo.CatalogBean;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.operador.utils.Utils;

import java.util.ArrayList;

/**
 * Actividad SplashScreenActivity
 */
public class SplashScreenActivity extends BaseActionBarActivity {
    /**
     * Passed as the poll period to ContentResolver.addPeriodicSync, which reads it as seconds.
     */
    private long SYNC_FREQUENCY = 60 * 8;  // 480 segundos (8 minutos)
    /**
     * Request code for the single permission request; onRequestPermissionsResult acts only on this
     * value.
     */
    private static final int PERMISSIONS_REQUEST = 101;
    /**
     * Request code that onActivityResult answers by running the login check again.
     */
    private static final int GPS_PROVIDER = 1;
    /**
     * Starts empty and is replaced by the token from the account manager's result bundle, which
     * may leave it null; cargaInfo treats null, empty and "NOK" as not logged in.
     */
    private String authToken = "";
    private Account[]accounts;
    private AccountManager mAccountManager;
    private TextView txtVersion;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Below API 16 nothing starts; the dialog's only button closes the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            txtVersion = findViewById(R.id.txtVersion);
            try {
                if(txtVersion != null) {
                    // The label reads "Versión " plus the version name, an underscore and the
                    // stored update value.
                    txtVersion.setText("Versión "+ ParkingGOperadorApp.getVersionName(mContext)+"_"+myPreferencia.getVersionUpdate());
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package name cannot be resolved, the label keeps its layout text and the
                // timer still starts.
                log(ERROR, e);
            }
            // Holds the splash for 4000 ms. The 1000 ms ticks do nothing, so the permission check
            // starts only in onFinish. onDestroy cancels it.
            countDownTimer = new CountDownTimer(4000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    validarPermisos();
                }
            };
            countDownTimer.start();
        } else {
            // Not cancelable, so back or outside taps cannot dismiss it without finishing.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("Versión no compatible");
            builder.setMessage("Señor usuario la versión de su sistema operativo no es compatible con nuestro sistema");
            builder.setCancelable(false);
            builder.setPositiveButton(getText(R.string.str_boton_aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }
    }

    /**
     * Valida los permisos necesarios y solicita los que falten
     */
    private void validarPermisos() {
        // Collects only the permissions still missing, so a repeat call after a partial grant asks
        // for the rest alone; if none are missing, the login check runs at once.
        ArrayList<String> listaPermisos = new ArrayList<>();
        // Permiso para obtener las cuentas
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            listaPermisos.add(Manifest.permission.GET_ACCOUNTS);
        }
        // Permiso para necesario para la Camara
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            listaPermisos.add(Manifest.permission.CAMERA);
        }
        // Permiso necesario para poder escribir archivos en Sd Card
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            listaPermisos.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Permiso para leer el estado del teléfono
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            listaPermisos.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (listaPermisos.size() == 0) {
            verificarLogin();
        } else {
            // All missing permissions go in one request, and the answer arrives in
            // onRequestPermissionsResult with this request code.
            String[] permisos = new String[listaPermisos.size()];
            listaPermisos.toArray(permisos);
            ActivityCompat.requestPermissions(this, permisos, PERMISSIONS_REQUEST);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onFinish from starting the permission check after the activity is gone,
        // for example when the user leaves within the four seconds.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Método para verificar si el usuario ya tiene un token guardado
     * Si obtiene el token se carga la información del usuario
     */
    private void verificarLogin() {
        // If no account of this type exists, the account manager runs the authenticator's
        // add-account flow with this activity; if several exist, it lets the user pick. The null
        // handler puts the callback on the main thread.
        mAccountManager = AccountManager.get(SplashScreenActivity.this);
        mAccountManager.getAuthTokenByFeatures("com.fenvirel.app.parking.g.operador", "com.fenvirel.app.parking.g.operador.tokentype", null, this, null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                Bundle bundle;
                try {
                    // getResult throws if the user cancels the flow or the authenticator fails;
                    // every exception logs and closes the splash.
                    bundle = future.getResult();
                    authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    cargaInfo();
                } catch (AuthenticatorException e) {
                    log(ERROR, e);
                    finish();
                } catch (Exception e) {
                    log(ERROR, e);
                    finish();
                }
            }
        }, null);
    }

    /**
     * Configura la sincronizacion con el servidor si el Usuario ya esta logeado
     */
    private void cargaInfo() {
        // The token is stored before it is checked, so even an empty, null or "NOK" value
        // overwrites the saved one.
        myPreferencia.setToken(authToken);
        // aqui debes existir un usuario, si hay mas de un usuario no se sabria cuál es el usuario activo
        if(authToken != null && !authToken.isEmpty()
                && !authToken.equals("NOK")) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Without GET_ACCOUNTS the method returns without finishing, so the splash stays
                // on screen and does not advance.
                return;
            }
            accounts = mAccountManager.getAccountsByType("com.fenvirel.app.parking.g.operador");
            // Sync is set up and the app moves on only when exactly one account of this type
            // exists.
            if (accounts != null && accounts.length == 1) {
                // Marks the account syncable for the sync authority, enables automatic sync, and
                // adds a periodic sync with empty extras every SYNC_FREQUENCY seconds.
                ContentResolver.setIsSyncable(accounts[0], "com.fenvirel.app.parking.g.operador.sync.SyncProvider", 1);
                ContentResolver.setSyncAutomatically(accounts[0], "com.fenvirel.app.parking.g.operador.sync.SyncProvider", true);
                ContentResolver.addPeriodicSync(accounts[0], "com.fenvirel.app.parking.g.operador.sync.SyncProvider", new Bundle(), SYNC_FREQUENCY);
                validaDb();
                return;
            }

        }
        // An empty or rejected token, or zero or several accounts: the splash closes.
        finish();
    }

    /**
     * Marca la base de datos como existente y descarga los contactos del chat
     */
    private void validaDb() {
        mUsuarioBean = mUsuarioDao.getUserBean(); // tras un primer login el usuario de onCreate era null
        // The flag changes only from 0 to 1; any other stored value is left alone.
        if (myPreferencia.getExisteBaseDato() == 0) {
            try {
                myPreferencia.setExisteBaseDato(1);
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
        }
        try {
            // A new task instance is needed on each call because an AsyncTask can run only once.
            GetParametros getParameter = new GetParametros();
            getParameter.execute();
        } catch (Exception ex) {
            log(ERROR, ex);
        }
    }

    /**
     * Cargar Menu Principal como opción inicial de la app
     */
    private void cargarMenuPrincipal() {
        // NEW_TASK with CLEAR_TASK starts the main screen as the root of a fresh task, so back
        // does not return to the splash.
        Intent openPrincipal = new Intent(mContext, PrincipalActivity.class);
        openPrincipal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openPrincipal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openPrincipal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(openPrincipal);
        finish();
    }

    /**
     * Cargar la pantalla del perfil de tránsito
     */
    private void cargarPerfilTransito() {
        // Same flags as the main menu loader, so the transit screen becomes the only activity in
        // its task.
        Intent openPrincipal = new Intent(mContext, TransitoActivity.class);
        openPrincipal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openPrincipal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openPrincipal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(openPrincipal);
        finish();
    }

    /**
     * Descarga los contactos del chat y abre la pantalla según el perfil del usuario
     */
    private class GetParametros extends AsyncTask<Void, Void, Void> {

        /**
         * Runs the contact download off the main thread; the next screen is chosen in
         * onPostExecute on the main thread.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            descargarContactosChat();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Profile id 6 goes to the transit screen, and any other profile or a null user goes
            // to the main menu; a screen opens even when the download failed, because its errors
            // are only logged.
            if (mUsuarioBean != null && mUsuarioBean.getPerfilId() == 6) {
                cargarPerfilTransito();
            } else {
                cargarMenuPrincipal();
            }
        }

        private void descargarContactosChat() {
            try {
                // The download is skipped when no user is loaded or the id is 0 or negative.
                if(mUsuarioBean != null && mUsuarioBean.getId() > 0) {
                    ArrayList<CatalogBean> destinatarios = NetworkUtilities.getAdministradores(mUsuarioBean);
                    // A null list means nothing was fetched, so the local chat recipients stay as
                    // they were.
                    if (destinatarios != null) {
                        ChatDao.getInstance(mContext).insertDestinario(destinatarios);
                    }
                }
            } catch (Exception e) {
                log(ERROR, e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request codes other than PERMISSIONS_REQUEST are ignored.
        switch (requestCode) {
            case PERMISSIONS_REQUEST:
                // Moves on only when the granted count equals the number requested. An interrupted
                // request delivers empty arrays and counts as denied.
                int countAceptado = 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        countAceptado++;
                    }
                }
                if (grantResults.length > 0 && countAceptado == permissions.length) {
                    verificarLogin();
                } else {
                    // Any single denial shows the dialog instead of the login check.
                    activarPermisos();
                }
                break;
        }
    }

    /**
     * Non-cancelable dialog: "Activar permisos" runs the permission check again for whatever is
     * still missing, and "Cancelar" closes the splash.
     */
    private void activarPermisos() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("Acceso denegado");
            builder.setMessage("Señor usuario valide que todos los permisos de la aplicación " + getText(R.string.app_name) + " esten habilitados para poder continuar");
            builder.setCancelable(false);
            builder.setPositiveButton("Activar permisos", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    validarPermisos();
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.show();
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only the GPS_PROVIDER request code leads to the login check; other results are
            // ignored.
            if(requestCode == GPS_PROVIDER) {
                verificarLogin();
            }
        } catch (Exception e) {
            log(ERROR, e);
        }

    }

}
