/*
 * Tests of the transit agent's offer list: shown empty, filled by the sync menu item, an offer
 * taken, an offer already taken elsewhere, and the rate item with no app store. abrir logs in and
 * fills the shared fields, so it must run before tomarPrimera or any list check. Whether solicitar
 * runs before or after abrir decides whether the offer arrives in the first load or only after a
 * sync.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.BasePrueba;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TransitoActivityTest extends BasePrueba {

    /**
     * Set by abrir: the logged-in transit user, the screen under test and its offer list.
     */
    private UsuarioBean transito;
    private TransitoActivity pantalla;
    private RecyclerView lista;

    /** Logs in as the transit user and opens the screen once its first load is done. */
    private void abrir() throws Exception {
        // Its id is later used to ask the server for this agent's pending offers.
        transito = iniciarSesion("transito", "1234");
        pantalla = Robolectric.buildActivity(TransitoActivity.class).setup().get();
        lista = pantalla.findViewById(R.id.listaNotificaciones);
        // A non-null adapter is the sign that the first load finished.
        esperar(() -> lista.getAdapter() != null);
    }

    /** An operator asks for a transit agent: the server makes a pending offer. */
    private void solicitar() {
        // Logs in as the operator through NetworkUtilities and asks for a transit agent; the
        // request must succeed or the list would stay empty.
        assertTrue(NetworkUtilities.solicitarTransito(NetworkUtilities.authenticate("operador", "1234")).isSuccess());
    }

    /** Takes the first row's offer: the button asks, and the answer is accepted. */
    private void tomarPrimera() {
        // Requires at least one visible row; the text checked next comes from that row's offer.
        lista.getChildAt(0).findViewById(R.id.btnTomarServicio).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¿Estas seguro de atender la notificación ubicada en Calle 10 # 5-20 ?",
                shadowOf(dialogo).getMessage().toString());
        // The positive button is what sends the acceptance to the server.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listaSincronizaYTomaOferta() throws Exception {
        abrir();
        // With no offers the empty-state image is shown.
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.imgEmpty).getVisibility());
        solicitar();
        shadowOf(pantalla).clickMenuItem(R.id.action_sync);
        // The sync menu item reloads from the server, so the offer made above appears as the
        // single row.
        esperar(() -> lista.getChildCount() == 1);
        assertEquals(View.GONE, pantalla.findViewById(R.id.imgEmpty).getVisibility());
        View fila = lista.getChildAt(0);
        assertEquals("Ana Operadora", ((TextView) fila.findViewById(R.id.txtOperario)).getText().toString());
        assertEquals("PARQUEADERO CENTRAL", ((TextView) fila.findViewById(R.id.txtNombreParqueadero)).getText().toString());

        tomarPrimera();
        // Success both shows the snackbar and removes the row, and afterwards the server reports
        // no pending offers for this agent.
        esperar(() -> snackbar(pantalla.getWindow().getDecorView(), "Solicitud asignada: diríjase a Calle 10 # 5-20")
                && lista.getChildCount() == 0);
        assertTrue(NetworkUtilities.getServicioOferta(transito).isEmpty());
    }

    @Test
    public void ofertaYaTomadaMuestraElRechazo() throws Exception {
        // The offer exists before the screen opens, so it arrives with the first load and no sync
        // is needed.
        solicitar();
        abrir();
        esperar(() -> lista.getChildCount() == 1);
        // meanwhile the offer is taken (by this agent from another device)
        assertTrue(NetworkUtilities.transitoAtender(1, transito.getId()).isSuccess());
        tomarPrimera();
        esperar(() -> snackbar(pantalla.getWindow().getDecorView(), "Usted ya atendió esta solicitud"));
        // The refused take leaves the row in place.
        assertEquals(1, lista.getChildCount());
    }

    /** A device with no app store: the drawer's rate item says so instead of closing the screen. */
    @Test
    public void calificarSinTienda() throws Exception {
        abrir();
        // With activity checking on, starting an intent no installed activity handles throws
        // ActivityNotFoundException, so the screen must catch it to show the snackbar.
        shadowOf(app).checkActivities(true);
        ((NavigationView) pantalla.findViewById(R.id.navviewLeft)).getMenu().performIdentifierAction(R.id.action_calificar_app, 0);
        esperar(() -> snackbar(pantalla.getWindow().getDecorView(), "No hay una tienda de aplicaciones instalada"));
    }
}
