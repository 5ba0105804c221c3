package com.fenvirel.app.parking.g.operador;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenvirel.app.parking.g.operador.cuenta.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, from its launcher activity against the broker and the
 * server stand-in already running (README, Start). It plays the host's part: the launch intent,
 * the permissions granted as the user would, the account system (ShadowCuentas), then logs in with
 * -Dusuario and -Dclave, runs the services the screens start and prints each screen it reaches,
 * waiting -Dsegundos for the next one (push messages published meanwhile open theirs). Not one of
 * the tests: Surefire runs it only when named (-Dtest=Lanzador).
 */
@RunWith(RobolectricTestRunner.class)
public class Lanzador {

    @Test
    public void lanzar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCOUNT_MANAGER);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int espera = Integer.getInteger("segundos", 30) * 10;
        for (int i = 0; i < 10 && intent != null; i++) {
            Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity pantalla = Robolectric.buildActivity(clase, intent).setup().get();
            System.out.println("Pantalla: " + clase.getSimpleName());
            if (pantalla instanceof LoginActivity) {
                ((EditText) pantalla.findViewById(R.id.txtUsuario)).setText(System.getProperty("usuario", "operador"));
                ((EditText) pantalla.findViewById(R.id.txtClave)).setText(System.getProperty("clave", "1234"));
                pantalla.findViewById(R.id.btnIngresar).performClick();
            }
            intent = null;
            for (int t = 0; t < espera && intent == null; t++) {
                Intent servicio = shadowOf(app).getNextStartedService();
                if (servicio != null) {
                    Robolectric.buildService(Class.forName(servicio.getComponent().getClassName()).asSubclass(Service.class), servicio).create().startCommand(0, 1);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(app).getNextStartedActivity();
                Thread.sleep(20);
            }
        }
    }
}
