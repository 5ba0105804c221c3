/*
 * Tests of the login form's validation and of logout from both role screens, including logout
 * after the account was removed in the system settings. cerrarSesion drives the drawer's logout
 * and asserts its effects, and returns the LoginActivity intent so a test can log in again from
 * it. cuentas and quitarCuenta read and change the app's accounts through AccountManager, and
 * texto searches a window's views for a shown message.
 */
package com.fenvirel.app.parking.g.operador.cuenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.BasePrueba;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.actividades.PrincipalActivity;
import com.fenvirel.app.parking.g.operador.actividades.SplashScreenActivity;
import com.fenvirel.app.parking.g.operador.actividades.TransitoActivity;
import com.fenvirel.app.parking.g.operador.dao.UsuarioDao;
import com.fenvirel.app.parking.g.operador.utils.MyPreferencia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends BasePrueba {

    @Test
    public void rechazaCamposVaciosYCredencialesIncorrectas() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView usuario = login.findViewById(R.id.txtUsuario), clave = login.findViewById(R.id.txtClave);
        login.findViewById(R.id.btnIngresar).performClick();
        // String.valueOf turns the error CharSequence into text for comparison; a missing error
        // would become "null" and fail.
        assertEquals(app.getString(R.string.error_field_required), String.valueOf(usuario.getError()));
        assertEquals(app.getString(R.string.error_field_required), String.valueOf(clave.getError()));

        usuario.setText("operador");
        clave.setText("9999");
        login.findViewById(R.id.btnIngresar).performClick();
        String mensaje = app.getString(R.string.str_error_login);
        // The error has no fixed view, so texto searches the whole window for it.
        esperar(() -> texto(login.getWindow().getDecorView(), mensaje) != null);
        // A failed login leaves no account, no stored user, and the form open for another try.
        assertEquals(0, cuentas());
        assertNull(UsuarioDao.getInstance(app).getUserBean());
        assertFalse(login.isFinishing());
    }

    /** Refused in a shift; outside one, confirmed, it clears the session and a new login goes on. */
    @Test
    public void cerrarSesionEnElMenuPrincipal() throws Exception {
        iniciarSesion("operador", "1234");
        // An active shift is what makes logout refuse.
        MyPreferencia.getInstance(app).setEstadoTurno(true);
        PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        NavigationView nav = principal.findViewById(R.id.navviewLeft);
        nav.getMenu().performIdentifierAction(R.id.action_cerrar_sesion, 0);
        String aviso = app.getString(R.string.str_turno_activo);
        // While a shift is active, the notice appears and the account stays.
        esperar(() -> texto(principal.getWindow().getDecorView(), aviso) != null);
        assertEquals(1, cuentas());

        MyPreferencia.getInstance(app).setEstadoTurno(false);
        Intent login = cerrarSesion(principal, nav);

        // Built from the intent logout started, as the user would arrive after confirming.
        LoginActivity actividad = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((TextView) actividad.findViewById(R.id.txtUsuario)).setText("operador");
        ((TextView) actividad.findViewById(R.id.txtClave)).setText("1234");
        actividad.findViewById(R.id.btnIngresar).performClick();
        esperar(() -> shadowOf(actividad).peekNextStartedActivity() != null);
        // After logging in again, the login hands off to the splash rather than to the role
        // screen.
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, cuentas());
        assertEquals("operador", UsuarioDao.getInstance(app).getUserBean().getUsuario());

        // The account removed in the system settings meanwhile: logout still closes the session.
        PrincipalActivity otra = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        // The account goes away before logout, and cerrarSesion still asserts zero accounts and no
        // stored user.
        quitarCuenta();
        cerrarSesion(otra, otra.findViewById(R.id.navviewLeft));
    }

    @Test
    public void cerrarSesionEnTransito() throws Exception {
        iniciarSesion("transito", "1234");
        TransitoActivity transito = Robolectric.buildActivity(TransitoActivity.class).setup().get();
        cerrarSesion(transito, transito.findViewById(R.id.navviewLeft));

        // Again with no account left (removed in the system settings).
        iniciarSesion("transito", "1234");
        TransitoActivity otra = Robolectric.buildActivity(TransitoActivity.class).setup().get();
        quitarCuenta();
        cerrarSesion(otra, otra.findViewById(R.id.navviewLeft));
    }

    /** Drawer item, Aceptar: account and stored user gone, LoginActivity started. */
    private Intent cerrarSesion(Activity actividad, NavigationView nav) {
        nav.getMenu().performIdentifierAction(R.id.action_cerrar_sesion, 0);
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button is the confirmation; without it nothing is cleared.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the confirmation before the account and user are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, cuentas());
        assertNull(UsuarioDao.getInstance(app).getUserBean());
        // Read from the shadow of the screen that logged out, and consumed, so a later call sees
        // only newer starts.
        Intent login = shadowOf(actividad).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    /** What removing the account in the system settings does. */
    private void quitarCuenta() {
        AccountManager am = AccountManager.get(app);
        // Index 0 throws if there is no account, so a login must come first.
        am.removeAccountExplicitly(am.getAccountsByType("com.fenvirel.app.parking.g.operador")[0]);
    }

    private int cuentas() {
        // Counts only accounts of the app's own account type.
        return AccountManager.get(app).getAccountsByType("com.fenvirel.app.parking.g.operador").length;
    }

    /** The TextView under v showing exactly that text (a Snackbar's, a dialog's), or null. */
    public static TextView texto(View v, String texto) {
        // Depth-first in child order, returning the first exact match; texto must not be null
        // since equals is called on it.
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = texto(((ViewGroup) v).getChildAt(i), texto);
                if (t != null) return t;
            }
        return null;
    }
}
