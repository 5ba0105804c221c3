/*
 * Tests the check-in screen. Picking a vehicle type loads the free cubicles and the rate, and each
 * incomplete form gets its own message. A successful check-in locks the form while the ticket
 * prints, then clears it. The print button follows the printer's status, and a required photo
 * arrives from CapturePhotoActivity. The static fields of ImpresoraTermica are shared: salida
 * points to a new file per test that captures printed text, and disponible is reset after each
 * test. The static helpers verSnackbar, ocupados and ticket are also used by the checkout tests.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.BasePrueba;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.framework.adapter.CubiculoSpinnerAdapter;
import com.fenvirel.app.parking.g.operador.modelo.CubiculoBean;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.operador.utils.MyPreferencia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import impresora.ImpresoraTermica;

public class RegistroParqueoActivityTest extends BasePrueba {
    /**
     * Rebuilt in abrir before every test.
     */
    private RegistroParqueoActivity a;

    @Before
    public void abrir() throws Exception {
        iniciarSesion("operador", "1234");
        // A new temporary file per test makes ticket() see only this test's printouts. An empty
        // file means nothing was printed.
        ImpresoraTermica.salida = File.createTempFile("ticket", ".txt");
        ImpresoraTermica.salida.deleteOnExit();
        a = Robolectric.buildActivity(RegistroParqueoActivity.class).setup().get();
    }

    @After
    public void impresoraDisponible() {
        // Some tests set the shared static to false, so restoring it keeps that state from
        // reaching the next test.
        ImpresoraTermica.disponible = true;
    }

    /** Waits for a Snackbar with that text; a Snackbar shows once the previous one has slid out. */
    static void verSnackbar(Activity act, String texto) throws InterruptedException {
        // Each poll advances the main looper by 100 ms so snackbar animations move forward.
        // Without that, a snackbar queued behind another would never appear.
        esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return snackbar(act.getWindow().getDecorView(), texto);
        });
    }

    /** The server's occupied cubicles, asked afresh. */
    static List<CubiculoBean> ocupados() {
        // Asks the server directly rather than the screen, so the list reflects what was actually
        // stored.
        return NetworkUtilities.getCubiculoDisponibleFromServer(-1, 1, "ocupados").getListaCubiculos();
    }

    static String ticket() {
        try {
            // The whole file is read each time, so it holds every ticket printed so far in the
            // test. A read failure becomes a test failure.
            return new String(Files.readAllBytes(ImpresoraTermica.salida.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clicking the type button starts the cubicle load. The wait ensures the spinner has its real
     * adapter before the plate is typed.
     */
    private void elegirCarro(String placa) throws Exception {
        a.findViewById(R.id.rbtnTipoVehiculo3).performClick();
        Spinner sp = a.findViewById(R.id.spCubiculo);
        esperar(() -> sp.getAdapter() instanceof CubiculoSpinnerAdapter);
        ((EditText) a.findViewById(R.id.txtPlaca)).setText(placa);
    }

    private TextView texto(int id) {
        return a.findViewById(id);
    }

    @Test
    public void tipoCargaCubiculosLibresYTarifa() throws Exception {
        // Another car already holds one cubicle, so the spinner lists the 3 remaining free ones,
        // starting at C2.
        NetworkUtilities.checkInToServer(3, 1, 1, "XYZ987", 7, "");
        elegirCarro("ab-12c");
        Spinner sp = a.findViewById(R.id.spCubiculo);
        assertEquals(3, sp.getCount());
        assertEquals("C2", ((CubiculoBean) sp.getItemAtPosition(0)).getCubiculoDescripcion());
        assertEquals("TARIFA HORA CARRO:", texto(R.id.lblTarifa).getText().toString());
        assertEquals("$ 2.000", texto(R.id.txtTarifa).getText().toString());
        assertTrue(a.findViewById(R.id.btnCheckIn).isEnabled());
        // The plate typed as "ab-12c" is shown as "AB12C": it is upper-cased and the hyphen is
        // dropped.
        assertEquals("AB12C", texto(R.id.txtPlaca).getText().toString());

        // Another type with no answer from the server: the car's cubicles can't be checked in.
        servidor.detener();
        a.findViewById(R.id.rbtnTipoVehiculo1).performClick();
        verSnackbar(a, a.getString(R.string.str_error_500));
        assertFalse(a.findViewById(R.id.btnCheckIn).isEnabled());
        assertFalse(sp.getAdapter() instanceof CubiculoSpinnerAdapter);
    }

    /** With no type or no cubicle the check-in button is off; its handler still refuses. */
    @Test
    public void checkInIncompletoDaSuMensaje() throws Exception {
        a.findViewById(R.id.btnCheckIn).performClick();
        // With nothing chosen, the missing vehicle type is reported first.
        verSnackbar(a, a.getString(R.string.str_error_tipo_vehiculo));

        ((RadioButton) a.findViewById(R.id.rbtnTipoVehiculo3)).setChecked(true);
        ((EditText) a.findViewById(R.id.txtPlaca)).setText("ABC123");
        a.findViewById(R.id.btnCheckIn).performClick(); // before the cubicles arrive
        verSnackbar(a, a.getString(R.string.str_error_cubiculo));

        ((EditText) a.findViewById(R.id.txtPlaca)).setText("");
        a.findViewById(R.id.btnCheckIn).performClick();
        // An empty plate gets the required-field error on the plate field itself.
        assertEquals(a.getString(R.string.error_field_required), ((EditText) a.findViewById(R.id.txtPlaca)).getError());

        elegirCarro("KJ-4821");
        a.findViewById(R.id.btnCheckIn).performClick();
        // "KJ-4821" is refused as a car plate.
        assertEquals(a.getString(R.string.str_error_placa_invalida_carro), ((EditText) a.findViewById(R.id.txtPlaca)).getError());
        // The test waits for the latest dialog to close, then confirms nothing was stored on the
        // server or printed.
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ocupados().isEmpty());
        assertEquals("", ticket());
    }

    @Test
    public void checkInBloqueaImprimeYLimpiaParaElSiguiente() throws Exception {
        elegirCarro("ABC123");
        // Holding the printer keeps the ticket from finishing, so the locked form can be seen.
        synchronized (a.bixolonPrinterApi) {
            a.findViewById(R.id.btnCheckIn).performClick();
            // The entry date appears once the server answers, while the held printer keeps the
            // form locked.
            esperar(() -> texto(R.id.txtFechaEntrada).length() > 0);
            // The date shown is the one the server stored for the new stay.
            assertEquals(ocupados().get(0).getFechaEntrada(), texto(R.id.txtFechaEntrada).getText().toString());
            assertFalse(a.findViewById(R.id.txtPlaca).isEnabled());
            assertFalse(a.findViewById(R.id.rbtnTipoVehiculo1).isEnabled());
            assertFalse(a.findViewById(R.id.spCubiculo).isEnabled());
            assertFalse(a.findViewById(R.id.btnCheckIn).isEnabled());
            assertEquals(View.INVISIBLE, a.findViewById(R.id.btnTomarFoto).getVisibility());
        }
        // Releasing the lock lets printing finish, after which the form clears itself.
        esperar(() -> texto(R.id.txtFechaEntrada).length() == 0);
        assertTrue(a.findViewById(R.id.txtPlaca).isEnabled());
        assertEquals(0, texto(R.id.txtPlaca).length());
        assertEquals(-1, ((RadioGroup) a.findViewById(R.id.rbtnGrupo)).getCheckedRadioButtonId());
        CubiculoBean estadia = ocupados().get(0);
        String t = ticket();
        // With (?s), .* crosses line breaks. Plate, cubicle, operator, entry time and QR content
        // must appear in that order, each value taken from the server's record.
        assertTrue(t, t.matches("(?s).*PLACA: +ABC123\nLUGAR: +C1\nATIENDE: +Ana Operadora\nENTRADA: +"
                + estadia.getFechaEntrada() + "\n.*\\[QR\\] " + estadia.getMensajeQr() + "\n.*"));
        // Nothing is left to print once the form is cleared, after the print button's pause too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(a.findViewById(R.id.btnImprimir).isEnabled());

        elegirCarro("ABC123");
        a.findViewById(R.id.btnCheckIn).performClick();
        // A second check-in of the same plate is refused by the server. The form stays editable
        // and only one stay exists.
        verSnackbar(a, "El vehículo ABC123 ya se encuentra en el parqueadero");
        assertTrue(a.findViewById(R.id.txtPlaca).isEnabled());
        assertEquals(1, ocupados().size());
    }

    @Test
    public void botonImprimirSigueImpresoraYTicketListo() throws Exception {
        // The printer status menu item starts with the "on" icon.
        assertEquals(R.drawable.ic_impresora_est_on, shadowOf(shadowOf(a).getOptionsMenu()
                .findItem(R.id.action_estado_impresora).getIcon()).getCreatedFromResId());
        assertFalse(a.findViewById(R.id.btnImprimir).isEnabled());
        elegirCarro("ABC123");
        synchronized (a.bixolonPrinterApi) {
            a.findViewById(R.id.btnCheckIn).performClick();
            esperar(() -> texto(R.id.txtFechaEntrada).length() > 0);
            // Advancing 2200 ms passes the print button's pause, so the button turns on while the
            // ticket is still held.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
            assertTrue(a.findViewById(R.id.btnImprimir).isEnabled());
            // Marking the printer unavailable and tapping the status item disables printing, and
            // restoring it re-enables printing.
            ImpresoraTermica.disponible = false;
            shadowOf(a).clickMenuItem(R.id.action_estado_impresora);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(a.findViewById(R.id.btnImprimir).isEnabled());
            ImpresoraTermica.disponible = true;
            shadowOf(a).clickMenuItem(R.id.action_estado_impresora);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(a.findViewById(R.id.btnImprimir).isEnabled());
        }
        // A ticket slower than the button's pause leaves the entry on screen to print again.
        esperar(() -> ticket().contains("!BIENVENIDO!"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texto(R.id.txtFechaEntrada).length() > 0);
        a.findViewById(R.id.btnImprimir).performClick();
        esperar(() -> texto(R.id.txtFechaEntrada).length() == 0);
        // Splitting with -1 keeps every piece, so pieces minus one counts the matches: 3 pieces
        // means the plate line was printed twice.
        assertEquals(2, ticket().split("PLACA: +ABC123", -1).length - 1);
    }

    @Test
    public void fotoTomadaViajaConElCheckIn() throws Exception {
        // With a photo required, check-in is refused until a photo arrives.
        MyPreferencia.getInstance(app).setFotoRequerida(true);
        elegirCarro("ABC123");
        a.findViewById(R.id.btnCheckIn).performClick();
        verSnackbar(a, a.getString(R.string.str_error_foto));

        CapturePhotoActivity camara = Robolectric.buildActivity(CapturePhotoActivity.class,
                new Intent(a, CapturePhotoActivity.class)).setup().get();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 40x30 JPEG is passed to the picture callback as if the camera had taken it. The
        // activity then saves it and finishes with the file path.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        camara.pictureCallback.onPictureTaken(jpeg.toByteArray(), null);
        assertTrue(camara.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camara).getResultCode());
        Intent foto = shadowOf(camara).getResultIntent();
        assertTrue(new File(foto.getStringExtra(CapturePhotoActivity.PHOTO_FILE_NAME)).isFile());

        // The camera result is delivered by hand under the TOMAR_FOTO request code, as the camera
        // activity would return it.
        shadowOf(a).callOnActivityResult(RegistroParqueoActivity.TOMAR_FOTO, Activity.RESULT_OK, foto);
        assertNotNull(((ImageView) a.findViewById(R.id.imgFoto)).getDrawable());
        a.findViewById(R.id.btnCheckIn).performClick();
        esperar(() -> ticket().contains("!BIENVENIDO!"));
        // The stored stay has an image link, so the photo went along with the check-in.
        assertNotNull(ocupados().get(0).getLinkImagen());

        // A CAMARA_EN_USO result code makes the screen report that the camera is busy.
        shadowOf(a).callOnActivityResult(RegistroParqueoActivity.TOMAR_FOTO, CapturePhotoActivity.CAMARA_EN_USO, null);
        verSnackbar(a, a.getString(R.string.str_camara_en_uso));
    }
}
