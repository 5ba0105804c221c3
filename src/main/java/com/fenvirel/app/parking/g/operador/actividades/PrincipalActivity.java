/*
 * Main menu screen of the operator app. Six image buttons each open a separate screen, and a left
 * navigation drawer shows the signed-in user's name, parking lot name and photo, with entries for
 * settings, rating the app in the store and signing out. On creation it starts MqttService unless
 * it is already running. Signing out shows a confirmation dialog. Accepting it removes the first
 * stored account of the app's type and then calls sesionCerrarda, which wipes local user data,
 * resets preferences, stops MqttService and opens LoginActivity as a fresh task. The back key
 * first closes the drawer, and only when the drawer is closed asks before finishing.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.ParkingGOperadorApp;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.cuenta.LoginActivity;
import com.fenvirel.app.parking.g.operador.dao.UsuarioDao;
import com.fenvirel.app.parking.g.operador.servicio.MqttService;
import com.fenvirel.app.parking.g.operador.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * mContext, mUsuarioBean, myPreferencia, TAG, log and ERROR are not declared here, so they are
 * inherited. mUsuarioBean can be null, and every read of it in this class is guarded by a null
 * check.
 */
public class PrincipalActivity extends BaseActionBarActivity implements View.OnClickListener {

    private ImageButton btnZonasParqueo;
    private ImageButton btnAcciones;
    private ImageButton btnPagos;
    private ImageButton btnCheckOut;
    private ImageButton btnChat;
    private ImageButton btnPerfil;

    //region NavigationDrawer
    private DrawerLayout drawerLayout;
    private NavigationView navviewLeft;
    private ImageView imagenPerfil;
    private TextView txtNombreUsuario;
    private TextView txtNombreParqueadero;

    /**
     * cerrarSesion fills mAccountManager and accounts. The dialog's accept handler and
     * sesionCerrarda read them later, so sesionCerrarda depends on cerrarSesion having run first.
     */
    private AccountManager mAccountManager;
    private Account[] accounts;
    //endregion

    private static final int PETICION_PERMISO = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The action bar gets a transparent background and no title, so the layout behind the
            // toolbar shows through.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        btnZonasParqueo = findViewById(R.id.btnZonasParqueo);
        btnAcciones = findViewById(R.id.btnAcciones);
        btnPagos = findViewById(R.id.btnPagos);
        btnCheckOut = findViewById(R.id.btnCheckOut);
        btnChat = findViewById(R.id.btnChat);
        btnPerfil = findViewById(R.id.btnPerfil);

        btnZonasParqueo.setOnClickListener(this);
        btnAcciones.setOnClickListener(this);
        btnPagos.setOnClickListener(this);
        btnCheckOut.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        btnPerfil.setOnClickListener(this);

        drawerLayout =  findViewById(R.id.drawer_layout);
        navviewLeft = findViewById(R.id.navviewLeft);
        // This must run after navviewLeft is found, because the inflated header is attached to it.
        // The photo is loaded here once and again in every onResume.
        setupNavigationDrawerContent();

        // Checking first means reopening this screen does not send a second startService while the
        // MQTT service is still running.
        if(!Utils.isMyServiceRunning(mContext, MqttService.class)){
            startService(new Intent(mContext, MqttService.class));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // imagenPerfil was set in onCreate before this runs, so the reload always has a view to
        // fill. A changed image URL in mUsuarioBean then shows without recreating the activity.
        if(mUsuarioBean != null)
            cargarFoto(mUsuarioBean.getImagen());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button only opens the drawer, and only if it is closed. Returning false in
        // every case leaves the event unconsumed for normal menu handling.
        if (item.getItemId() == android.R.id.home && drawerLayout != null){
            if(!drawerLayout.isDrawerOpen(navviewLeft)){
                drawerLayout.openDrawer(navviewLeft);
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // Each button id maps to one target screen. An unmatched id leaves intent null, and
        // nothing is started.
        switch (view.getId()){
            case R.id.btnZonasParqueo:
                intent = new Intent(mContext, RegistroParqueoActivity.class);
                break;
            case R.id.btnAcciones:
                intent = new Intent(mContext, AccionesActivity.class);
                break;
            case R.id.btnPagos:
                intent = new Intent(mContext, PagoActivity.class);
                break;
            case R.id.btnCheckOut:
                intent = new Intent(mContext, SalidaParqueoActivity.class);
                break;
            case R.id.btnChat:
                intent = new Intent(mContext, ChatActivity.class);
                break;
            case R.id.btnPerfil:
                intent = new Intent(mContext, PerfilActivity.class);
                break;
            default:

                break;
        }
        if(intent!=null)
            startActivity(intent);
    }

    private void setupNavigationDrawerContent() {
        // The header is inflated with no parent and then added through addHeaderView, so its views
        // are looked up on header, not on the activity.
        View header = LayoutInflater.from(this).inflate(R.layout.header_navview, null);
        imagenPerfil = header.findViewById(R.id.profile_image);
        txtNombreUsuario = header.findViewById(R.id.txtNombreUsuario);
        txtNombreParqueadero = header.findViewById(R.id.txtNombreParqueadero);

        if(mUsuarioBean != null) {
            txtNombreUsuario.setText(mUsuarioBean.getNombres());
            txtNombreParqueadero.setText(mUsuarioBean.getNombreParqueadero());

            cargarFoto(mUsuarioBean.getImagen());
        }

        navviewLeft.addHeaderView(header);
        navviewLeft.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Cerrar el drawer
                drawerLayout.closeDrawer(navviewLeft);
                // Returning false means the tapped item is not shown as the selected one.
                switch (menuItem.getItemId()){
                    case R.id.action_configuracion:
                        startActivity(new Intent(mContext, PrefenciaActivity.class));
                        break;
                    case R.id.action_calificar_app:
                        try {
                            // The market URI opens the store page for this app's own package. If
                            // no installed app can handle it, a snackbar is shown instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            Snackbar.make(drawerLayout, "No hay una tienda de aplicaciones instalada", Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.action_cerrar_sesion:
                        // Sign-out is refused while myPreferencia reports an active shift. The
                        // user gets only a snackbar and no dialog.
                        if(myPreferencia.inTurno()){
                            Snackbar.make(drawerLayout, getText(R.string.str_turno_activo), Snackbar.LENGTH_LONG).show();
                        }else{
                            cerrarSesion();
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void cargarFoto(String urlImagen) {

        // A null or empty URL skips loading and leaves whatever image the view already shows.
        // NO_CACHE skips the memory cache lookup, so each call fetches the image again. On a load
        // error the default userfoto drawable is shown.
        if(urlImagen!=null && !urlImagen.isEmpty())
            Picasso.with(ParkingGOperadorApp.getContext()).load(urlImagen)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .error(R.drawable.userfoto)
                    .into(imagenPerfil);
    }

    private void cerrarSesion() {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(R.drawable.sesion_close);
            builder.setTitle(mContext.getString(R.string.str_cerrar_sesion));
            builder.setMessage(mContext.getString(R.string.str_dialogo_cerrar_sesion));

            mAccountManager=AccountManager.get(mContext);
            // requestPermissions returns at once. The account read below runs without waiting for
            // the user's answer.
            if(ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.GET_ACCOUNTS}, PETICION_PERMISO);
            }
            // The account list is read when the dialog is built, not when Aceptar is pressed. With no
            // account of this type left (removed in the system settings), only the session is closed.
            accounts=mAccountManager.getAccountsByType("com.fenvirel.app.parking.g.operador");

            builder.setPositiveButton(mContext.getString(R.string.str_boton_aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only accounts[0] is removed. On API 22 and later, removal is synchronous and
                    // sesionCerrarda runs only when it returns true; otherwise the dialog just
                    // closes. Older versions remove asynchronously, and the callback calls
                    // sesionCerrarda on a Handler for the current thread without checking the
                    // future's result.
                    if (accounts.length == 0) {
                        sesionCerrarda();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if(mAccountManager.removeAccountExplicitly(accounts[0])){
                            sesionCerrarda();
                        }
                    }else{
                        mAccountManager.removeAccount(accounts[0],new AccountManagerCallback<Boolean>() {
                            @Override
                            public void run(AccountManagerFuture<Boolean> future) {
                                sesionCerrarda();
                            }
                        },new Handler());
                    }
                }
            });
            // A null listener makes cancel only dismiss the dialog.
            builder.setNegativeButton(mContext.getString(R.string.str_boton_cancelar), null);
            builder.show();
        }catch (Exception e){
            // Any exception while building the dialog is logged, and no dialog appears.
            Utils.log(TAG,e);
        }
    }

    private void sesionCerrarda(){
        try{

            // Local user data, the in-memory bean and the stored username and token are reset
            // before navigating away. After this, myPreferencia holds the token value NOK.
            UsuarioDao.getInstance(mContext).deleteAllData();
            mUsuarioBean = null;
            myPreferencia.setUsername("Sesión no iniciada");
            myPreferencia.setToken("NOK");
            // The length check avoids indexing an empty array when sign-out ran without any
            // account of this type.
            if (accounts.length > 0) mAccountManager.clearPassword(accounts[0]);
            if(Utils.isMyServiceRunning(mContext, MqttService.class)){
                mContext.stopService(new Intent(mContext, MqttService.class));
            }
            Intent intent = new Intent(mContext, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK makes LoginActivity the only activity in the new
            // task, so back cannot return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }catch (Exception e){
            Utils.log(TAG, e);
        }
    }

    /**
     * Exit confirmation built from a custom layout. Either button may be missing from it, so each
     * is null-checked before wiring.
     */
    private void mostrarMensajeSalir() {
        try {

            final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
            LayoutInflater inflater = getLayoutInflater();
            final View vDialogo = inflater.inflate(R.layout.view_dialog_salir, null);

            builder.setView(vDialogo);
            final android.support.v7.app.AlertDialog aDialog = builder.create();

            Button btnCancelar = vDialogo.findViewById(R.id.btnCancelar);
            if (btnCancelar != null) {
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (aDialog != null)
                                aDialog.dismiss();
                        } catch (Exception e) {
                            log(ERROR, e);
                        }
                    }
                });
            }

            Button btnSalir = vDialogo.findViewById(R.id.btnSalir);

            if (btnSalir != null) {
                btnSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (aDialog != null)
                                aDialog.dismiss();
                        } catch (Exception e) {
                            log(ERROR, e);
                        }
                        // finish runs even if dismissing the dialog threw, because the exception
                        // is caught above it.
                        finish();
                    }
                });
            }
            // A non-cancelable dialog ignores back and outside taps, so only the layout's two
            // buttons close it.
            aDialog.setCancelable(false);
            aDialog.show();

        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The first back press closes an open drawer. Only with the drawer closed does back
            // show the exit confirmation.
            if( drawerLayout != null && drawerLayout.isDrawerOpen(navviewLeft)){
                drawerLayout.closeDrawer(navviewLeft);
            }else{
                // Skips showing the dialog once the activity is already finishing.
                if (!isFinishing()) {
                    mostrarMensajeSalir();
                }
            }
        } catch (Exception e) {
            log(ERROR, e);
        }
    }
}
