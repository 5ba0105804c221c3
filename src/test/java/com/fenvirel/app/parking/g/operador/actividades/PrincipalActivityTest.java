/*
 * Tests the main menu activity, built fresh after a login before each test. Every button must
 * launch its own screen. The toolbar opens the drawer, and back first closes the drawer and then
 * shows an exit dialog. Drawer items start the settings screen and a store view intent, with a
 * snackbar when no app can take that intent. backupDatabase must produce a byte-for-byte copy of
 * the app database.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.fenvirel.app.parking.g.operador.BasePrueba;
import com.fenvirel.app.parking.g.operador.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class PrincipalActivityTest extends BasePrueba {
    /**
     * Built by abrir before every test, so no test sees another's started intents or drawer state.
     */
    private PrincipalActivity principal;

    @Before
    public void abrir() {
        iniciarSesion("operador", "1234");
        principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
    }

    @Test
    public void cadaBotonAbreSuPantalla() {
        // The two arrays pair by index: the click on botones[i] must open pantallas[i], so both
        // need the same length and order.
        int[] botones = {R.id.btnZonasParqueo, R.id.btnAcciones, R.id.btnPagos, R.id.btnCheckOut, R.id.btnChat, R.id.btnPerfil};
        Class<?>[] pantallas = {RegistroParqueoActivity.class, AccionesActivity.class, PagoActivity.class,
                SalidaParqueoActivity.class, ChatActivity.class, PerfilActivity.class};
        for (int i = 0; i < botones.length; i++) {
            principal.findViewById(botones[i]).performClick();
            // getNextStartedActivity consumes each intent, so each iteration checks only the click
            // it just made.
            assertEquals(pantallas[i].getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The toolbar's home button opens the drawer; back closes it, then asks before leaving. */
    @Test
    public void drawerYSalir() {
        DrawerLayout drawer = principal.findViewById(R.id.drawer_layout);
        View nav = principal.findViewById(R.id.navviewLeft);
        Toolbar toolbar = principal.findViewById(R.id.appbar);
        // The toolbar's navigation icon is an ImageButton child, so clicking every ImageButton
        // reaches it without needing an id.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        cuadros(drawer);
        assertTrue(drawer.isDrawerOpen(nav));

        principal.onBackPressed();
        cuadros(drawer);
        assertFalse(drawer.isDrawerOpen(nav));
        // The first back press only closes the drawer; no dialog is shown yet.
        assertNull(ShadowDialog.getLatestDialog());

        principal.onBackPressed();
        Dialog salir = ShadowDialog.getLatestDialog();
        assertTrue(salir.isShowing());
        // Leaving needs confirmation: the activity is not finishing until the dialog's exit button
        // is clicked.
        assertFalse(principal.isFinishing());
        salir.findViewById(R.id.btnSalir).performClick();
        assertTrue(principal.isFinishing());
    }

    /** The frames that run the drawer's slide: Robolectric draws none, so its computeScroll is called here. */
    private static void cuadros(DrawerLayout drawer) {
        // Sixty steps of 16 ms advance about a second of simulated time, calling computeScroll
        // once per step so the slide moves forward.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void elementosDelDrawerAbrenAjustesYTienda() {
        NavigationView nav = principal.findViewById(R.id.navviewLeft);
        nav.getMenu().performIdentifierAction(R.id.action_configuracion, 0);
        assertEquals(PrefenciaActivity.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.action_calificar_app, 0);
        Intent tienda = shadowOf(principal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tienda.getAction());
        assertEquals("market://details?id=com.fenvirel.app.parking.g.operador", tienda.getDataString());

        // A device with no app store: the menu says so instead of closing.
        shadowOf(app).checkActivities(true);
        nav.getMenu().performIdentifierAction(R.id.action_calificar_app, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(snackbar(principal.getWindow().getDecorView(), "No hay una tienda de aplicaciones instalada"));
    }

    /** The copy of the app's own database, ParkingG.db, holding the logged-in user. */
    @Test
    public void copiaDeLaBaseDeDatos() throws Exception {
        File copia = principal.backupDatabase();
        // The copy is read right after backupDatabase returns, so the call must have finished
        // writing it by then.
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("ParkingG.db").toPath()), Files.readAllBytes(copia.toPath()));
    }
}
