/*
 * Sends the parking operator app's requests to a backend as JSON POSTs over HTTPS and maps the
 * JSON replies onto model beans with Gson. The host, port and path prefix come from default shared
 * preferences, with string resources as fallback. They are joined into a set of static endpoint
 * URLs. Every public request method first calls getIp to rebuild those URLs, then checks
 * connectivity, opens a connection through getHttpURLConnection, writes the body and reads the
 * reply only on HTTP 200. Being offline, any other status, a parse error or an exception gives
 * null, or false from sendMessage, so callers must treat null as "no answer".
 */
package com.fenvirel.app.parking.g.operador.sync;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvirel.app.parking.g.operador.ParkingGOperadorApp;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.modelo.CatalogBean;
import com.fenvirel.app.parking.g.operador.modelo.NotificacionBean;
import com.fenvirel.app.parking.g.operador.modelo.RespuestaCheckInBean;
import com.fenvirel.app.parking.g.operador.modelo.RespuestaCheckOutBean;
import com.fenvirel.app.parking.g.operador.modelo.RespuestaCubiculoDisponibleBean;
import com.fenvirel.app.parking.g.operador.modelo.RespuestaJornadaBean;
import com.fenvirel.app.parking.g.operador.modelo.RespuestaPagoBean;
import com.fenvirel.app.parking.g.operador.modelo.RespuestaRecaudoMes;
import com.fenvirel.app.parking.g.operador.modelo.ServicioOfertaBean;
import com.fenvirel.app.parking.g.operador.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.operador.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * All members are static and there is no instance state; the endpoint strings are public mutable
 * fields that each request method rewrites through getIp before using them.
 */
public class NetworkUtilities {
    private static final String TAG = "NetworkUtilities";

    /**
     * Used as both the connect timeout and the read timeout. A request can wait up to 30 s to
     * connect and then up to 30 s on each blocking read.
     */
    public static final int HTTP_REQUEST_TIMEOUT_MS = 30 * 1000;

    /**
     * Read once when the class is first loaded, so ParkingGOperadorApp.getContext() must already
     * return a usable context by then. Any exception thrown here fails class initialisation, and
     * every later use of the class fails with it.
     */
    static SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ParkingGOperadorApp.getContext());

    /**
     * Spaces are stripped from each setting, and each key falls back to its string resource when
     * unset; getIp overwrites these initial values before each request.
     */
    public static String IP = pref.getString("ip", ParkingGOperadorApp.getContext().getString(R.string.configuracion_ip)).replaceAll(" ","");
    public static String PUERTO = pref.getString("puerto", ParkingGOperadorApp.getContext().getString(R.string.configuracion_puerto)).replaceAll(" ","");
    public static String NEXT_BASE_URL = pref.getString("nexturl", ParkingGOperadorApp.getContext().getString(R.string.configuracion_next_url)).replaceAll(" ","");

    public static String BASE_URL = "https://"+IP+":"+PUERTO + NEXT_BASE_URL;
    /**
     * Each endpoint here is derived from BASE_URL at class load and recomputed in getIp, so a new
     * endpoint must be added in both places or it keeps the address read at class load.
     */
    public static String URL_LOGIN = BASE_URL + "usuario/login";
    public static String URL_INICIAR_JORNADA = BASE_URL + "acciones/inicio_turno";
    public static String URL_FINAL_JORNADA = BASE_URL + "acciones/fin_turno";
    public static String URL_CUBICULO_DISPONIBLE = BASE_URL + "cubiculo/cubiculo_disponible";
    public static String URL_CUBICULO_DISPONIBLE_TABULADO = BASE_URL + "cubiculo/lista_cubiculos";
    public static String URL_CHECK_IN = BASE_URL + "movimiento/checkin";
    public static String URL_CHECK_OUT = BASE_URL + "movimiento/checkout";
    public static String URL_EDITAR_USUARIO = BASE_URL + "usuario/editar";
    public static String URL_PAGOS_DIA = BASE_URL + "movimiento/pagos";
    public static String URL_RECAUDO_MES = BASE_URL + "movimiento/recaudos";
    public static String SEND_MENSAJE = BASE_URL + "usuario/envia_mensaje";
    public static String GET_CONTACTOS_CHAT = BASE_URL + "usuario/contactos";

    /**
     * The transito endpoints follow the same rule: built from BASE_URL here and rebuilt in getIp.
     */
    public static String SET_NOTIFICACIONES_TRANSITO = BASE_URL + "transito/solicitar";
    public static String GET_NOTIFICACIONES_TRANSITO = BASE_URL + "transito/lista";
    public static String TRANSITO_ATENDER = BASE_URL + "transito/atender";

    /**
     * Re-reads the three preferences and rebuilds BASE_URL and every endpoint field, so a changed
     * server setting takes effect on the next request without restarting the app. It is the only
     * place the endpoints are refreshed after class load.
     */
    private static void getIp() {
        IP = pref.getString("ip", ParkingGOperadorApp.getContext().getString(R.string.configuracion_ip)).replaceAll(" ","");
        PUERTO = pref.getString("puerto", ParkingGOperadorApp.getContext().getString(R.string.configuracion_puerto)).replaceAll(" ","");
        NEXT_BASE_URL = pref.getString("nexturl", ParkingGOperadorApp.getContext().getString(R.string.configuracion_next_url)).replaceAll(" ","");
        // BASE_URL has to be reassigned before the lines below, because each endpoint concatenates
        // the current BASE_URL; reversing the order would build endpoints from the previous
        // address.
        BASE_URL = "https://"+IP+":"+PUERTO + NEXT_BASE_URL;

        URL_LOGIN = BASE_URL + "usuario/login";
        URL_INICIAR_JORNADA = BASE_URL + "acciones/inicio_turno";
        URL_FINAL_JORNADA = BASE_URL + "acciones/fin_turno";
        URL_CUBICULO_DISPONIBLE = BASE_URL + "cubiculo/cubiculo_disponible";
        URL_CHECK_IN = BASE_URL + "movimiento/checkin";
        URL_CHECK_OUT = BASE_URL + "movimiento/checkout";
        URL_CUBICULO_DISPONIBLE_TABULADO = BASE_URL + "cubiculo/lista_cubiculos";
        URL_EDITAR_USUARIO = BASE_URL + "usuario/editar";
        URL_PAGOS_DIA = BASE_URL + "movimiento/pagos";
        URL_RECAUDO_MES = BASE_URL + "movimiento/recaudos";
        SEND_MENSAJE = BASE_URL + "usuario/envia_mensaje";
        GET_CONTACTOS_CHAT = BASE_URL + "usuario/contactos";

        SET_NOTIFICACIONES_TRANSITO = BASE_URL + "transito/solicitar";
        GET_NOTIFICACIONES_TRANSITO = BASE_URL + "transito/lista";
        TRANSITO_ATENDER = BASE_URL + "transito/atender";

    }

    /**
     * Only configures the connection; nothing goes over the network until the caller calls connect
     * or opens a stream. The method is always POST with JSON Content-Type and Accept headers.
     * contLen is sent as Content-Length unchanged, so callers must pass the byte length of exactly
     * the body they then write; for example {"operadorId":7} is 16 bytes.
     */
    private static HttpURLConnection getHttpURLConnection(String urlString, boolean doOutput, boolean doInput, int contLen, int timeout) throws Exception {
        URL url = new URL(urlString);
        // For an https URL openConnection returns an HttpsURLConnection, which is a subclass of
        // HttpURLConnection, so the cast holds.
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoOutput(doOutput);
        urlConnection.setDoInput(doInput);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setRequestProperty("Content-Length", ""+Integer.toString(contLen));
        // Caching is off so each call reaches the server instead of reusing a stored response.
        urlConnection.setUseCaches(false);
        urlConnection.setConnectTimeout(timeout);
        urlConnection.setReadTimeout(timeout);
        return urlConnection;
    }

    /**
     * The "\\A" delimiter matches only at the start of input, so next() returns the whole stream
     * as one token. An empty stream has no token and throws NoSuchElementException, which is
     * mapped to an empty string here.
     */
    private static String convertStreamToString(InputStream is) {
        try {
            return new Scanner(is).useDelimiter("\\A").next();
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * Posts {"usuario","clave"} to URL_LOGIN and returns the parsed UsuarioBean, or null when
     * offline, on any status other than 200, on a parse error or on any exception. This is a
     * blocking call: on Android, calling it from the main thread makes the platform throw a
     * network-on-main-thread exception, which lands in the catch below and also yields null.
     */
    public static UsuarioBean authenticate(final String usuario, final String clave) {
        // Refreshes the endpoints from the current preferences before URL_LOGIN is read below.
        getIp();
        UsuarioBean usuarioBean = null;
        HttpURLConnection urlConnection = null;

        // When the device is offline no connection is opened, and the initial null is returned
        // without logging.
        if (Utils.isOnline(ParkingGOperadorApp.getContext())) {
            // set up post data
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("usuario", usuario);
                jsonParam.put("clave", clave);

                // Content-Length is the body's length under the platform default charset, which is
                // UTF-8 on Android and so matches the UTF-8 writer below. A clave containing "ñ"
                // counts that character as 2 bytes.
                urlConnection = getHttpURLConnection(URL_LOGIN, true, true, jsonParam.toString().getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                // Request properties must all be set before this point; changing them after
                // connect throws IllegalStateException.
                urlConnection.connect();

                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                out.write(jsonParam.toString());
                // Closing the writer flushes the buffered JSON to the connection; if it were left
                // open, getResponseCode could run before the body was fully sent.
                out.close();

                // getResponseCode finishes sending the request and reads the status line. A
                // network failure here throws, and the outer catch turns it into a null result.
                int responseCode = urlConnection.getResponseCode();
                // Only exactly 200 is treated as success; a 201 or 204 reply falls into the else
                // branch and returns null.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    String line;
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    sb.setLength(0);
                    // readLine drops line terminators, so a multi-line JSON reply is joined
                    // without separators. JSON needs no whitespace between tokens, so parsing is
                    // unaffected.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    Gson gson = new Gson();
                    try {
                        // An empty body makes Gson return null, so the null check below skips the
                        // setter and the method returns null.
                        usuarioBean = gson.fromJson(sb.toString(), UsuarioBean.class);
                        // Overwrites the bean's usuario with the login name the caller sent,
                        // whatever the reply contained.
                        if (usuarioBean != null)
                            usuarioBean.setUsuario( usuario );
                    } catch (Exception e) {
                        Utils.log(TAG,e);
                    }
                }else{
                    // Only a 500 reply has its error body logged. Codes such as 401 or 404 return
                    // null with nothing logged here.
                    if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        // If there is no error body, getErrorStream can return null. The Scanner
                        // then throws NullPointerException, the outer catch handles it, and the
                        // result is still null.
                        String response = convertStreamToString(urlConnection.getErrorStream());
                        Log.e(TAG, response);
                    }
                }
            } catch (Exception e) {
                // The URL is appended to the log tag so a failure can be traced to the configured
                // server address.
                Utils.log(TAG + " " + URL_LOGIN,e);
            }finally{
                // urlConnection is still null only when building the connection threw; in every
                // other case disconnect releases the connection, including after a caught
                // exception.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return usuarioBean;
    }

    /**
     * Posts operadorId and saldoInicial to URL_INICIAR_JORNADA and returns the parsed
     * RespuestaJornadaBean. It follows the same null-on-failure rules as authenticate.
     */
    public static RespuestaJornadaBean iniciarJorgandaInServer(long operadorId, int saldoInicial){
        getIp();
        RespuestaJornadaBean respuestaJornadaBean = null;
        HttpURLConnection urlConnection = null;
        // The offline check runs before any JSON is built, so nothing is sent or logged when there
        // is no connectivity.
        if (Utils.isOnline(ParkingGOperadorApp.getContext())) {
            // set up post data
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("operadorId", operadorId);
                jsonParam.put("saldoInicial", saldoInicial);

                urlConnection = getHttpURLConnection(URL_INICIAR_JORNADA, true, true, jsonParam.toString().getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();

                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                out.write(jsonParam.toString());
                out.close();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    String line;
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    sb.setLength(0);
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    Gson gson = new Gson();
                    try {
                        // A malformed reply is logged and leaves the result null, so Gson errors
                        // never reach the caller.
                        respuestaJornadaBean = gson.fromJson(sb.toString(), RespuestaJornadaBean.class);
                    } catch (Exception e) {
                        Utils.log(TAG,e);
                    }
                }else{
                    // As in the other methods, a non-200 reply other than 500 returns null with no
                    // log entry.
                    if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        String response = convertStreamToString(urlConnection.getErrorStream());
                        Log.e(TAG, response);
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + URL_INICIAR_JORNADA,e);
            }finally{
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return respuestaJornadaBean;
    }

    /**
     * Posts operadorId and controlCajaId to URL_FINAL_JORNADA. The reply is parsed into the same
     * RespuestaJornadaBean type as iniciarJorgandaInServer, so callers read both replies the same
     * way.
     */
    public static RespuestaJornadaBean finalizarJorgandaInServer(long operadorId, long controlCajaId){
        getIp();
        RespuestaJornadaBean respuestaJornadaBean = null;
        HttpURLConnection urlConnection = null;
        if (Utils.isOnline(ParkingGOperadorApp.getContext())) {
            // set up post data
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("operadorId", operadorId);
                jsonParam.put("controlCajaId", controlCajaId);

                urlConnection = getHttpURLConnection(URL_FINAL_JORNADA, true, true, jsonParam.toString().getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();

                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                out.write(jsonParam.toString());
                out.close();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    String line;
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    sb.setLength(0);
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    Gson gson = new Gson();
                    try {
                        respuestaJornadaBean = gson.fromJson(sb.toString(), RespuestaJornadaBean.class);
                    } catch (Exception e) {
                        Utils.log(TAG,e);
                    }
                }else{
                    if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        String response = convertStreamToString(urlConnection.getErrorStream());
                        Log.e(TAG, response);
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + URL_FINAL_JORNADA,e);
            }finally{
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return respuestaJornadaBean;
    }

    /**
     * Posts the user's nombres, telefono, correo, id and imagen to URL_EDITAR_USUARIO and parses
     * the reply as a RespuestaJornadaBean. usuarioBean must be non-null; a null argument throws
     * inside the try, is logged, and the method returns null.
     */
    public static RespuestaJornadaBean setUsuarioBean(UsuarioBean usuarioBean) {
        getIp();
        RespuestaJornadaBean respuestaJornadaBean = null;
        HttpURLConnection urlConnection = null;
        if (Utils.isOnline(ParkingGOperadorApp.getContext())) {
            // set up post data
            try {
                JSONObject jsonParam = new JSONObject();
                // org.json's put removes the key when the value is null, so any null field is left
                // out of the body instead of being sent as null.
                jsonParam.put("nombres", usuarioBean.getNombres());
                jsonParam.put("telefono", usuarioBean.getTelefono());
                jsonParam.put("correo", usuarioBean.getCorreo());
                jsonParam.put("id", usuarioBean.getId());
                jsonParam.put("imagen", usuarioBean.getImagen());

                // The body string is built once and used for both Content-Length and the write, so
                // the two describe the same text.
                String postData = jsonParam.toString();
                urlConnection = getHttpURLConnection(URL_EDITAR_USUARIO, true, true, postData.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                // This writer has no explicit charset and uses the platform default, UTF-8 on
                // Android, which is the same charset getBytes used for the length above.
                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                out.write(postData);
                out.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    String line;
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    sb.setLength(0);
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    Gson gson = new Gson();
                    try {
                        respuestaJornadaBean = gson.fromJson(sb.toString(), RespuestaJornadaBean.class);
                    } catch (Exception e) {
                        Utils.log(TAG,e);
                    }
                } else {
                    if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        String response = convertStreamToString(urlConnection.getErrorStream());
                        Log.e(TAG, response);
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + URL_EDITAR_USUARIO,e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return respuestaJornadaBean;
    }

    /**
     * Posts vehiculoTipoId, operadorId and estado to URL_CUBICULO_DISPONIBLE_TABULADO (path
     * cubiculo/lista_cubiculos) and parses the reply as a RespuestaCubiculoDisponibleBean. If
     * estado is null, the put drops the key from the body.
     */
    public static RespuestaCubiculoDisponibleBean getCubiculoDisponibleFromServer(long vehiculoTipoId, long operadorId, String estado) {
        getIp();
        RespuestaCubiculoDisponibleBean respuestaCubiculoDisponibleBean = null;
        HttpURLConnection urlConnection = null;
        if (Utils.isOnline(ParkingGOperadorApp.getContext())) {
            // set up post data
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("vehiculoTipoId", vehiculoTipoId);
                jsonParam.put("operadorId", operadorId);
                jsonParam.put("estado", estado);

                // The connection and the error log both use URL_CUBICULO_DISPONIBLE_TABULADO, so a
                // log entry points at the URL that was actually called.
                urlConnection = getHttpURLConnection(URL_CUBICULO_DISPONIBLE_TABULADO, true, true, jsonParam.toString().getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();

                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                out.write(jsonParam.toString());
                out.close();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    String line;
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    sb.setLength(0);
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    Gson gson = new Gson();
                    try {
                        respuestaCubiculoDisponibleBean = gson.fromJson(sb.toString(), RespuestaCubiculoDisponibleBean.class);
                    } catch (Exception e) {
                        Utils.log(TAG,e);
                    }
                }else{
                    if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        String response = convertStreamToString(urlConnection.getErrorStream());
                        Log.e(TAG, response);
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + URL_CUBICULO_DISPONIBLE_TABULADO,e);
            }finally{
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return respuestaCubiculoDisponibleBean;
    }

    /**
     * Posts the check-in fields to URL_CHECK_IN, sending placa under the key "identificacion".
     * foto goes into the JSON as a string, so a large value enlarges both the Content-Length and
     * the upload time, which still has the 30 s timeouts.
     */
    public static RespuestaCheckInBean checkInToServer(long vehiculoTipoId, long parqueaderoId, long operadorId, String placa, long cubiculoId, String foto) {
        getIp();
        RespuestaCheckInBean respuestaCheckInBean = null;
        HttpURLConnection urlConnection = null;
        if (Utils.isOnline(ParkingGOperadorApp.getContext())) {
            // set up post data
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("vehiculoTipoId", vehiculoTipoId);
                jsonParam.put("parqueaderoId", parqueaderoId);
                jsonParam.put("operadorId", operadorId);
                // The server receives the plate under "identificacion", not "placa"; keep this key
                // in sync with checkOutToServer, which uses the same name.
                jsonParam.put("identificacion", placa);
                jsonParam.put("cubiculoId", cubiculoId);
                jsonParam.put("foto", foto);

                urlConnection = getHttpURLConnection(URL_CHECK_IN, true, true, jsonParam.toString().getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();

                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                out.write(jsonParam.toString());
                out.close();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    String line;
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    sb.setLength(0);
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    Gson gson = new Gson();
                    try {
                        respuestaCheckInBean = gson.fromJson(sb.toString(), RespuestaCheckInBean.class);
                    } catch (Exception e) {
                        Utils.log(TAG,e);
                    }
                }else{
                    if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        String response = convertStreamToString(urlConnection.getErrorStream());
                        Log.e(TAG, response);
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + URL_CHECK_IN,e);
            }finally{
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return respuestaCheckInBean;
    }

    /**
     * Posts a check-out to URL_CHECK_OUT, identifying the vehicle either by placa or by mensajeQr.
     * It returns the parsed RespuestaCheckOutBean or null on any failure.
     */
    public static RespuestaCheckOutBean checkOutToServer(long operadorId, String placa, String mensajeQr) {
        getIp();
        RespuestaCheckOutBean respuestaCheckOutBean = null;
        HttpURLConnection urlConnection = null;
        if (Utils.isOnline(ParkingGOperadorApp.getContext())) {
            // set up post data
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("operadorId", operadorId);
                // placa takes precedence. With placa "ABC123" the body carries
                // "identificacion":"ABC123" and mensajeQr is ignored. With placa "" and mensajeQr
                // "Q1", only "mensajeQr":"Q1" is added. If both are null or empty, the body holds
                // operadorId alone and is still sent.
                if(placa!=null&&!placa.isEmpty())
                    jsonParam.put("identificacion", placa);
                else if(mensajeQr!=null&&!mensajeQr.isEmpty()){
                    jsonParam.put("mensajeQr", mensajeQr);
                }


                urlConnection = getHttpURLConnection(URL_CHECK_OUT, true, true, jsonParam.toString().getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();

                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                out.write(jsonParam.toString());
                out.close();


                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = null ;
                    StringBuilder sb = new StringBuilder();
                    String line;
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    sb.setLength(0);
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    Gson gson = new Gson();
                    try {
                        respuestaCheckOutBean = gson.fromJson(sb.toString(), RespuestaCheckOutBean.class);
                    } catch (Exception e) {
                        Utils.log(TAG,e);
                    }
                }else{
                    if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        String response = convertStreamToString(urlConnection.getErrorStream());
                        Log.e(TAG, response);
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + URL_CHECK_OUT,e);
            }finally{
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return respuestaCheckOutBean;
    }

    /**
     * Posts only operadorId to URL_PAGOS_DIA and parses the reply as a RespuestaPagoBean,
     * returning null on any failure.
     */
    public static RespuestaPagoBean getPagosDiaToServer(long operadorId) {
        getIp();
        RespuestaPagoBean respuestaPagoBean = null;
        HttpURLConnection urlConnection = null;
        if (Utils.isOnline(ParkingGOperadorApp.getContext())) {
            // set up post data
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("operadorId", operadorId);
                urlConnection = getHttpURLConnection(URL_PAGOS_DIA, true, true, jsonParam.toString().getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();

                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                out.write(jsonParam.toString());
                out.close();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    String line;
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    sb.setLength(0);
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    Gson gson = new Gson();
                    try {
                        respuestaPagoBean = gson.fromJson(sb.toString(), RespuestaPagoBean.class);
                    } catch (Exception e) {
                        Utils.log(TAG,e);
                    }
                }else{
                    if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        String response = convertStreamToString(urlConnection.getErrorStream());
                        Log.e(TAG, response);
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + URL_PAGOS_DIA,e);
            }finally{
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return respuestaPagoBean;
    }

    /**
     * Posts only operadorId to URL_RECAUDO_MES; no date or period is sent from here. The reply
     * maps to RespuestaRecaudoMes, or the method returns null on any failure.
     */
    public static RespuestaRecaudoMes getRecaudoMes(long operadorId){
        getIp();
        RespuestaRecaudoMes respuestaRecaudoMes = null;
        HttpURLConnection urlConnection = null;
        if (Utils.isOnline(ParkingGOperadorApp.getContext())) {
            // set up post data
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("operadorId", operadorId);

                urlConnection = getHttpURLConnection(URL_RECAUDO_MES, true, true, jsonParam.toString().getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();

                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                out.write(jsonParam.toString());
                out.close();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    String line;
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    sb.setLength(0);
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    Gson gson = new Gson();
                    try {
                        respuestaRecaudoMes = gson.fromJson(sb.toString(), RespuestaRecaudoMes.class);
                    } catch (Exception e) {
                        Utils.log(TAG,e);
                    }
                }else{
                    if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        String response = convertStreamToString(urlConnection.getErrorStream());
                        Log.e(TAG, response);
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + URL_RECAUDO_MES,e);
            }finally{
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return respuestaRecaudoMes;
    }

    /**
     * Returns true only when the server answers 200. The reply body is read and logged but not
     * parsed, so any error reported inside a 200 body still counts as sent. usuarioBean supplies
     * operadorId; a null argument throws inside the try, and the method returns false.
     */
    public static boolean sendMessage(String descripcion, long destinoId, UsuarioBean usuarioBean) {
        getIp();
        boolean enviado = false;
        HttpURLConnection urlConnection = null;
        if (Utils.isOnline(ParkingGOperadorApp.getContext())) {
            // set up post data
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("descripcion", descripcion);
                jsonParam.put("destinoId", destinoId);
                jsonParam.put("operadorId", usuarioBean.getId());

                String postData = jsonParam.toString();
                urlConnection = getHttpURLConnection(SEND_MENSAJE, true, true, postData.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                out.write(postData);
                out.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    String line;
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    sb.setLength(0);
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    // The reply text is only passed to Utils.log; its content has no effect on the
                    // returned value.
                    Utils.log(TAG, sb.toString());
                    enviado = true;
                } else {
                    if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        String response = convertStreamToString(urlConnection.getErrorStream());
                        Log.e(TAG, response);
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + SEND_MENSAJE,e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return enviado;
    }

    /**
     * Posts operadorId to GET_CONTACTOS_CHAT and returns the reply parsed as a list of
     * CatalogBean. A JSON array "[]" gives an empty list, while an empty body, a non-200 status or
     * any failure gives null.
     */
    public static ArrayList<CatalogBean> getAdministradores(UsuarioBean usuarioBean) {
        getIp();
        ArrayList<CatalogBean> arrayList = null;
        HttpURLConnection urlConnection = null;
        if (Utils.isOnline(ParkingGOperadorApp.getContext())) {

            // set up post data
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("operadorId", usuarioBean.getId());


                String postData = jsonParam.toString();

                urlConnection = getHttpURLConnection(GET_CONTACTOS_CHAT, true, true, postData.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();

                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                out.write(postData);
                out.close();

                int responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    String line;
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    sb.setLength(0);
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    // The date format covers Date fields in the reply: a day-month-year date
                    // followed by a 12-hour clock ("h") with an AM/PM marker ("a"). A date string
                    // in any other layout makes parsing throw.
                    Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();
                    // The anonymous TypeToken subclass keeps the generic type List<CatalogBean>,
                    // which List.class would lose to erasure. Without it Gson would build generic
                    // maps instead of CatalogBean objects.
                    Type collectionType = new TypeToken<List<CatalogBean>>() {
                    }.getType();
                    // Gson creates an ArrayList for a List type, so the result fits the ArrayList
                    // variable. There is no inner try here: a malformed reply throws into the
                    // outer catch and the method still returns null.
                    arrayList = gson.fromJson(sb.toString(), collectionType);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_CONTACTOS_CHAT,e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return arrayList;
    }

    /**
     * Posts operadorId to SET_NOTIFICACIONES_TRANSITO and parses the reply as a
     * RespuestaJornadaBean. This method has no else branch, so non-200 replies, including 500,
     * return null without their error body being logged.
     */
    public static RespuestaJornadaBean solicitarTransito(UsuarioBean usuarioBean) {
        getIp();
        RespuestaJornadaBean respuestaJornadaBean = null;
        HttpURLConnection urlConnection = null;
        if (Utils.isOnline(ParkingGOperadorApp.getContext())) {
            // set up post data
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("operadorId", usuarioBean.getId());

                String postData = jsonParam.toString();
                urlConnection = getHttpURLConnection(SET_NOTIFICACIONES_TRANSITO, true, true, postData.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();

                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                out.write(postData);
                out.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    String line;
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    sb.setLength(0);
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    Gson gson = new Gson();
                    try {
                        respuestaJornadaBean = gson.fromJson(sb.toString(), RespuestaJornadaBean.class);
                    } catch (Exception e) {
                        Utils.log(TAG,e);
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + SET_NOTIFICACIONES_TRANSITO,e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return respuestaJornadaBean;
    }

    /**
     * Posts operadorId to GET_NOTIFICACIONES_TRANSITO and returns the reply as a list of
     * ServicioOfertaBean. It uses the same date-aware Gson setup and the same null rules as
     * getAdministradores.
     */
    public static ArrayList<ServicioOfertaBean> getServicioOferta(UsuarioBean usuarioBean) {
        getIp();
        ArrayList<ServicioOfertaBean> arrayList = null;
        HttpURLConnection urlConnection = null;
        if (Utils.isOnline(ParkingGOperadorApp.getContext())) {

            // set up post data
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("operadorId", usuarioBean.getId());

                String postData = jsonParam.toString();

                urlConnection = getHttpURLConnection(GET_NOTIFICACIONES_TRANSITO, true, true, postData.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();

                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                out.write(postData);
                out.close();

                int responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    String line;
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    sb.setLength(0);
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();
                    Type collectionType = new TypeToken<List<ServicioOfertaBean>>() {
                    }.getType();
                    // A parse failure here is caught only by the outer catch, which logs it with
                    // the endpoint URL and leaves the list null.
                    arrayList = gson.fromJson(sb.toString(), collectionType);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_NOTIFICACIONES_TRANSITO,e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return arrayList;
    }

    /**
     * Posts the notification's id under the key "id", together with operadorId, to
     * TRANSITO_ATENDER. Returns the updated NotificacionBean from the reply, or null when offline,
     * on a non-200 status or on any exception.
     */
    public static NotificacionBean transitoAtender(long notificacionId, long operadorId) {
        getIp();
        NotificacionBean notificacionBean = null;
        HttpURLConnection urlConnection = null;
        if (Utils.isOnline(ParkingGOperadorApp.getContext())) {
            // set up post data
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("id", notificacionId);
                jsonParam.put("operadorId", operadorId);

                String postData = jsonParam.toString();
                urlConnection = getHttpURLConnection(TRANSITO_ATENDER, true, true, postData.getBytes().length, HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();

                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                out.write(postData);
                out.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = null;
                    StringBuilder sb = new StringBuilder();
                    String line;
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    sb.setLength(0);
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();
                    // Dates in the reply must match the "dd-MM-yyyy h:mm:ss a" format configured
                    // above. Otherwise Gson throws, the outer catch logs it with TRANSITO_ATENDER,
                    // and null is returned.
                    notificacionBean = gson.fromJson(sb.toString(), NotificacionBean.class);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + TRANSITO_ATENDER,e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return notificacionBean;
    }
}
