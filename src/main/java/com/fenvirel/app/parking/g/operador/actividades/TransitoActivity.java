/*
 * Main screen for operators with profile 6. It lists service offers loaded from the server,
 * reloading them on every resume and on the sync menu action. Tapping an offer asks for
 * confirmation, sends an attend request, and removes the row when the server reports success. The
 * drawer header shows the user's name, parking name and photo, and its items log out, open
 * settings, or open the store page. Logging out removes the app account, clears local data, sets
 * the token to "NOK", stops the MQTT service and opens login as a new task.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.ParkingGOperadorApp;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.cuenta.LoginActivity;
import com.fenvirel.app.parking.g.operador.dao.UsuarioDao;
import com.fenvirel.app.parking.g.operador.framework.adapter.ServicioOfertaAdapter;
import com.fenvirel.app.parking.g.operador.listener.OnServicioOfertaListener;
import com.fenvirel.app.parking.g.operador.modelo.NotificacionBean;
import com.fenvirel.app.parking.g.operador.modelo.ServicioOfertaBean;
import com.fenvirel.app.parking.g.operador.servicio.MqttService;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.operador.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class TransitoActivity extends BaseActionBarActivity
        implements OnServicioOfertaListener {
    private RecyclerView listaNotificaciones;
    private ImageView imgEmpty;
    /**
     * Replaced as a whole by each load on a background thread and read by setDatos on the main
     * thread once that load finishes.
     */
    private ArrayList<ServicioOfertaBean> datos;
    /**
     * Rebuilt on every load, so a reference held across a reload points at the older adapter.
     */
    private ServicioOfertaAdapter servicioAdapter;
    private DrawerLayout drawerLayout;
    private NavigationView navviewLeft;
    private ImageView imagenPerfil;
    private TextView txtNombreUsuario;
    private TextView txtNombreParqueadero;
    private RelativeLayout layoutPadre;
    /**
     * Request code used when cerrarSesion asks for GET_ACCOUNTS.
     */
    private static final int PETICION_PERMISO = 154;
    private AccountManager mAccountManager;
    /**
     * Account list read while building the logout dialog; the accept button and sesionCerrarda
     * both use this list.
     */
    private Account[]accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transito);
        configurarActionBarHomeButtonEnable();
        // The home button shows a profile icon and, in onOptionsItemSelected, opens the drawer
        // rather than navigating up.
        mActionBar.setHomeAsUpIndicator(R.drawable.ic_menu_perfil);
        layoutPadre = findViewById(R.id.layoutPadre);
        listaNotificaciones = findViewById(R.id.listaNotificaciones);
        listaNotificaciones.setLayoutManager(new LinearLayoutManager(this));
        listaNotificaciones.setItemAnimator(new DefaultItemAnimator());
        imgEmpty = findViewById(R.id.imgEmpty);
        drawerLayout = findViewById(R.id.drawer_layout);
        navviewLeft = findViewById(R.id.navviewLeft);
        setupNavigationDrawerContent();
        // Starting only when the service is not running keeps a new activity from triggering
        // another start command on a running service.
        if (!Utils.isMyServiceRunning(mContext, MqttService.class)) {
            Intent mqttService = new Intent(mContext, MqttService.class);
            startService(mqttService);
        }
    }

    private void setupNavigationDrawerContent() {
        // The header is inflated without a parent and attached through addHeaderView; its texts
        // and photo are filled only when a user is loaded.
        View headerview = LayoutInflater.from(this).inflate(R.layout.header_navview, null);
        imagenPerfil = headerview.findViewById(R.id.profile_image);
        txtNombreUsuario = headerview.findViewById(R.id.txtNombreUsuario);
        txtNombreParqueadero = headerview.findViewById(R.id.txtNombreParqueadero);
        if (mUsuarioBean != null) {
            txtNombreUsuario.setText(mUsuarioBean.getNombres());
            txtNombreParqueadero.setText(mUsuarioBean.getNombreParqueadero());
            cargarFoto(mUsuarioBean.getImagen());
        }
        navviewLeft.addHeaderView(headerview);
        navviewLeft.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                drawerLayout.closeDrawer(navviewLeft);
                switch (item.getItemId()) {
                    case R.id.action_cerrar_sesion:
                        cerrarSesion();
                        break;
                    case R.id.action_configuracion:
                        Intent openPrefernecia = new Intent(mContext, PrefenciaActivity.class);
                        startActivity(openPrefernecia);
                        break;
                    case R.id.action_calificar_app:
                        // Opens this package's store page through the market scheme; if no app
                        // handles it, a snackbar explains this instead of crashing.
                        Intent openCalificar = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        try {
                            startActivity(openCalificar);
                        } catch (ActivityNotFoundException e) {
                            Snackbar.make(drawerLayout, "No hay una tienda de aplicaciones instalada", Snackbar.LENGTH_LONG).show();
                        }
                        break;
                }
                // Returning false keeps the tapped item from being shown as selected in the
                // drawer.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_servicio_oferta, menu);
        // Adds the service-offer menu, whose sync item refreshes the list.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false even for handled items; the home item only opens the drawer when it is
        // closed.
        switch (item.getItemId()) {
            case android.R.id.home:
                if(drawerLayout != null && !drawerLayout.isDrawerOpen(navviewLeft)) {
                    drawerLayout.openDrawer(navviewLeft);
                }
                break;
            case R.id.action_sync:
                onActualizarervicioOferta();
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mUsuarioBean != null) {
            // The photo reloads on each resume; cargarFoto bypasses the memory cache, so a new
            // picture at the same URL appears.
            cargarFoto(mUsuarioBean.getImagen());
        }
        GetServicioOfertaToServer getOferta = new GetServicioOfertaToServer();
        // The resume load also covers the first display, since onResume follows onCreate. Using
        // the thread pool keeps it from queueing behind the serial attend task.
        getOferta.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActualizarervicioOferta() {
        super.onActualizarervicioOferta();
        GetServicioOfertaToServer getOferta = new GetServicioOfertaToServer();
        getOferta.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tomar notificacion
     * @param servicioOfertaBean
     */
    @Override
    public void onTomarServicio(final ServicioOfertaBean servicioOfertaBean) {
        // A null offer is ignored. Otherwise a confirmation shows the offer's address, and only
        // accepting sends the attend request; cancel just dismisses.
        if(servicioOfertaBean != null) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setIcon(R.drawable.ofertica);
                builder.setTitle("Atender notificación");
                builder.setMessage("¿Estas seguro de atender la notificación ubicada en "+servicioOfertaBean.getDireccion()+" ?");
                builder.setPositiveButton(mContext.getString(R.string.str_aceptar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new AtenderNotificacion().execute(servicioOfertaBean);
                    }
                });
                builder.setNegativeButton(mContext.getString(R.string.str_cancelar), null);
                builder.show();
            } catch (Exception e) {
                log(ERROR, e);
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog, sends the offer id and the user id to the server in
     * the background, then shows the server's message and, on success, removes that offer's row.
     */
    private class AtenderNotificacion extends AsyncTask<ServicioOfertaBean,Void,NotificacionBean> {
        private long notificacionId;
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(mContext);
                pDialog.setMessage(getText(R.string.str_atendiendo));
                pDialog.setCancelable(false);
                pDialog.show();
            } catch (Exception e) {
                log(ERROR, e);
            }
        }

        @Override
        protected NotificacionBean doInBackground(ServicioOfertaBean... ofertaBeen) {
            // The id is kept in a field so onPostExecute can find the row by id in whichever
            // adapter is current then.
            notificacionId = ofertaBeen[0].getId();
            return NetworkUtilities.transitoAtender(notificacionId, mUsuarioBean.getId());
        }

        @Override
        protected void onPostExecute(NotificacionBean notificacion) {
            super.onPostExecute(notificacion);
            try {
                if(pDialog!=null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                log(ERROR, e);
            }
            if(notificacion != null) {
                try {
                    Snackbar.make(layoutPadre, notificacion.getMensaje(), Snackbar.LENGTH_LONG).show();
                    if(notificacion.isSuccess()) {
                        // The row is looked up by offer id, not by the position that was tapped,
                        // and removed from the current adapter.
                        int pos = servicioAdapter.getPosition(notificacionId);
                        servicioAdapter.removeItem(pos);
                        servicioAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    log(ERROR, e);
                }
            }
        }
    }

    /**
     * Builds a new adapter from datos with this activity as the click listener. Zero items shows
     * the empty image and hides the list; otherwise the reverse. Errors are logged and the
     * previous view state stays.
     */
    private void setDatos() {
        try {
            servicioAdapter = new ServicioOfertaAdapter(datos);
            servicioAdapter.setOnClickListener(TransitoActivity.this);
            listaNotificaciones.setAdapter(servicioAdapter);
            servicioAdapter.notifyDataSetChanged();
            if (servicioAdapter.getItemCount() == 0) {
                imgEmpty.setVisibility(View.VISIBLE);
                listaNotificaciones.setVisibility(View.GONE);
            } else {
                imgEmpty.setVisibility(View.GONE);
                listaNotificaciones.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    private class GetServicioOfertaToServer extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Writes the shared list from the worker thread; setDatos reads it only in
            // onPostExecute, after this returns.
            datos = NetworkUtilities.getServicioOferta(mUsuarioBean);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setDatos();
        }
    }

    private void cargarFoto(String imagenUrl) {
        // Null or empty URLs leave the current image. Loads skip the memory cache and show the
        // default user picture on error.
        if (imagenUrl != null && !imagenUrl.isEmpty()) {
            Picasso.with(ParkingGOperadorApp.getContext())
                    .load(imagenUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .error(R.drawable.userfoto)
                    .into(imagenPerfil);
        }
    }

    /**
     * Builds the logout confirmation, asks for GET_ACCOUNTS if it is missing, and snapshots this
     * app's accounts before showing the dialog.
     */
    private void cerrarSesion() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(R.drawable.sesion_close);
            builder.setTitle(mContext.getString(R.string.str_cerrar_sesion));
            builder.setMessage(mContext.getString(R.string.str_dialogo_cerrar_sesion));
            mAccountManager = AccountManager.get(mContext);
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        PETICION_PERMISO);
            }
            // Accounts are read when the dialog is built. Accepting removes the first one; with none
            // left (removed in the system settings), only the session is closed.
            accounts = mAccountManager.getAccountsByType("com.fenvirel.app.parking.g.operador");
            builder.setPositiveButton(mContext.getString(R.string.str_boton_aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (accounts.length == 0) {
                        sesionCerrarda();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (mAccountManager.removeAccountExplicitly(accounts[0])) {
                            sesionCerrarda();
                        }
                    } else {
                        mAccountManager.removeAccount(accounts[0], new AccountManagerCallback<Boolean>() {
                            @Override
                            public void run(AccountManagerFuture<Boolean> future) {
                                sesionCerrarda();
                            }
                        }, new Handler());
                    }
                }
            });
            builder.setNegativeButton(mContext.getString(R.string.str_boton_cancelar), null);
            builder.show();
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * Clears local data and the user, stores a placeholder username and the token "NOK" (which the
     * splash treats as logged out), and clears the first account's password if one was listed. It
     * then stops the MQTT service and opens login as the root of a new task.
     */
    private void sesionCerrarda() {
        try {
            UsuarioDao.getInstance(mContext).deleteAllData();
            mUsuarioBean = null;
            myPreferencia.setUsername("Sesión no iniciada");
            myPreferencia.setToken("NOK");
            if (accounts.length > 0) mAccountManager.clearPassword(accounts[0]);
            if(Utils.isMyServiceRunning(mContext, MqttService.class)) {
                mContext.stopService(new Intent(mContext, MqttService.class));
            }
            Intent openLogin = new Intent(mContext, LoginActivity.class);
            openLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(openLogin);
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * Exit confirmation with a custom layout. Each button is wired only if the layout has it, and
     * the dialog cannot be cancelled, so only its buttons close it. Salir dismisses the dialog and
     * finishes the activity; Cancelar only dismisses it.
     */
    private void mostrarMensajeSalir() {
        try {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
            View view = getLayoutInflater().inflate(R.layout.view_dialog_salir, null);
            builder.setView(view);
            final android.support.v7.app.AlertDialog aDialog = builder.create();
            Button botonCancelar = view.findViewById(R.id.btnCancelar);
            if (botonCancelar != null) {
                botonCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (aDialog != null) {
                                aDialog.dismiss();
                            }
                        } catch (Exception e) {
                            log(ERROR, e);
                        }
                    }
                });
            }
            Button botonSalir = view.findViewById(R.id.btnSalir);
            if (botonSalir != null) {
                botonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (aDialog != null) {
                                aDialog.dismiss();
                            }
                        } catch (Exception e) {
                            log(ERROR, e);
                        }
                        finish();
                    }
                });
            }
            aDialog.setCancelable(false);
            aDialog.show();
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * Back first closes an open drawer. Otherwise it shows the exit confirmation, unless the
     * activity is already finishing.
     */
    @Override
    public void onBackPressed() {
        try {
            if(drawerLayout != null && drawerLayout.isDrawerOpen(navviewLeft)) {
                drawerLayout.closeDrawer(navviewLeft);
            } else {
                if (!isFinishing()) {
                    mostrarMensajeSalir();
                }
            }
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

}
