/*
 * Exercises ChatActivity and the two alert screens against the test server. preparar logs in,
 * stores the server's three contacts and one message received from contact 102, Supervisora. Each
 * test opens the chat, waits for the contact rows and then acts. Sent messages are checked in
 * three places: the message list, the rows ChatDao keeps for 102, and the server's private
 * mensajes list, which is read through reflection.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.BasePrueba;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.dao.ChatDao;
import com.fenvirel.app.parking.g.operador.modelo.CatalogBean;
import com.fenvirel.app.parking.g.operador.modelo.MensajeChatBean;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import stubs.servidor.ServidorParking;

public class ChatActivityTest extends BasePrueba {

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A message received earlier from the contact "Supervisora" (102). */
    private static MensajeChatBean recibido() {
        // The timestamp is fixed in epoch milliseconds so the stored message is the same in every
        // run.
        MensajeChatBean m = new MensajeChatBean();
        CatalogBean origen = new CatalogBean();
        origen.setId(102);
        origen.setDescription("Supervisora");
        m.setOrigen(origen);
        m.setTipo("2");
        m.setTitulo("Chat");
        m.setMensaje("Hola Ana");
        m.setMensajeInterno("Hola");
        m.setGenerado(1765987200000L);
        return m;
    }

    /** Logs in, stores the contacts as the splash does and one received message. */
    private void preparar() throws Exception {
        // Contacts are fetched for the user bean the login stored, then saved locally.
        ChatDao.getInstance(app).insertDestinario(NetworkUtilities.getAdministradores(iniciarSesion("operador", "1234")));
        ChatDao.getInstance(app).insert(recibido());
    }

    private ChatActivity abrirChat(Intent intent) throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        RecyclerView contactos = chat.findViewById(R.id.listadoContactos);
        // Three rows means the contacts have loaded, in the order checked by abrirConversacion.
        esperar(() -> contactos.getChildCount() == 3);
        return chat;
    }

    private List<?> mensajesEnServidor() {
        try {
            // Reflective failures become AssertionError, so callers need no checked exception.
            Field f = ServidorParking.class.getDeclaredField("mensajes");
            f.setAccessible(true);
            return (List<?>) f.get(servidor);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens Supervisora's conversation from the right drawer and checks its stored message shows. */
    private RecyclerView abrirConversacion(ChatActivity chat) throws Exception {
        RecyclerView contactos = chat.findViewById(R.id.listadoContactos);
        assertEquals("Administrador", texto(contactos.getChildAt(0), R.id.txtNombreContacto));
        assertEquals("Supervisora", texto(contactos.getChildAt(1), R.id.txtNombreContacto));
        assertEquals("Soporte", texto(contactos.getChildAt(2), R.id.txtNombreContacto));
        // The second row is Supervisora, whose id 102 matches the sender in recibido.
        contactos.getChildAt(1).performClick();
        RecyclerView mensajes = chat.findViewById(R.id.listadoMensajes);
        esperar(() -> mensajes.getChildCount() == 1);
        assertEquals("Supervisora", texto(chat, R.id.txtPara));
        assertEquals("Hola Ana", texto(mensajes.getChildAt(0), R.id.txtMensaje));
        return mensajes;
    }

    private static String texto(Activity a, int id) {
        return texto(a.getWindow().getDecorView(), id);
    }

    /** The input bar's field (the message rows hold views with the same id). */
    private static EditText entrada(ChatActivity chat) {
        // Searching within layoutBotonesChat avoids matching a message row's txtMensaje, which a
        // search over the whole activity could find first.
        return chat.findViewById(R.id.layoutBotonesChat).findViewById(R.id.txtMensaje);
    }

    private void comprobarEnviado(ChatActivity chat, RecyclerView mensajes, String texto) throws Exception {
        EditText txt = entrada(chat);
        // Waits until both the new row and the server's copy exist. The sent message then sits at
        // index 1 of 102's stored list, after the received one, and is marked as the user's own.
        esperar(() -> mensajes.getChildCount() == 2 && mensajesEnServidor().size() == 1);
        assertEquals(0, txt.getText().length());
        assertEquals(texto, texto(mensajes.getChildAt(1), R.id.txtMensaje));
        List<MensajeChatBean> guardados = ChatDao.getInstance(app).getListaMensajesByOrigenId(102);
        assertEquals(texto, guardados.get(1).getMensaje());
        assertTrue(guardados.get(1).isFromMe());
        String servidor = new Gson().toJson(mensajesEnServidor());
        // operadorId 1 is the logged-in user and destinoId 102 is Supervisora. The match relies on
        // Gson writing these fields consecutively in this order.
        assertTrue(servidor, servidor.contains("\"operadorId\":1,\"destinoId\":102,\"descripcion\":\"" + texto + "\""));
    }

    @Test
    public void contactosConversacionYEnvio() throws Exception {
        preparar();
        ChatActivity chat = abrirChat(null);
        RecyclerView mensajes = abrirConversacion(chat);
        EditText txt = entrada(chat);
        // Text of blanks only is rejected with the required-field error, and nothing reaches the
        // server.
        txt.setText("   ");
        chat.findViewById(R.id.btnEnviarMensaje).performClick();
        assertEquals("Campo requerido", txt.getError().toString());
        assertEquals(0, mensajesEnServidor().size());

        txt.setText("Voy en camino");
        chat.findViewById(R.id.btnEnviarMensaje).performClick();
        comprobarEnviado(chat, mensajes, "Voy en camino");

        // With the server down the message is not sent, and the user is told.
        servidor.detener();
        txt.setText("Sin servidor");
        chat.findViewById(R.id.btnEnviarMensaje).performClick();
        esperar(() -> snackbar(chat.getWindow().getDecorView(), app.getString(R.string.str_error_500)));
    }

    @Test
    public void mensajeRapido() throws Exception {
        preparar();
        ChatActivity chat = abrirChat(null);
        RecyclerView mensajes = abrirConversacion(chat);
        chat.findViewById(R.id.btnMensajePredeternimado).performClick();
        ListView lista = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The quick-message dialog lists four entries. Clicking position 2 with id 2 sends
        // "Necesito apoyo" through the same path as typed text.
        assertEquals(4, lista.getAdapter().getCount());
        assertEquals("Necesito apoyo", lista.getAdapter().getItem(2));
        lista.performItemClick(null, 2, 2);
        comprobarEnviado(chat, mensajes, "Necesito apoyo");
    }

    @Test
    public void alertasResponderYMinimizar() throws Exception {
        preparar();
        // Each screen receives a copy made with new Intent(conMensaje), so setClass never changes
        // the base intent.
        Intent conMensaje = new Intent().putExtra(MensajeChatBean.TAG, recibido());
        MensajeChatActivity alerta = Robolectric.buildActivity(MensajeChatActivity.class,
                new Intent(conMensaje).setClass(app, MensajeChatActivity.class)).setup().get();
        assertEquals("Chat", texto(alerta, R.id.txtTitulo));
        assertEquals("Hola Ana", texto(alerta, R.id.txtMensaje));
        alerta.findViewById(R.id.btnResponder).performClick();
        // Responder finishes the alert and starts ChatActivity. That intent is passed to
        // abrirChat, which opens Supervisora's conversation without a click in the drawer.
        assertTrue(alerta.isFinishing());
        Intent responder = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), responder.getComponent().getClassName());
        // the chat opens on the sender's conversation
        ChatActivity chat = abrirChat(responder);
        RecyclerView mensajes = chat.findViewById(R.id.listadoMensajes);
        esperar(() -> mensajes.getChildCount() == 1);
        assertEquals("Supervisora", texto(chat, R.id.txtPara));
        assertEquals("Hola Ana", texto(mensajes.getChildAt(0), R.id.txtMensaje));

        // Both alert screens behave the same on Cerrar: each starts PrincipalActivity with
        // FLAG_ACTIVITY_CLEAR_TASK set and finishes itself.
        for (Class<? extends Activity> c : new Class[]{MensajeChatActivity.class, MensajeActivity.class}) {
            Activity a = Robolectric.buildActivity(c, new Intent(conMensaje).setClass(app, c)).setup().get();
            assertEquals("Hola Ana", texto(a, R.id.txtMensaje));
            a.findViewById(R.id.btnCerrar).performClick();
            Intent menu = shadowOf(app).getNextStartedActivity();
            assertEquals(PrincipalActivity.class.getName(), menu.getComponent().getClassName());
            assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertTrue(a.isFinishing());
        }
    }
}
