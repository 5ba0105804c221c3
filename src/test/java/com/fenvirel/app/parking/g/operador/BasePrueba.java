/*
 * Base for the Robolectric tests, run once per test. In @Before it clears the static singletons
 * first, so no DAO or preference instance from an earlier test's application is reused. It then
 * grants the permissions and starts ServidorParking, and @After stops the server and clears the
 * singletons again. Tests call iniciarSesion before opening screens that read the stored user or
 * account. They use esperar to let background work post its results to the main looper before
 * asserting on views, for example with snackbar.
 */
package com.fenvirel.app.parking.g.operador;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.dao.ChatDao;
import com.fenvirel.app.parking.g.operador.dao.UsuarioDao;
import com.fenvirel.app.parking.g.operador.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.operador.utils.MyPreferencia;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import stubs.servidor.ServidorParking;

/**
 * Starts the server stand-in (stubs/) on the port of the app's default settings for each test, and
 * clears the app's singletons, which outlive Robolectric's per-test application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BasePrueba {
    protected Application app;
    protected ServidorParking servidor;

    @Before
    public void iniciarServidor() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This runs before any DAO or MyPreferencia is built for this test, so each getInstance
        // call creates a new object bound to the current application.
        limpiarSingletons();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCOUNT_MANAGER);
        // The server reads its data from this JSON file. Its HTTP port comes from
        // R.string.configuracion_puerto, the same resource the app uses, and a non-numeric value
        // throws NumberFormatException here. The broker is addressed on localhost at the port in
        // R.string.mqtt_puerto.
        servidor = new ServidorParking("stubs/datos-servidor.json");
        servidor.iniciar(Integer.parseInt(app.getString(R.string.configuracion_puerto)),
                "tcp://127.0.0.1:" + app.getString(R.string.mqtt_puerto));
    }

    @After
    public void detenerServidor() throws Exception {
        servidor.detener();
        limpiarSingletons();
    }

    /**
     * Only static fields whose type is the class itself are set to null, such as
     * MyPreferencia.mInstance. The String key constants are left alone.
     */
    private void limpiarSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{UsuarioDao.class, ChatDao.class, MyPreferencia.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // NetworkUtilities keeps its own static SharedPreferences. Repointing it at this
        // application's default preferences makes it read the same file the test and the transit
        // switches write. The call throws NoSuchFieldException if the field is renamed.
        Field pref = NetworkUtilities.class.getDeclaredField("pref");
        pref.setAccessible(true);
        pref.set(null, PreferenceManager.getDefaultSharedPreferences(app));
    }

    /** What a login leaves behind: the server's user stored, the account with its token. */
    protected UsuarioBean iniciarSesion(String usuario, String clave) {
        UsuarioBean u = NetworkUtilities.authenticate(usuario, clave);
        // The table is emptied before the insert so getUserBean returns exactly this user.
        UsuarioDao.getInstance(app).deleteAllData();
        UsuarioDao.getInstance(app).insert(u);
        // ShadowCuentas finds this account by type through getAccountsByType and answers with the
        // token stored here under the token type.
        Account cuenta = new Account(usuario, "com.fenvirel.app.parking.g.operador");
        AccountManager am = AccountManager.get(app);
        am.addAccountExplicitly(cuenta, clave, null);
        am.setAuthToken(cuenta, "com.fenvirel.app.parking.g.operador.tokentype", u.getToken());
        MyPreferencia.getInstance(app).setUsername(usuario);
        MyPreferencia.getInstance(app).setToken(u.getToken());
        // Returns the row read back from the DAO, not u, so the caller sees what the app will see.
        return UsuarioDao.getInstance(app).getUserBean();
    }

    /** Whether a Snackbar showing exactly that text is in the view tree under v. */
    protected static boolean snackbar(View v, String texto) {
        // The id is checked before the cast to TextView, and the text must match exactly.
        if (v.getId() == android.support.design.R.id.snackbar_text && ((TextView) v).getText().toString().equals(texto)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (snackbar(((ViewGroup) v).getChildAt(i), texto)) return true;
        return false;
    }

    /** Runs the main looper until the condition holds (AsyncTasks finish on real threads). */
    protected static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // The deadline is 15 seconds. Each round idles the main looper, tests the condition and
        // then sleeps 20 ms, giving roughly 750 rounds before the AssertionError.
        long fin = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("la condición no se cumplió a tiempo");
    }
}
