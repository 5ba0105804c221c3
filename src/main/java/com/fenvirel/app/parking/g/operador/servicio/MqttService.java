/*
 * Runs one Paho MQTT client per service instance, connected to the broker named by the "ip"
 * preference. onStartCommand creates the client and starts a thread that runs conectar until a
 * connect succeeds. After each connect, connectComplete subscribes to the user's topic. Each
 * incoming payload is handed to the main thread, where procesar reads casoMensaje, stores or
 * updates chat data, broadcasts and may open a screen. The volatile flag detenido is shared by the
 * main thread and the connect thread, and onDestroy sets it before closing the client.
 */
package com.fenvirel.app.parking.g.operador.servicio;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenvirel.app.parking.g.operador.Manifest;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.actividades.MensajeActivity;
import com.fenvirel.app.parking.g.operador.actividades.MensajeChatActivity;
import com.fenvirel.app.parking.g.operador.dao.ChatDao;
import com.fenvirel.app.parking.g.operador.dao.UsuarioDao;
import com.fenvirel.app.parking.g.operador.modelo.MensajeChatBean;
import com.fenvirel.app.parking.g.operador.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.operador.utils.MyPreferencia;
import com.fenvirel.app.parking.g.operador.utils.Utils;
import com.google.gson.Gson;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * Recibe los mensajes push del broker MQTT en el tópico "operador/<usuarioId>" y los convierte en el
 * broadcast "REQUEST_MQTT_PARKING" que escuchan las pantallas (BaseActionBarActivity) y en las alertas.
 */
public class MqttService extends Service implements MqttCallbackExtended {

    private static final String TAG = "MqttService";
    /**
     * These are the casoMensaje values that procesar handles; any other value is parsed and then
     * dropped without a broadcast.
     */
    private static final int MENSAJE_CHAT = 47;
    private static final int ACTUALIZAR_ESTADO_CONTACTO_CHAT = 98;
    private static final int SERVICIO_EN_OFERTA = 99;

    /**
     * Created only once, in onStartCommand; because it is then non-null, later start commands do
     * not build a second client.
     */
    private MqttClient client;
    private String topico;
    /**
     * Written on the main thread by onDestroy and read by the connect thread, hence volatile so
     * the loop sees the change.
     */
    private volatile boolean detenido;
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no stored user there is no topic, so the service stays idle until a later start
        // command finds one.
        UsuarioBean usuario = UsuarioDao.getInstance(this).getUserBean();
        if (client == null && usuario != null) {
            String ip = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("ip", getString(R.string.configuracion_ip)).replaceAll(" ", "");
            topico = "operador/" + usuario.getId();
            try {
                // A fresh random client id and in-memory persistence mean that nothing about the
                // session survives the process.
                client = new MqttClient("tcp://" + ip + ":" + getString(R.string.mqtt_puerto),
                        MqttClient.generateClientId(), new MemoryPersistence());
                client.setCallback(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        conectar();
                    }
                }).start();
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
        }
        // START_STICKY asks the system to restart the service after it is killed. The intent is
        // never read, so a restart with a null intent still works.
        return START_STICKY;
    }

    /**
     * connect bloquea, por eso corre en su propio hilo; reintenta hasta conectar o hasta onDestroy.
     */
    private void conectar() {
        MqttConnectOptions opciones = new MqttConnectOptions();
        // Paho reconnects automatically only after a connect has succeeded; until then this loop
        // does the retrying.
        opciones.setAutomaticReconnect(true);
        opciones.setCleanSession(true);
        while (!detenido && !client.isConnected()) {
            try {
                client.connect(opciones);
            } catch (Exception e) {
                Utils.log(TAG, e);
                // Waits 5000 ms after each failed attempt; an interrupt ends the thread without
                // calling cerrar.
                try { Thread.sleep(5000); } catch (InterruptedException ie) { return; }
            }
        }
        // Handles onDestroy arriving while a connect was in progress: the loop exits, and the
        // client is closed here as well.
        if (detenido) cerrar();
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // Con sesión limpia la suscripción se repite en cada (re)conexión. subscribe espera el SUBACK,
        // por eso no corre en el hilo de los callbacks de Paho.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // QoS 1 means at-least-once delivery, so the same payload can arrive more than
                    // once.
                    client.subscribe(topico, 1);
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
            }
        }).start();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // The payload bytes are decoded as UTF-8 on Paho's callback thread; no parsing happens
        // there, so the callback returns quickly.
        final String payload = new String(message.getPayload(), java.nio.charset.StandardCharsets.UTF_8);
        // Se procesa en el hilo principal, como el resto de la app
        handler.post(new Runnable() {
            @Override
            public void run() {
                procesar(payload);
            }
        });
    }

    private void procesar(String payload) {
        try {
            JSONObject json = new JSONObject(payload);
            // getInt throws when casoMensaje is missing or not a number; the catch below then logs
            // the error and drops the message.
            int casoMensaje = json.getInt("casoMensaje");
            Intent broadcast = new Intent("REQUEST_MQTT_PARKING");
            broadcast.putExtra("casoMensaje", casoMensaje);
            switch (casoMensaje) {
                case MENSAJE_CHAT:
                    // Gson fills the bean from the same JSON by matching field names. tipo and
                    // fromMe are then set so the stored row counts as an incoming chat message.
                    MensajeChatBean mensaje = new Gson().fromJson(payload, MensajeChatBean.class);
                    mensaje.setTipo("2");
                    mensaje.setFromMe(false);
                    // Stored before the broadcast and the activity start, so the message is kept
                    // even when no screen is listening.
                    ChatDao.getInstance(this).insert(mensaje);
                    broadcast.putExtra(MensajeChatBean.TAG, mensaje);
                    // Only receivers that hold the app's C2D_MESSAGE permission get this
                    // broadcast.
                    sendBroadcast(broadcast, Manifest.permission.C2D_MESSAGE);
                    abrir(MensajeChatActivity.class, mensaje);
                    break;
                case ACTUALIZAR_ESTADO_CONTACTO_CHAT:
                    // getLong and getString throw if id or estado is missing; in that case the
                    // catch is reached before any broadcast is sent.
                    ChatDao.getInstance(this).updateEstdadoDestinatarioById(json.getLong("id"), json.getString("estado"));
                    sendBroadcast(broadcast, Manifest.permission.C2D_MESSAGE);
                    break;
                case SERVICIO_EN_OFERTA:
                    // The broadcast goes out whatever the preferences say; the window opens only
                    // when both transit preferences are on.
                    sendBroadcast(broadcast, Manifest.permission.C2D_MESSAGE);
                    MyPreferencia preferencia = MyPreferencia.getInstance(this);
                    if (preferencia.isNotificarTransito() && preferencia.isMostrarVentanaTransito()) {
                        abrir(MensajeActivity.class, new Gson().fromJson(payload, MensajeChatBean.class));
                    }
                    break;
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    private void abrir(Class<?> actividad, MensajeChatBean mensaje) {
        Intent intent = new Intent(this, actividad);
        // Required when an activity is started from a Service context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MensajeChatBean.TAG, mensaje);
        startActivity(intent);
    }

    @Override
    public void connectionLost(Throwable cause) {
        // La reconexión automática de Paho se encarga
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    private void cerrar() {
        try {
            // disconnect(0) does not wait for in-flight work; after close the client cannot be
            // connected again.
            if (client.isConnected()) client.disconnect(0);
            client.close();
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        // Set before closing so that a connect loop still running stops instead of retrying.
        detenido = true;
        if (client != null) cerrar();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not supported.
        return null;
    }
}
