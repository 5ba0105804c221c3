/*
 * Drives one profile screen through three stages. The stored user's name, phone and email are
 * shown. Blank input is refused with an error on each field plus a snackbar. A photo picked from
 * the gallery replaces the current one. A valid save then updates the local copy kept by
 * UsuarioDao and the server's copy. The server's copy is checked by authenticating again and
 * downloading the uploaded image.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenvirel.app.parking.g.operador.BasePrueba;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.dao.UsuarioDao;
import com.fenvirel.app.parking.g.operador.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

public class PerfilActivityTest extends BasePrueba {

    @Test
    public void muestraValidaGuardaYCambiaLaFoto() throws Exception {
        iniciarSesion("operador", "1234");
        PerfilActivity a = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        EditText nombre = a.findViewById(R.id.txtNombre), tel = a.findViewById(R.id.txtTelefono),
                correo = a.findViewById(R.id.txtCorreo);
        assertEquals("Ana Operadora", nombre.getText().toString());
        assertEquals("3001234567", tel.getText().toString());
        assertEquals("operador@example.com", correo.getText().toString());

        // A single space counts as empty, as the required-field errors on all three fields show.
        for (EditText e : new EditText[]{nombre, tel, correo}) e.setText(" ");
        a.findViewById(R.id.btnGuardar).performClick();
        // Idling runs the work the click posted, so the snackbar is attached before it is looked
        // for.
        shadowOf(a.getMainLooper()).idle();
        for (EditText e : new EditText[]{nombre, tel, correo}) assertEquals("Campo requerido", e.getError().toString());
        assertTrue(snackbar(a.getWindow().getDecorView(), a.getString(R.string.str_error_campo_incompleto)));

        // The gallery: a JPEG stored in the MediaStore (Robolectric's media provider), picked by its Uri.
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "galeria.jpg");
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The inserted row's DATA column gives a file path. The JPEG is written there so the
        // activity reads real image bytes when it opens the Uri.
        Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        Cursor c = a.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        File jpeg = new File(c.getString(0));
        c.close();
        // The directory behind the media store path may not exist yet in the test's file system.
        jpeg.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ImageView foto = a.findViewById(R.id.imagenPerfil);
        Drawable antes = foto.getDrawable();
        // The menu item must start a pick for images that expects a result. That result is then
        // delivered by hand, carrying the inserted Uri.
        shadowOf(a).clickMenuItem(R.id.action_cambiar_foto);
        ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pedido.intent.getAction());
        assertEquals("image/*", pedido.intent.getType());
        shadowOf(a).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The view drops its photo for the picked Uri (decoding it needs the device's ImageDecoder).
        assertNotSame(antes, foto.getDrawable());

        nombre.setText("Ana María Operadora");
        tel.setText("3110000000");
        correo.setText("ana@example.com");
        a.findViewById(R.id.btnGuardar).performClick();
        // Saving is asynchronous, so the test waits for the success snackbar before checking
        // anything stored.
        esperar(() -> snackbar(a.getWindow().getDecorView(), "Datos actualizados"));
        assertNull(nombre.getError());
        UsuarioBean guardado = UsuarioDao.getInstance(app).getUserBean();
        assertEquals("Ana María Operadora", guardado.getNombres());
        assertEquals("3110000000", guardado.getTelefono());
        // Logging in again fetches the user as the server now holds it, independent of the local
        // copy checked above.
        UsuarioBean servidor = NetworkUtilities.authenticate("operador", "1234");
        assertEquals("Ana María Operadora", servidor.getNombres());
        assertEquals("ana@example.com", servidor.getCorreo());
        // The image URL is passed as the failure message, so a mismatch shows the actual value.
        assertTrue(servidor.getImagen(), servidor.getImagen().endsWith("/parkingg/archivo/usuario-1"));
        // The server holds the picked 40x30 JPEG, scaled to fit the 96dp photo view.
        BufferedImage recibida = ImageIO.read(new URL(servidor.getImagen()));
        // Worked example: the 40x30 picture scaled to a width of 96 gives a height of 30 × 96 / 40
        // = 72, which keeps its 4:3 shape.
        assertEquals(96, recibida.getWidth());
        assertEquals(72, recibida.getHeight());
    }
}
