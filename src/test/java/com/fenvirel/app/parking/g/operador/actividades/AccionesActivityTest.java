/*
 * Drives AccionesActivity against the test server: it opens and closes a shift through the
 * initial-balance dialog, requests transit, and checks the server's refusal of a second open cash
 * box.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.BasePrueba;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.dao.UsuarioDao;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AccionesActivityTest extends BasePrueba {

    /**
     * Opens the balance dialog, appends each character at the end of the field and presses
     * Aceptar. It returns the field so the caller can inspect its error.
     */
    private EditText pedirSaldo(AccionesActivity a, String saldo) {
        a.findViewById(R.id.btnIniciarTurno).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText txt = d.findViewById(R.id.txtSaldoInicial);
        for (char c : saldo.toCharArray()) txt.getText().insert(txt.length(), String.valueOf(c));
        d.findViewById(R.id.btnAceptar).performClick();
        return txt;
    }

    @Test
    public void iniciaFinalizaTurnoYSolicitaTransito() throws Exception {
        iniciarSesion("operador", "1234");
        AccionesActivity a = Robolectric.buildActivity(AccionesActivity.class).setup().get();
        TextView estado = a.findViewById(R.id.txtInTurno), fecha = a.findViewById(R.id.txtFechaTurno);
        View raiz = a.getWindow().getDecorView();
        assertEquals("FUERA DE TURNO", estado.getText().toString());

        // An empty value gives the required-field error and leaves the dialog showing. "12.5"
        // gives the number error, and "150" is accepted with no error.
        assertEquals(a.getString(R.string.error_field_required), pedirSaldo(a, "").getError().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(a.getString(R.string.error_field_required_number), pedirSaldo(a, "12.5").getError().toString());
        assertNull(pedirSaldo(a, "150").getError());
        // The server answers on another thread, so the label is polled until it changes.
        esperar(() -> estado.getText().toString().equals("EN TURNO"));
        assertTrue(fecha.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(snackbar(raiz, "Turno iniciado con saldo inicial de $ 150"));
        // The first box the server opens gets id 1, which is stored on the user.
        assertEquals(1, UsuarioDao.getInstance(app).getUserBean().getControlCajaId());

        // While already in a shift, pressing start again shows str_in_turno and opens no new
        // dialog, so the latest dialog is still the earlier one.
        Dialog saldo = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.btnIniciarTurno).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertTrue(snackbar(raiz, a.getString(R.string.str_in_turno)));
        assertSame(saldo, ShadowDialog.getLatestDialog());

        a.findViewById(R.id.btnFinalizarTurno).performClick();
        esperar(() -> estado.getText().toString().equals("FUERA DE TURNO"));
        // No receipts were issued, so 0 was collected and the cash balance equals the initial 150
        // plus 0.
        assertTrue(snackbar(raiz, "Turno finalizado. Recaudó $ 0 en 0 recibos; saldo en caja $ 150"));

        a.findViewById(R.id.btnTransito).performClick();
        esperar(() -> snackbar(raiz, "Solicitud de tránsito enviada a 1 agente(s)"));
        // The same message is also spoken through the activity's TextToSpeech.
        assertEquals("Solicitud de tránsito enviada a 1 agente(s)", shadowOf(a.tts).getLastSpokenText());
    }

    @Test
    public void elServidorRechazaUnaSegundaCajaAbierta() throws Exception {
        iniciarSesion("operador", "1234");
        // Box 1 is opened directly on the server before the screen exists. The screen's later
        // attempt with 50 is refused, and both the label and the preference stay out of shift.
        assertTrue(NetworkUtilities.iniciarJorgandaInServer(1, 100).isSuccess());
        AccionesActivity a = Robolectric.buildActivity(AccionesActivity.class).setup().get();
        pedirSaldo(a, "50");
        esperar(() -> snackbar(a.getWindow().getDecorView(), "Ya tiene un turno abierto (caja 1); finalícelo antes de iniciar otro"));
        assertEquals("FUERA DE TURNO", ((TextView) a.findViewById(R.id.txtInTurno)).getText().toString());
        assertFalse(a.myPreferencia.inTurno());
    }
}
