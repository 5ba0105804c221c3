/*
 * Runs the payments screen under Robolectric against the test server that BasePrueba provides. One
 * test logs in, then checks a car in and out through NetworkUtilities. It reads the single row
 * that each of the two tab fragments loads, then switches tabs. The other test destroys the screen
 * while a socket that never answers holds the server's port, and checks that both loading dialogs
 * were shown and have closed.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.BasePrueba;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.fragment.PagosHoyFragment;
import com.fenvirel.app.parking.g.operador.fragment.RecaudoMesFragment;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PagoActivityTest extends BasePrueba {

    /**
     * Scans the fragments the support fragment manager holds and returns the view of the first one
     * of the requested class. When none matches, the test fails with the class's simple name
     * instead of a null view further on.
     */
    private static View vista(PagoActivity a, Class<?> tipo) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (tipo.isInstance(f)) return f.getView();
        throw new AssertionError(tipo.getSimpleName());
    }

    private static String texto(View v, int id) {
        // The cast is unchecked, so the id must name a TextView, or a subclass of one, inside v.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void pestanasPagosDeHoyYRecaudoDelMes() throws Exception {
        iniciarSesion("operador", "1234");
        // Checking the same plate in and out on the server first leaves exactly one payment, for
        // today and this month, for the screen to load when it opens.
        assertTrue(NetworkUtilities.checkInToServer(3, 1, 1, "ABC123", 7, "").isSuccess());
        assertTrue(NetworkUtilities.checkOutToServer(1, "ABC123", "").isSuccess());

        PagoActivity a = Robolectric.buildActivity(PagoActivity.class).setup().get();
        View hoy = vista(a, PagosHoyFragment.class), mes = vista(a, RecaudoMesFragment.class);
        // Both fragments use the same list id, so each list is looked up inside its own fragment
        // view rather than through the activity.
        RecyclerView pagos = hoy.findViewById(R.id.listaPagos), recaudos = mes.findViewById(R.id.listaPagos);
        // The lists fill asynchronously, so the test polls until each one has laid out its single
        // row.
        esperar(() -> pagos.getChildCount() == 1 && recaudos.getChildCount() == 1);
        assertEquals("1", texto(hoy, R.id.txtNumeroRecibos));
        assertEquals("$ 2.380", texto(hoy, R.id.txtSaldo));
        View fila = pagos.getChildAt(0);
        assertEquals("ABC123", texto(fila, R.id.txtPlaca));
        assertEquals("C1", texto(fila, R.id.txtCubiculo));
        assertEquals("$ 2.380", texto(fila, R.id.txtValor));
        fila = recaudos.getChildAt(0);
        // The month row carries today's date, formatted here with the same pattern so the
        // assertion holds on any day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), texto(fila, R.id.txtFecha));
        assertEquals("PARQUEADERO CENTRAL", texto(fila, R.id.txtNombreParqueadero));
        assertEquals("$ 2.380", texto(fila, R.id.txtValor));

        // The first child of the sliding tabs view is the strip that holds one TextView per tab,
        // in page order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.slidingtabs)).getChildAt(0);
        ViewPager pager = a.findViewById(R.id.viewpager);
        assertEquals("PAGOS HOY", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("RECAUDO MES", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        // Clicking the second tab must move the pager to page 1 and move the selected state from
        // the first tab to the second.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
    }

    /** The screen closed before the server answers, then the connection fails: both loads end with it. */
    @Test
    public void cerrarAntesDeLaRespuesta() throws Exception {
        iniciarSesion("operador", "1234");
        // Stopping the real server frees its port for the socket below.
        servidor.detener();
        // Takes the requests on the server's port and answers none; closing it resets them.
        try (ServerSocket mudo = new ServerSocket(Integer.parseInt(app.getString(R.string.configuracion_puerto)),
                50, InetAddress.getByName("127.0.0.1"))) {
            // The whole lifecycle runs through destroy while both requests are still waiting on
            // the silent socket.
            Robolectric.buildActivity(PagoActivity.class).setup().pause().stop().destroy();
        }
        // The pause gives the background requests time to fail after the socket closes. Idling the
        // main looper then runs their completion work on the UI thread.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Two dialogs were shown, one per load, and none of them is left showing.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }
}
