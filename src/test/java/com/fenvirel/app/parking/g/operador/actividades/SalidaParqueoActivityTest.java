/*
 * Tests the checkout screen's three ways to find a parked vehicle: a typed plate, a pick from the
 * occupied-cubicle list, and a scanned ticket QR. Before each test, two vehicles are checked in on
 * the server, and the car's entry time and the motorbike's QR text are kept for the assertions.
 * Printed text goes to a new temporary file per test. Printer availability is restored afterwards,
 * and the waiting and server-query helpers come from RegistroParqueoActivityTest.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import static com.fenvirel.app.parking.g.operador.actividades.RegistroParqueoActivityTest.ocupados;
import static com.fenvirel.app.parking.g.operador.actividades.RegistroParqueoActivityTest.ticket;
import static com.fenvirel.app.parking.g.operador.actividades.RegistroParqueoActivityTest.verSnackbar;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.BasePrueba;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import impresora.ImpresoraTermica;

public class SalidaParqueoActivityTest extends BasePrueba {
    private SalidaParqueoActivity s;
    /**
     * The server's entry time for the car, compared with both the screen and the receipt.
     */
    private String entradaCarro;
    /**
     * The motorbike ticket's QR text, later encoded into a fake camera frame.
     */
    private String qrMoto;

    /** A car (ABC123, C1) and a motorbike (XYZ12, M1) are inside. */
    @Before
    public void abrir() throws Exception {
        iniciarSesion("operador", "1234");
        ImpresoraTermica.salida = File.createTempFile("ticket", ".txt");
        ImpresoraTermica.salida.deleteOnExit();
        entradaCarro = NetworkUtilities.checkInToServer(3, 1, 1, "ABC123", 7, "").getFechaInicial();
        qrMoto = NetworkUtilities.checkInToServer(2, 1, 1, "XYZ12", 4, "").getMensajeQr();
        s = Robolectric.buildActivity(SalidaParqueoActivity.class).setup().get();
    }

    @After
    public void impresoraDisponible() {
        ImpresoraTermica.disponible = true;
    }

    private TextView texto(int id) {
        return s.findViewById(id);
    }

    /** The plate button's confirmation, then its data dialog. */
    private EditText pedirPlaca() {
        // The plate button first asks for confirmation and then opens a data dialog. Each
        // getLatestDialog call returns the dialog the previous click just opened.
        s.findViewById(R.id.btnIdentificacion).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptar).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.txtDato);
    }

    private void esperarTotal(String total) throws InterruptedException {
        // The lookup is asynchronous, so the test polls until the amount shown equals the expected
        // text.
        esperar(() -> total.equals(texto(R.id.txtValorPagar).getText().toString()));
    }

    @Test
    public void salidaPorPlacaMuestraCobraEImprime() throws Exception {
        EditText dato = pedirPlaca();
        // Accepting with an empty field sets the required-field error and keeps the dialog open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptar).performClick();
        assertEquals(s.getString(R.string.error_field_required), dato.getError());
        // Lower case with a hyphen still finds ABC123.
        dato.setText("abc-123");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptar).performClick();
        // Worked example: a subtotal of 2.000 plus 380 of IVA gives 2.380, as the receipt below
        // itemizes.
        esperarTotal("$ 2.380");
        // The car was checked in moments earlier, so the stay reads zero minutes.
        assertEquals("0 h 00 min", texto(R.id.txtTiempo).getText().toString());
        assertEquals(entradaCarro, texto(R.id.txtEntrada).getText().toString());
        assertTrue(texto(R.id.txtSalida).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(s.getResources().getColor(R.color.md_green_800), texto(R.id.txtValorPagar).getCurrentTextColor());
        assertEquals(s.getResources().getColor(R.color.md_blue_800), texto(R.id.txtTiempo).getCurrentTextColor());
        assertTrue(s.findViewById(R.id.btnImprimir).isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the receipt prints by itself
        esperar(() -> ticket().contains("!GRACIAS POR SU VISITA!"));
        // The receipt must carry number 1, the plate, the entry time, and the subtotal, discount
        // and IVA that add up to the amount due, in that order.
        assertTrue(ticket(), ticket().matches("(?s).*RECIBO: +1\nPLACA: +ABC123\n.*ENTRADA: +" + entradaCarro
                + "\n.*SUBTOTAL: +\\$ 2\\.000\nDESCUENTO: +\\$ 0\nIVA: +\\$ 380\nVALOR A PAGAR: +\\$ 2\\.380\n.*"));
        // The print button needs the printer too, also once its pause after printing is over.
        ImpresoraTermica.disponible = false;
        shadowOf(s).clickMenuItem(R.id.action_estado_impresora);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        assertFalse(s.findViewById(R.id.btnImprimir).isEnabled());
        ImpresoraTermica.disponible = true;
        shadowOf(s).clickMenuItem(R.id.action_estado_impresora);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.findViewById(R.id.btnImprimir).isEnabled());

        // Once the car has left, the same plate is not found: the amount turns grey and printing
        // is disabled.
        pedirPlaca().setText("ABC123");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptar).performClick();
        verSnackbar(s, "No se encontró el vehículo ABC123 en el parqueadero");
        assertEquals(s.getResources().getColor(R.color.gris), texto(R.id.txtValorPagar).getCurrentTextColor());
        assertFalse(s.findViewById(R.id.btnImprimir).isEnabled());
    }

    @Test
    public void salidaPorCubiculoOcupado() throws Exception {
        s.findViewById(R.id.btnBuscarCubiculo).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(s).getNextStartedActivityForResult();
        // The list activity is built from the very intent the screen started for a result.
        ListaCubiculoActivity lista = Robolectric.buildActivity(ListaCubiculoActivity.class, pedido.intent).setup().get();
        RecyclerView filas = lista.findViewById(R.id.listaCubiculo);
        // Both occupied cubicles are listed, with the motorbike in the second row.
        esperar(() -> filas.getChildCount() == 2);
        View moto = filas.getChildAt(1);
        assertEquals("XYZ12", ((TextView) moto.findViewById(R.id.txtIdentificacionVehiculo)).getText().toString());
        assertEquals("M1", ((TextView) moto.findViewById(R.id.txtCubiculo)).getText().toString());
        moto.performClick();
        Dialog confirmar = ShadowDialog.getLatestDialog();
        assertEquals("¿Desea continuar con la salida del vehículo XYZ12?",
                ((TextView) confirmar.findViewById(R.id.txtMensaje)).getText().toString());
        confirmar.findViewById(R.id.btnAceptar).performClick();
        // Confirming finishes the list with RESULT_OK. Its result intent is then fed back to the
        // checkout screen.
        assertTrue(lista.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());

        shadowOf(s).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(lista).getResultIntent());
        // The motorbike's total is shown, and only the car is still occupied on the server.
        esperarTotal("$ 1.190");
        assertEquals(1, ocupados().size());
        assertEquals("ABC123", ocupados().get(0).getIdentificacion());
    }

    @Test
    public void salidaPorQRDelTicket() throws Exception {
        s.findViewById(R.id.btnScanQR).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptar).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(s).getNextStartedActivityForResult();
        LeerQRActivity lector = Robolectric.buildActivity(LeerQRActivity.class, pedido.intent).setup().get();

        // The private camera field supplies both the preview size and the shadow that feeds
        // frames.
        Camera camara = ReflectionHelpers.getField(lector, "camara");
        Camera.Size tamano = camara.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(qrMoto, BarcodeFormat.QR_CODE, tamano.width, tamano.height);
        // NV21 puts a full-size luma plane first, followed by chroma at half that size, so the
        // buffer is 1.5 times width × height; a 640x480 preview needs 460800 bytes. Only luma is
        // filled, with dark QR modules at 0 and light ones at 255.
        byte[] nv21 = new byte[tamano.width * tamano.height * 3 / 2];
        for (int y = 0; y < tamano.height; y++)
            for (int x = 0; x < tamano.width; x++) nv21[y * tamano.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
        // Delivering the frame to the preview callback makes the reader decode the QR and finish
        // with its text under CODIGO_QR.
        shadowOf(camara).invokePreviewCallback(nv21);
        assertTrue(lector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lector).getResultCode());
        Intent leido = shadowOf(lector).getResultIntent();
        assertEquals(qrMoto, leido.getStringExtra(SalidaParqueoActivity.CODIGO_QR));

        shadowOf(s).receiveResult(pedido.intent, Activity.RESULT_OK, leido);
        esperarTotal("$ 1.190");
        assertEquals("ABC123", ocupados().get(0).getIdentificacion());
        assertEquals(1, ocupados().size());
    }
}
