package com.fenvirel.app.parking.g.operador.servicio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.BasePrueba;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.actividades.ChatActivity;
import com.fenvirel.app.parking.g.operador.actividades.MensajeActivity;
import com.fenvirel.app.parking.g.operador.actividades.MensajeChatActivity;
import com.fenvirel.app.parking.g.operador.actividades.TransitoActivity;
import com.fenvirel.app.parking.g.operador.dao.ChatDao;
import com.fenvirel.app.parking.g.operador.modelo.CatalogBean;
import com.fenvirel.app.parking.g.operador.modelo.MensajeChatBean;
import com.fenvirel.app.parking.g.operador.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.operador.utils.MyPreferencia;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

public class MqttServiceTest extends BasePrueba {
    /**
     * The test's own publishing client; the service holds its own separate connection.
     */
    private MqttClient broker;
    private ServiceController<MqttService> servicio;

    @After
    public void detener() throws Exception {
        // A test that already destroyed the service sets this field to null so it is not destroyed
        // twice.
        if (servicio != null) servicio.destroy();
        if (broker != null && broker.isConnected()) broker.disconnect();
    }

    /** Starts the service and waits until it is subscribed: a contact-state message (98) is published
     *  until the stored contact's colour changes. */
    private void iniciarServicio(UsuarioBean u) throws Exception {
        // create() followed by startCommand with flags 0 and start id 1 runs the service's normal
        // start path.
        servicio = Robolectric.buildService(MqttService.class).create().startCommand(0, 1);
        // A generated client id keeps it from clashing with the service's own client, and
        // MemoryPersistence keeps no files.
        broker = new MqttClient("tcp://127.0.0.1:" + app.getString(R.string.mqtt_puerto), MqttClient.generateClientId(),
                new MemoryPersistence());
        broker.connect();
        // Messages published before the service subscribes are not retained, so the state message
        // is repeated; at most 100 tries of 150 ms give about 15 s. Contact 101 must already be
        // stored, or contacto returns null and getType throws.
        for (int i = 0; i < 100 && !"#FF0000".equals(contacto(101).getType()); i++) {
            publicar(u, "{\"casoMensaje\":98,\"id\":101,\"estado\":\"#FF0000\"}");
            Thread.sleep(150);
            esperar(() -> true);
        }
        assertEquals("#FF0000", contacto(101).getType());
    }

    private void publicar(UsuarioBean u, String json) throws Exception {
        // QoS 1 and not retained, so only subscribers connected at the time receive it.
        broker.publish("operador/" + u.getId(), json.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    private CatalogBean contacto(long id) {
        // Linear scan over the stored contacts; null when the id is absent.
        for (CatalogBean c : ChatDao.getInstance(app).listaAdmintradores()) if (c.getId() == id) return c;
        return null;
    }

    @Test
    public void chatYEstadoDeContactoLleganAlChatAbierto() throws Exception {
        UsuarioBean u = iniciarSesion("operador", "1234");
        // Stores the contacts so contact 101 exists for iniciarServicio to watch.
        ChatDao.getInstance(app).insertDestinario(NetworkUtilities.getAdministradores(u));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        RecyclerView contactos = chat.findViewById(R.id.listadoContactos);
        // The non-null adapter marks the chat's first contact load as done.
        esperar(() -> contactos.getAdapter() != null);

        iniciarServicio(u);
        // 98: the open chat reloads its contacts with the new colour
        esperar(() -> { View fila = contactos.getChildAt(0);
            // 0xFFFF0000 is the opaque ARGB value of "#FF0000", so the row background has taken
            // the new state colour.
            return fila != null && ((ColorDrawable) fila.getBackground()).getColor() == 0xFFFF0000; });

        publicar(u, "{\"casoMensaje\":47,\"titulo\":\"Chat\",\"mensaje\":\"Hola Ana\",\"mensajeInterno\":\"Hola\","
                + "\"generado\":1765987200000,\"origen\":{\"id\":102,\"description\":\"Supervisora\"}}");
        // A case 47 message is stored under the sender's id from "origen".
        esperar(() -> ChatDao.getInstance(app).getListaMensajesByOrigenId(102).size() == 1);
        MensajeChatBean guardado = ChatDao.getInstance(app).getListaMensajesByOrigenId(102).get(0);
        assertEquals("Hola Ana", guardado.getMensaje());
        // Received messages are stored as not from this user.
        assertFalse(guardado.isFromMe());
        // the broadcast opens the sender's conversation in the open chat
        RecyclerView mensajes = chat.findViewById(R.id.listadoMensajes);
        esperar(() -> "Supervisora".equals(((TextView) chat.findViewById(R.id.txtPara)).getText().toString())
                && mensajes.getChildCount() == 1);
        assertEquals("Hola Ana", ((TextView) mensajes.getChildAt(0).findViewById(R.id.txtMensaje)).getText().toString());
        // The alert is started from the application context, so it is read from the application's
        // shadow.
        Intent alerta = shadowOf(app).getNextStartedActivity();
        assertEquals(MensajeChatActivity.class.getName(), alerta.getComponent().getClassName());
        MensajeChatBean enAlerta = alerta.getParcelableExtra(MensajeChatBean.TAG);
        assertEquals(102, enAlerta.getOrigen().getId());
        assertEquals("Hola", enAlerta.getMensajeInterno());

        // stopped (as on logout), the service leaves the broker
        Field f = MqttService.class.getDeclaredField("client");
        f.setAccessible(true);
        MqttClient cliente = (MqttClient) f.get(servicio.get());
        assertTrue(cliente.isConnected());
        servicio.destroy();
        // Cleared so detener does not destroy the service a second time.
        servicio = null;
        assertFalse(cliente.isConnected());
    }

    @Test
    public void ofertaRecargaTransitoYAbreAlertaSoloConAmbosSwitches() throws Exception {
        UsuarioBean u = iniciarSesion("transito", "1234");
        UsuarioBean operador = NetworkUtilities.authenticate("operador", "1234");
        ChatDao.getInstance(app).insertDestinario(NetworkUtilities.getAdministradores(u));
        TransitoActivity transito = Robolectric.buildActivity(TransitoActivity.class).setup().get();
        RecyclerView lista = transito.findViewById(R.id.listaNotificaciones);
        // Waits for an empty first load so each new offer raises the count by exactly one.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 0);
        iniciarServicio(u);
        // Drops activities started earlier so only offer alerts are checked below.
        shadowOf(app).clearNextStartedActivities();

        // Notify only, window only, then both; only the last pair may open the alert.
        boolean[][] switches = {{true, false}, {false, true}, {true, true}};
        for (int i = 0; i < switches.length; i++) {
            MyPreferencia.getInstance(app).setNotificarTransito(switches[i][0]);
            MyPreferencia.getInstance(app).setMostrarVentanaTransito(switches[i][1]);
            // the server makes the offer and publishes it (99) on the transit user's topic
            assertTrue(NetworkUtilities.solicitarTransito(operador).isSuccess());
            // Copied into an effectively final local for the lambda; after offer i+1 the list
            // holds i+1 rows.
            int n = i + 1;
            esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == n);
            Intent alerta = shadowOf(app).getNextStartedActivity();
            // With either switch off, the list still reloads but no alert activity starts.
            if (i < 2) { assertNull(alerta); continue; }
            assertEquals(MensajeActivity.class.getName(), alerta.getComponent().getClassName());
            MensajeChatBean oferta = alerta.getParcelableExtra(MensajeChatBean.TAG);
            assertEquals("Solicitud de tránsito", oferta.getTitulo());
            assertTrue(oferta.getMensajeInterno().startsWith("El PARQUEADERO CENTRAL, ubicado en Calle 10 número 5-20"));
        }
    }
}
