/*
 * Robolectric tests of the splash screen's startup paths: the version label, a first start with no
 * account that goes through login to the screen for the user's role, backing out of that login,
 * and a stored token the server refuses. Each test builds the splash, advances the main looper
 * past its wait, then reads the activity the splash started from its shadow. The first-start tests
 * go on to drive that LoginActivity and check the account, stored user and contact list the login
 * leaves behind.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.BasePrueba;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.cuenta.LoginActivity;
import com.fenvirel.app.parking.g.operador.dao.ChatDao;
import com.fenvirel.app.parking.g.operador.dao.UsuarioDao;
import com.fenvirel.app.parking.g.operador.modelo.CatalogBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.stream.Collectors;

public class SplashScreenActivityTest extends BasePrueba {

    @Test
    public void muestraLaVersion() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The label is checked right after setup() without advancing the looper, so it must be set
        // while the activity is created.
        assertEquals("Versión 1.0_0", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
    }

    @Test
    public void primerIngresoDelOperadorLlegaAlMenuPrincipal() throws Exception {
        // The role decides the target: the "operador" user must end on PrincipalActivity.
        primerIngreso("operador", PrincipalActivity.class);
    }

    @Test
    public void primerIngresoDelUsuarioDeTransitoLlegaATransito() throws Exception {
        primerIngreso("transito", TransitoActivity.class);
    }

    @Test
    public void volverDelPrimerLoginCierraElSplash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Five seconds covers the splash's 4 s wait, so whatever it starts afterwards is already
        // queued on its shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Back finishes the login (Robolectric's onBackPressed skips the activity's own finish()).
        Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get().finish();
        // Runs the work queued by finishing the login, so the splash can react before
        // isFinishing() is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    /** A stored token the server refused: the splash closes instead of waiting forever. */
    @Test
    public void tokenRechazadoCierraElSplash() {
        // An explicit account with password "1234" and a token of the app's token type makes the
        // splash take the stored-token path instead of opening the login.
        Account cuenta = new Account("operador", "com.fenvirel.app.parking.g.operador");
        AccountManager am = AccountManager.get(app);
        am.addAccountExplicitly(cuenta, "1234", null);
        am.setAuthToken(cuenta, "com.fenvirel.app.parking.g.operador.tokentype", "NOK");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        // Null shows that neither the login nor a role screen was started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** With no account: splash, its 4 s wait, the login the account system opens, the next screen. */
    private void primerIngreso(String usuario, Class<?> pantalla) throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // getNextStartedActivity consumes the intent, so the checks below only see what starts
        // later.
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity actividad = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((TextView) actividad.findViewById(R.id.txtUsuario)).setText(usuario);
        ((TextView) actividad.findViewById(R.id.txtClave)).setText("1234");
        actividad.findViewById(R.id.btnIngresar).performClick();
        // The role screen is started from the splash, not the login, so the condition watches the
        // splash's shadow; peek leaves the intent for the assertion below.
        esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(pantalla.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A successful login leaves an account named after the user, the user in UsuarioDao and
        // three contacts in this order in ChatDao.
        Account[] cuentas = AccountManager.get(app).getAccountsByType("com.fenvirel.app.parking.g.operador");
        assertEquals(usuario, cuentas[0].name);
        assertEquals(usuario, UsuarioDao.getInstance(app).getUserBean().getUsuario());
        assertEquals("[Administrador, Supervisora, Soporte]", ChatDao.getInstance(app).listaAdmintradores()
                .stream().map(CatalogBean::getDescription).collect(Collectors.toList()).toString());
    }
}
