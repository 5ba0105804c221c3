/*
 * STAND-IN (stub): this server stands in for the app's REST backend, which is not available.
 * It answers the POST JSON calls of sync.NetworkUtilities under https://127.0.0.1:<puerto>/parkingg/
 * (TLS with the certificate that stubs/certificado.sh makes)
 * with the JSON of the beans the app parses, keeps all its state in memory (seeded from
 * stubs/datos-servidor.json) and publishes transit offers (casoMensaje 99) on the MQTT broker.
 */
package stubs.servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorParking {

    // ---- Seed data (field names = keys of datos-servidor.json) ----
    static class Parqueadero { long id; String nombre, direccion, nit, footerEntradaTitulo, footerEntradaContenido,
            footerSalidaTitulo, footerSalidaContenido; double iva, descuentoPorcentaje; }
    static class Tarifa { int vehiculoTipoId; String nombre, label; double precio; }
    static class Cubiculo { long id; String descripcion; int vehiculoTipoId; }
    static class Usuario { long id, empresaId, dominioId, parqueaderoId; int perfilId; String nombres, usuario, clave,
            telefono, correo, identificacion, imagen, cargo; }
    static class Contacto { long id; String description, value, type; int origen; }
    static class Datos { Parqueadero parqueadero; List<Tarifa> tarifas; List<Cubiculo> cubiculos;
            List<Usuario> usuarios; List<Contacto> contactos; }

    // ---- In-memory state ----
    static class Caja { long id, operadorId; int saldoInicial; Date apertura, cierre; }
    static class Estadia { long id, recibo, operadorEntrada, operadorSalida, cajaId; String placa, mensajeQr;
            Cubiculo cubiculo; Date entrada, salida; double total; }
    static class Oferta { long id, operadorId, atendidaPor; String operario, parqueadero, direccion; Date fecha; }
    static class Mensaje { long operadorId, destinoId; String descripcion; Date fecha; }

    private static final String CONTEXTO = "/parkingg/";
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Datos datos;
    private final List<Caja> cajas = new ArrayList<>();
    private final List<Estadia> estadias = new ArrayList<>();
    private final List<Oferta> ofertas = new ArrayList<>();
    private final List<Mensaje> mensajes = new ArrayList<>();
    private final Map<String, byte[]> archivos = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private long ultimoRecibo = 0;
    private HttpServer server;
    private String brokerUrl;

    public ServidorParking(String rutaDatos) {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(rutaDatos)), StandardCharsets.UTF_8)) {
            datos = gson.fromJson(r, Datos.class);
        } catch (IOException e) {
            throw new IllegalArgumentException("No se pudo leer " + rutaDatos, e);
        }
    }

    public void iniciar(int puerto, String brokerUrl) throws IOException {
        this.brokerUrl = brokerUrl;
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(contextoTls()));
        server = https;
        server.createContext(CONTEXTO, this::atender);
        server.start();
    }

    /** TLS with the key in target/servidor.p12 (stubs/certificado.sh). */
    private static SSLContext contextoTls() throws IOException {
        char[] clave = "parkingg".toCharArray();
        try (InputStream in = Files.newInputStream(Paths.get("target/servidor.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, clave);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, clave);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void detener() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String broker = args.length > 1 ? args[1] : "tcp://127.0.0.1:1883";
        String ruta = args.length > 2 ? args[2] : "stubs/datos-servidor.json";
        new ServidorParking(ruta).iniciar(puerto, broker);
        System.out.println("ServidorParking (stand-in) en https://127.0.0.1:" + puerto + CONTEXTO + " broker " + broker);
    }

    // ---- HTTP plumbing ----
    private synchronized void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath().substring(CONTEXTO.length());
        int codigo = 200;
        byte[] salida;
        String tipo = "application/json; charset=utf-8";
        try {
            if (ruta.startsWith("archivo/")) {
                salida = archivos.get(ruta.substring("archivo/".length()));
                if (salida == null) { codigo = 404; salida = new byte[0]; }
                tipo = "image/jpeg";
            } else {
                JsonObject p = leer(ex.getRequestBody());
                String h = ex.getRequestHeaders().getFirst("Host");
                String host = "https://" + (h != null ? h : "127.0.0.1:" + server.getAddress().getPort()) + CONTEXTO + "archivo/";
                Object r = despachar(ruta, p, host);
                if (r == null) { codigo = 404; r = respuesta(false, "Servicio no encontrado: " + ruta); }
                salida = (r == NULO ? "null" : gson.toJson(r)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            codigo = 500;
            salida = gson.toJson(respuesta(false, "Error del servidor: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, salida.length == 0 ? -1 : salida.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(salida); }
    }

    private static final Object NULO = new Object();

    private JsonObject leer(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        String s = new String(b.toByteArray(), StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(s);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private Object despachar(String ruta, JsonObject p, String host) {
        switch (ruta) {
            case "usuario/login": return login(p);
            case "acciones/inicio_turno": return inicioTurno(p);
            case "acciones/fin_turno": return finTurno(p);
            case "cubiculo/lista_cubiculos": return listaCubiculos(p, host);
            case "movimiento/checkin": return checkin(p);
            case "movimiento/checkout": return checkout(p);
            case "movimiento/pagos": return pagos(p);
            case "movimiento/recaudos": return recaudos(p);
            case "usuario/editar": return editar(p, host);
            case "usuario/contactos": return datos.contactos;
            case "usuario/envia_mensaje": return enviaMensaje(p);
            case "transito/solicitar": return solicitarTransito(p);
            case "transito/lista": return listaOfertas();
            case "transito/atender": return atenderOferta(p);
            default: return null;
        }
    }

    // ---- Endpoints ----
    private Object login(JsonObject p) {
        Usuario u = null;
        for (Usuario x : datos.usuarios)
            if (x.usuario.equals(str(p, "usuario")) && x.clave.equals(str(p, "clave"))) u = x;
        if (u == null) return NULO; // no user: the app gets null
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.id);
        Map<String, Object> m = usuarioJson(u);
        m.put("token", token);
        return m;
    }

    private Map<String, Object> usuarioJson(Usuario u) {
        Caja c = cajaAbierta(u.id);
        return mapa("id", u.id, "perfilId", u.perfilId, "nombres", u.nombres, "usuario", u.usuario,
                "telefono", u.telefono, "correo", u.correo, "identificacion", u.identificacion,
                "empresaId", u.empresaId, "dominioId", u.dominioId, "controlCajaId", c == null ? 0 : c.id,
                "parqueaderoId", u.parqueaderoId, "nombreParqueadero", u.parqueaderoId == datos.parqueadero.id
                        ? datos.parqueadero.nombre : "", "imagen", u.imagen, "cargo", u.cargo);
    }

    private Object inicioTurno(JsonObject p) {
        Usuario u = usuario(num(p, "operadorId"));
        if (u == null) return respuesta(false, "Operador no encontrado");
        Caja abierta = cajaAbierta(u.id);
        if (abierta != null) {
            Map<String, Object> r = respuesta(false, "Ya tiene un turno abierto (caja " + abierta.id + "); finalícelo antes de iniciar otro");
            r.put("controlCajaId", abierta.id);
            return r;
        }
        Caja c = new Caja();
        c.id = cajas.size() + 1; c.operadorId = u.id; c.saldoInicial = (int) num(p, "saldoInicial"); c.apertura = new Date();
        cajas.add(c);
        Map<String, Object> r = respuesta(true, "Turno iniciado con saldo inicial de " + pesos(c.saldoInicial));
        r.put("controlCajaId", c.id);
        return r;
    }

    private Object finTurno(JsonObject p) {
        Caja c = cajaAbierta(num(p, "operadorId"));
        if (c == null) return respuesta(false, "No tiene un turno abierto");
        c.cierre = new Date();
        double recaudo = 0; int recibos = 0;
        for (Estadia e : estadias) if (e.salida != null && e.cajaId == c.id) { recaudo += e.total; recibos++; }
        Map<String, Object> r = respuesta(true, "Turno finalizado. Recaudó " + pesos(recaudo) + " en " + recibos
                + " recibos; saldo en caja " + pesos(c.saldoInicial + recaudo));
        r.put("controlCajaId", 0);
        return r;
    }

    private Object listaCubiculos(JsonObject p, String host) {
        Usuario u = usuario(num(p, "operadorId"));
        if (u == null || u.parqueaderoId != datos.parqueadero.id) return respuesta(false, "El usuario no tiene parqueadero asignado");
        Map<String, Object> r = respuesta(true, null);
        List<Map<String, Object>> lista = new ArrayList<>();
        r.put("nombreParqueadero", datos.parqueadero.nombre);
        r.put("listaCubiculos", lista);
        if ("ocupados".equals(str(p, "estado"))) {
            for (Estadia e : estadias) {
                if (e.salida != null) continue;
                lista.add(mapa("cubiculoId", e.cubiculo.id, "cubiculoDescripcion", e.cubiculo.descripcion,
                        "identificacion", e.placa, "fechaEntrada", fecha(e.entrada),
                        "vehiculoTipoNombre", tarifa(e.cubiculo.vehiculoTipoId).nombre,
                        "linkImagen", archivos.containsKey("foto-" + e.id) ? host + "foto-" + e.id : null,
                        "mensajeQr", e.mensajeQr));
            }
            r.put("mensaje", lista.size() + " vehículos en el parqueadero");
            return r;
        }
        Tarifa t = tarifa((int) num(p, "vehiculoTipoId"));
        if (t == null) return respuesta(false, "Tipo de vehículo no válido");
        for (Cubiculo c : datos.cubiculos)
            if (c.vehiculoTipoId == t.vehiculoTipoId && estadiaEn(c) == null)
                lista.add(mapa("cubiculoId", c.id, "cubiculoDescripcion", c.descripcion, "vehiculoTipoNombre", t.nombre));
        if (lista.isEmpty()) return respuesta(false, "No hay cubículos disponibles para " + t.nombre);
        r.put("tarifaLabel", t.label);
        r.put("tarifaPrecio", pesos(t.precio));
        r.put("mensaje", lista.size() + " cubículos disponibles");
        return r;
    }

    private Object checkin(JsonObject p) {
        String placa = str(p, "identificacion").trim().toUpperCase();
        if (placa.isEmpty()) return respuesta(false, "Debe ingresar la placa del vehículo");
        if (usuario(num(p, "operadorId")) == null) return respuesta(false, "Operador no encontrado");
        if (abiertaPor(placa, null) != null) return respuesta(false, "El vehículo " + placa + " ya se encuentra en el parqueadero");
        Cubiculo c = null;
        for (Cubiculo x : datos.cubiculos) if (x.id == num(p, "cubiculoId")) c = x;
        if (c == null || c.vehiculoTipoId != num(p, "vehiculoTipoId")) return respuesta(false, "El cubículo no existe para ese tipo de vehículo");
        Estadia ocupante = estadiaEn(c);
        if (ocupante != null) return respuesta(false, "El cubículo " + c.descripcion + " está ocupado por " + ocupante.placa);
        Estadia e = new Estadia();
        e.id = estadias.size() + 1; e.placa = placa; e.cubiculo = c; e.operadorEntrada = num(p, "operadorId"); e.entrada = new Date();
        e.mensajeQr = "PARKINGG-" + datos.parqueadero.id + "-" + e.id + "-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        String foto = str(p, "foto");
        if (!foto.isEmpty()) {
            try { archivos.put("foto-" + e.id, Base64.getMimeDecoder().decode(foto)); } catch (IllegalArgumentException ignorada) { }
        }
        estadias.add(e);
        Map<String, Object> r = respuesta(true, "Ingreso registrado: " + placa + " en " + c.descripcion);
        r.put("mensajeQr", e.mensajeQr);
        r.put("fechaInicial", fecha(e.entrada));
        r.put("footerTitulo", datos.parqueadero.footerEntradaTitulo);
        r.put("footerContenido", datos.parqueadero.footerEntradaContenido);
        return r;
    }

    private Object checkout(JsonObject p) {
        String placa = str(p, "identificacion").trim().toUpperCase(), qr = str(p, "mensajeQr").trim();
        if (placa.isEmpty() && qr.isEmpty()) return respuesta(false, "Debe indicar la placa o el código QR");
        Estadia e = abiertaPor(placa.isEmpty() ? null : placa, placa.isEmpty() ? qr : null);
        if (e == null) return respuesta(false, placa.isEmpty() ? "No se encontró un vehículo en el parqueadero con ese código QR"
                : "No se encontró el vehículo " + placa + " en el parqueadero");
        Caja caja = cajaAbierta(num(p, "operadorId"));
        e.salida = new Date();
        e.operadorSalida = num(p, "operadorId");
        e.cajaId = caja == null ? 0 : caja.id;
        e.recibo = ++ultimoRecibo;
        long minutos = (e.salida.getTime() - e.entrada.getTime()) / 60000;
        long horas = Math.max(1, (minutos + 59) / 60); // hour or fraction, at least one
        Tarifa t = tarifa(e.cubiculo.vehiculoTipoId);
        Parqueadero pq = datos.parqueadero;
        double subtotal = horas * t.precio;
        double descuento = Math.round(subtotal * pq.descuentoPorcentaje / 100);
        double iva = Math.round((subtotal - descuento) * pq.iva / 100);
        e.total = subtotal - descuento + iva;
        Map<String, Object> r = respuesta(true, "Salida registrada: " + e.placa + ", total " + pesos(e.total));
        r.putAll(mapa("horaEntrada", fecha(e.entrada), "horaSalida", fecha(e.salida), "placa", e.placa,
                "tiempoEstadia", String.format("%d h %02d min", minutos / 60, minutos % 60),
                "nombreParqueadero", pq.nombre, "nitParqueadero", pq.nit, "recibo", String.valueOf(e.recibo),
                "tarifaLabel", t.label, "tarifaPrecio", pesos(t.precio), "subtotal", pesos(subtotal),
                "descuento", pesos(descuento), "iva", new DecimalFormat("0.##").format(pq.iva) + "%",
                "ivaPagar", pesos(iva), "totalPagar", pesos(e.total),
                "footerTitulo", pq.footerSalidaTitulo, "footerContenido", pq.footerSalidaContenido));
        return r;
    }

    private Object pagos(JsonObject p) {
        Usuario u = usuario(num(p, "operadorId"));
        if (u == null) return respuesta(false, "Operador no encontrado");
        String hoy = dia(new Date());
        List<Map<String, Object>> lista = new ArrayList<>();
        double suma = 0;
        for (Estadia e : estadias) {
            if (e.salida == null || e.operadorSalida != u.id || !dia(e.salida).equals(hoy)) continue;
            suma += e.total;
            lista.add(mapa("success", true, "id", e.recibo, "vehiculoTipoId", e.cubiculo.vehiculoTipoId,
                    "identificacion", e.placa, "fechaInicial", fecha(e.entrada), "fechaFinal", fecha(e.salida),
                    "cubiculoNombre", e.cubiculo.descripcion, "total", e.total, "totalFormateado", pesos(e.total)));
        }
        Caja c = cajaAbierta(u.id);
        Map<String, Object> r = respuesta(true, lista.size() + " pagos hoy");
        r.put("numeroRecibos", lista.size());
        r.put("saldo", pesos((c == null ? 0 : c.saldoInicial) + suma));
        r.put("listaPagos", lista);
        return r;
    }

    private Object recaudos(JsonObject p) {
        Usuario u = usuario(num(p, "operadorId"));
        if (u == null) return respuesta(false, "Operador no encontrado");
        String mes = dia(new Date()).substring(0, 7);
        TreeMap<String, Double> porDia = new TreeMap<>();
        for (Estadia e : estadias)
            if (e.salida != null && e.operadorSalida == u.id && dia(e.salida).startsWith(mes))
                porDia.merge(dia(e.salida), e.total, Double::sum);
        List<Map<String, Object>> lista = new ArrayList<>();
        for (Map.Entry<String, Double> d : porDia.entrySet())
            lista.add(mapa("success", true, "parqueaderoNombre", datos.parqueadero.nombre, "fecha", d.getKey(),
                    "totalFormateado", pesos(d.getValue())));
        Map<String, Object> r = respuesta(true, lista.size() + " día(s) con recaudo en " + mes);
        r.put("listaRecaudos", lista);
        return r;
    }

    private Object editar(JsonObject p, String host) {
        Usuario u = usuario(num(p, "id"));
        if (u == null) return respuesta(false, "Usuario no encontrado");
        u.nombres = str(p, "nombres"); u.telefono = str(p, "telefono"); u.correo = str(p, "correo");
        String imagen = str(p, "imagen");
        if (imagen.startsWith("http")) u.imagen = imagen;
        else if (!imagen.isEmpty()) {
            try {
                archivos.put("usuario-" + u.id, Base64.getMimeDecoder().decode(imagen));
                u.imagen = host + "usuario-" + u.id;
            } catch (IllegalArgumentException e) { return respuesta(false, "La imagen no es válida"); }
        }
        return respuesta(true, "Datos actualizados");
    }

    private Object enviaMensaje(JsonObject p) {
        boolean existe = false;
        for (Contacto c : datos.contactos) existe |= c.id == num(p, "destinoId");
        if (!existe) return respuesta(false, "Destinatario no encontrado");
        Mensaje m = new Mensaje();
        m.operadorId = num(p, "operadorId"); m.destinoId = num(p, "destinoId"); m.descripcion = str(p, "descripcion"); m.fecha = new Date();
        mensajes.add(m);
        return respuesta(true, "Mensaje enviado");
    }

    private Object solicitarTransito(JsonObject p) {
        Usuario u = usuario(num(p, "operadorId"));
        if (u == null || u.parqueaderoId != datos.parqueadero.id) return respuesta(false, "El usuario no tiene parqueadero asignado");
        Parqueadero pq = datos.parqueadero;
        Oferta o = new Oferta();
        o.id = ofertas.size() + 1; o.operadorId = u.id; o.operario = u.nombres; o.parqueadero = pq.nombre; o.direccion = pq.direccion; o.fecha = new Date();
        ofertas.add(o);
        String json = gson.toJson(mapa("casoMensaje", 99, "titulo", "Solicitud de tránsito",
                "mensaje", pq.nombre + " - " + pq.direccion + " solicita un agente de tránsito",
                "mensajeInterno", "El " + pq.nombre + ", ubicado en " + pq.direccion.replace("#", "número") + ", solicita un agente de tránsito"));
        int enviados = 0;
        for (Usuario t : datos.usuarios) if (t.perfilId == 6 && publicar("operador/" + t.id, json)) enviados++;
        return respuesta(true, "Solicitud de tránsito enviada a " + enviados + " agente(s)");
    }

    private Object listaOfertas() {
        List<Map<String, Object>> lista = new ArrayList<>();
        for (Oferta o : ofertas)
            if (o.atendidaPor == 0)
                lista.add(mapa("id", o.id, "operario", o.operario, "fecha", fecha(o.fecha), "parqueadero", o.parqueadero, "direccion", o.direccion));
        return lista;
    }

    private Object atenderOferta(JsonObject p) {
        Oferta o = null;
        for (Oferta x : ofertas) if (x.id == num(p, "id")) o = x;
        Usuario u = usuario(num(p, "operadorId"));
        if (o == null) return respuesta(false, "La solicitud no existe");
        if (u == null || u.perfilId != 6) return respuesta(false, "Solo un agente de tránsito puede atender la solicitud");
        if (o.atendidaPor != 0) return respuesta(false, o.atendidaPor == u.id ? "Usted ya atendió esta solicitud"
                : "La solicitud ya fue atendida por otro agente");
        o.atendidaPor = u.id;
        return respuesta(true, "Solicitud asignada: diríjase a " + o.direccion);
    }

    // ---- Helpers ----
    private boolean publicar(String topico, String json) {
        if (brokerUrl == null) return false;
        try {
            MqttClient cliente = new MqttClient(brokerUrl, "servidor-parking-" + UUID.randomUUID().toString().substring(0, 8), new MemoryPersistence());
            MqttConnectOptions op = new MqttConnectOptions();
            op.setCleanSession(true);
            op.setConnectionTimeout(5);
            cliente.connect(op);
            cliente.publish(topico, json.getBytes(StandardCharsets.UTF_8), 1, false);
            cliente.disconnect();
            cliente.close();
            return true;
        } catch (Exception e) {
            System.err.println("ServidorParking: no se pudo publicar en " + topico + ": " + e);
            return false;
        }
    }

    private Usuario usuario(long id) {
        for (Usuario u : datos.usuarios) if (u.id == id) return u;
        return null;
    }

    private Caja cajaAbierta(long operadorId) {
        for (Caja c : cajas) if (c.operadorId == operadorId && c.cierre == null) return c;
        return null;
    }

    private Tarifa tarifa(int tipo) {
        for (Tarifa t : datos.tarifas) if (t.vehiculoTipoId == tipo) return t;
        return null;
    }

    private Estadia estadiaEn(Cubiculo c) {
        for (Estadia e : estadias) if (e.salida == null && e.cubiculo == c) return e;
        return null;
    }

    private Estadia abiertaPor(String placa, String qr) {
        for (Estadia e : estadias)
            if (e.salida == null && (e.placa.equals(placa) || e.mensajeQr.equals(qr))) return e;
        return null;
    }

    private static Map<String, Object> respuesta(boolean success, String mensaje) {
        return mapa("success", success, "mensaje", mensaje);
    }

    private static Map<String, Object> mapa(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(JsonObject p, String k) {
        return p.has(k) && !p.get(k).isJsonNull() ? p.get(k).getAsString() : "";
    }

    private static long num(JsonObject p, String k) {
        try { return p.has(k) && !p.get(k).isJsonNull() ? p.get(k).getAsLong() : 0; } catch (RuntimeException e) { return 0; }
    }

    private static String fecha(Date d) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d); }

    private static String dia(Date d) { return new SimpleDateFormat("yyyy-MM-dd").format(d); }

    /** "$ 2.000": peso amounts with dots between thousands. */
    static String pesos(double valor) {
        DecimalFormatSymbols s = new DecimalFormatSymbols();
        s.setGroupingSeparator('.');
        s.setDecimalSeparator(',');
        return "$ " + new DecimalFormat("#,##0", s).format(valor);
    }
}
