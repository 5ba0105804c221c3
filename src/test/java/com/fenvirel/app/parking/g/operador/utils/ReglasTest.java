/*
 * Tests of the rules the screens depend on: identification formats per vehicle type, the shift,
 * token and transit preferences, what the DAO queries return, and beans carried through an Intent.
 * Each test uses its own helpers and calls; only esquemaPorLasConsultasDeLosDao needs a login, and
 * it and beansPorUnIntent share the mensaje builder.
 */
package com.fenvirel.app.parking.g.operador.utils;

import static com.fenvirel.app.parking.g.operador.utils.Utils.validaIdentificcionByTipoVehiculo;
import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.fenvirel.app.parking.g.operador.BasePrueba;
import com.fenvirel.app.parking.g.operador.dao.ChatDao;
import com.fenvirel.app.parking.g.operador.dao.UsuarioDao;
import com.fenvirel.app.parking.g.operador.modelo.CatalogBean;
import com.fenvirel.app.parking.g.operador.modelo.CubiculoBean;
import com.fenvirel.app.parking.g.operador.modelo.MensajeChatBean;
import com.fenvirel.app.parking.g.operador.modelo.UsuarioBean;

import org.junit.Test;

import java.util.List;

/** The rules that the screens rest on. */
public class ReglasTest extends BasePrueba {

    @Test
    public void identificacionPorTipoDeVehiculo() {
        // Type 1 accepts 4 to 20 uppercase letters or digits: "AB1" is too short, the 21-digit
        // string too long, "ab12" lowercase.
        for (String s : new String[]{"AB12", "12345678901234567890", "SERIAL9"}) assertTrue(s, validaIdentificcionByTipoVehiculo(1, s));
        for (String s : new String[]{"AB1", "123456789012345678901", "ab12"}) assertFalse(s, validaIdentificcionByTipoVehiculo(1, s));
        // Type 2 wants three letters, two digits and an optional final letter: "AB12D", "ABC1D",
        // "ABC123" and "ABC12DE" break that shape.
        for (String s : new String[]{"ABC12", "ABC12D"}) assertTrue(s, validaIdentificcionByTipoVehiculo(2, s));
        for (String s : new String[]{"ABC123", "AB12D", "ABC1D", "ABC12DE"}) assertFalse(s, validaIdentificcionByTipoVehiculo(2, s));
        // Type 3 wants exactly three uppercase letters then three digits; any other type, or null,
        // is rejected.
        assertTrue(validaIdentificcionByTipoVehiculo(3, "ABC123"));
        for (String s : new String[]{"ABC12", "ABC1234", "AB1234", "ABC12D", "abc123", ""}) assertFalse(s, validaIdentificcionByTipoVehiculo(3, s));
        assertFalse(validaIdentificcionByTipoVehiculo(0, "ABC123"));
        assertFalse(validaIdentificcionByTipoVehiculo(3, null));
    }

    @Test
    public void preferenciasDeTurnoTokenYTransito() {
        MyPreferencia p = MyPreferencia.getInstance(app);
        // A new install is out of shift.
        assertFalse(p.inTurno());
        assertEquals("", p.getFechaTurno());
        p.setEstadoTurno(true);
        p.setFechaTurno("2024-03-05 14:07:09");
        p.setToken("t-1");
        assertTrue(p.inTurno());
        assertEquals("2024-03-05 14:07:09", p.getFechaTurno());
        assertEquals("t-1", p.getToken());

        // The transit switches are the default SharedPreferences keys "notificarTransito" and
        // "mostrarVentanaTransito", both true when unset, and writes through either side are seen
        // by the other.
        SharedPreferences porDefecto = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(p.isNotificarTransito() && p.isMostrarVentanaTransito());
        p.setNotificarTransito(false);
        assertFalse(porDefecto.getBoolean("notificarTransito", true));
        porDefecto.edit().putBoolean("mostrarVentanaTransito", false).commit();
        assertFalse(p.isMostrarVentanaTransito());
    }

    /**
     * Text "m" plus generado and description "Contacto " plus the id let each assertion tell which
     * insert came back.
     */
    private static MensajeChatBean mensaje(long origenId, String tipo, long generado, boolean mio) {
        MensajeChatBean m = new MensajeChatBean();
        CatalogBean o = new CatalogBean();
        o.setId(origenId);
        o.setDescription("Contacto " + origenId);
        m.setOrigen(o);
        m.setTipo(tipo);
        m.setMensaje("m" + generado);
        m.setGenerado(generado);
        m.setFromMe(mio);
        return m;
    }

    @Test
    public void esquemaPorLasConsultasDeLosDao() throws Exception {
        UsuarioBean u = iniciarSesion("operador", "1234");
        // The operator's login data is stored with these fields, which the screens read.
        assertEquals(1, u.getId());
        assertEquals("Ana Operadora", u.getNombres());
        assertEquals("PARQUEADERO CENTRAL", u.getNombreParqueadero());
        assertEquals("OPERADOR", u.getCargo());
        UsuarioDao usuarios = UsuarioDao.getInstance(app);
        u.setNombres("Ana B");
        // Each update returns the rows changed: 1 for existing user 1, 0 for unknown user 9.
        assertEquals(1, usuarios.actualizar(u));
        assertEquals(1, usuarios.actualizarCajaControlIdByUsuarioId(1, 55));
        assertEquals(0, usuarios.actualizarCajaControlIdByUsuarioId(9, 56));
        assertEquals("Ana B", usuarios.getUserBean().getNombres());
        assertEquals(55, usuarios.getUserBean().getControlCajaId());

        ChatDao chat = ChatDao.getInstance(app);
        // Four inserts: three for contact 101 with types "2", "2" and "1", one for contact 102.
        chat.insert(mensaje(101, "2", 300, false));
        chat.insert(mensaje(101, "2", 100, true));
        chat.insert(mensaje(101, "1", 200, false));
        chat.insert(mensaje(102, "2", 150, false));
        List<MensajeChatBean> l = chat.getListaMensajesByOrigenId(101);
        // Only type "2" rows of contact 101 return, oldest first: 100 (sent by me) then 300; type
        // "1" at 200 and contact 102 are left out.
        assertEquals(2, l.size());
        assertEquals("m100", l.get(0).getMensaje());
        assertTrue(l.get(0).isFromMe() && !l.get(1).isFromMe());
        assertEquals(300, l.get(1).getGenerado());
        assertEquals(101, l.get(1).getOrigen().getId());
        // The origin's name is kept with each message as well as its id.
        assertEquals("Contacto 101", l.get(1).getOrigenNombre());

        CatalogBean c = mensaje(101, "", 0, false).getOrigen();
        // Inserting the same contact id twice keeps one row with the last description.
        chat.insertDestinario(c);
        c.setDescription("Administrador");
        chat.insertDestinario(c);
        // The state update returns 1 for a stored id and 0 for unknown id 999, and the colour is
        // read back through getType.
        assertEquals(1, chat.updateEstdadoDestinatarioById(101, "#FF0000"));
        assertEquals(0, chat.updateEstdadoDestinatarioById(999, "#FF0000"));
        List<CatalogBean> contactos = chat.listaAdmintradores();
        assertEquals(1, contactos.size());
        assertEquals("Administrador", contactos.get(0).getDescription());
        assertEquals("#FF0000", contactos.get(0).getType());
    }

    @Test
    public void beansPorUnIntent() {
        CubiculoBean cubiculo = new CubiculoBean();
        cubiculo.setCubiculoId(7);
        cubiculo.setIdentificacion("ABC123");
        cubiculo.setMensajeQr("PARKINGG-1-1-X");
        Intent i = new Intent().putExtra(MensajeChatBean.TAG, mensaje(101, "2", 300, true)).putExtra(CubiculoBean.TAG, cubiculo);
        // Writing the Intent to a Parcel and reading it back after rewinding to position 0 runs
        // both beans' Parcelable code.
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copia = Intent.CREATOR.createFromParcel(p);
        // The Parcel goes back to the pool only after the copy has been read.
        p.recycle();
        MensajeChatBean m = copia.getParcelableExtra(MensajeChatBean.TAG);
        assertEquals("m300", m.getMensaje());
        assertEquals(300, m.getGenerado());
        assertTrue(m.isFromMe());
        assertEquals(101, m.getOrigen().getId());
        assertEquals("Contacto 101", m.getOrigen().getDescription());
        CubiculoBean c = copia.getParcelableExtra(CubiculoBean.TAG);
        assertEquals(7, c.getCubiculoId());
        assertEquals("ABC123", c.getIdentificacion());
        assertEquals("PARKINGG-1-1-X", c.getMensajeQr());
    }
}
