/*
 * Checks the settings screen. It verifies the summaries of the information rows and that the three
 * server settings stay locked until the expected password is entered. The next-URL setting steers
 * NetworkUtilities at once and falls back to a default path when emptied. Turning off one transit
 * switch turns off the other. The helpers tocar and escribir act through the settings list as a
 * user would, so the test must assign the shared activity field before calling them.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.widget.ListView;

import com.fenvirel.app.parking.g.operador.BasePrueba;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.operador.utils.MyPreferencia;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PrefenciaActivityTest extends BasePrueba {

    /**
     * Read by tocar and escribir, so it must be set before either is called.
     */
    private PrefenciaActivity a;

    /** Taps the preference's row in the settings list. */
    private Preference tocar(String clave) {
        ListView lista = a.getListView();
        // Rows are matched by identity against the Preference object, and clicking a row opens its
        // dialog or toggles its switch. A key not present in the list clicks nothing, but the
        // preference is still returned.
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            if (lista.getAdapter().getItem(i) == a.findPreference(clave)) lista.performItemClick(null, i, i);
        shadowOf(a.getMainLooper()).idle();
        return a.findPreference(clave);
    }

    /** Taps the row, types the text in its dialog and accepts. */
    private void escribir(String clave, String texto) {
        // The cast requires the key to name an EditTextPreference.
        EditTextPreference p = (EditTextPreference) tocar(clave);
        p.getEditText().setText(texto);
        ((AlertDialog) p.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the change handling the positive button posted, so summaries and enabled
        // states are current when the test reads them.
        shadowOf(a.getMainLooper()).idle();
    }

    @Test
    public void muestraDatosDesbloqueaServidorYAcoplaTransito() throws Exception {
        iniciarSesion("operador", "1234");
        // Fixing the device id makes its summary predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        a = Robolectric.buildActivity(PrefenciaActivity.class).setup().get();
        assertEquals("operador", a.findPreference("usuario").getSummary());
        assertEquals("9774d56d682e549c", a.findPreference("deviceId").getSummary());
        assertEquals("1", a.findPreference("versionCode").getSummary());
        assertEquals("1.0", a.findPreference("versionName").getSummary());
        // MDPI matches Robolectric's default screen density.
        assertEquals("MDPI", a.findPreference("dpiPantalla").getSummary());

        String[] servidor = {"ip", "puerto", "nexturl"};
        // A wrong password keeps the three server settings disabled, and the expected one enables
        // them all.
        escribir("contrasena", "otra");
        for (String k : servidor) assertFalse(k, a.findPreference(k).isEnabled());
        escribir("contrasena", "novus");
        for (String k : servidor) assertTrue(k, a.findPreference(k).isEnabled());

        escribir("nexturl", "/otra/");
        assertEquals("/otra/", a.findPreference("nexturl").getSummary());
        // With a wrong path, authentication returns null, so the setting takes effect immediately
        // for NetworkUtilities.
        assertNull(NetworkUtilities.authenticate("operador", "1234"));
        // Saving empty text restores the default path, shown as the summary, and authentication
        // works again.
        escribir("nexturl", "");
        assertEquals("/parkingg/", a.findPreference("nexturl").getSummary());
        assertNotNull(NetworkUtilities.authenticate("operador", "1234"));

        SwitchPreference mostrar = (SwitchPreference) a.findPreference("mostrarVentanaTransito");
        assertTrue(mostrar.isChecked());
        // After the tap, notificarTransito is off. mostrarVentanaTransito, checked just before, is
        // now off too, both on screen and in MyPreferencia.
        assertFalse(((SwitchPreference) tocar("notificarTransito")).isChecked());
        assertFalse(mostrar.isChecked());
        assertFalse(MyPreferencia.getInstance(app).isMostrarVentanaTransito());
        assertFalse(MyPreferencia.getInstance(app).isNotificarTransito());
    }
}
