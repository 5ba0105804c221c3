package com.fenvirel.app.parking.g.operador.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values kept between sessions. Session and shift values live in the app's own file; the two
 * transit values live in the default preferences under the keys of the settings screen's
 * switches, so the switches and this class read and write the same values.
 */
public class MyPreferencia {

    private static final String ARCHIVO = "ParkingGPreferencia";
    private static final String TOKEN = "token";
    private static final String USERNAME = "username";
    private static final String EXISTE_BASE_DATO = "existeBaseDato";
    private static final String ESTADO_TURNO = "estadoTurno";
    private static final String FECHA_TURNO = "fechaTurno";
    private static final String VERSION_UPDATE = "versionUpdate";
    private static final String FOTO_REQUERIDA = "fotoRequerida";
    public static final String MOSTRAR_VENTANA_TRANSITO = "mostrarVentanaTransito";
    public static final String NOTIFICAR_TRANSITO = "notificarTransito";

    private static MyPreferencia mInstance;

    private final Context mContext;
    private final SharedPreferences preferencias;

    private MyPreferencia(Context context) {
        mContext = context;
        preferencias = context.getSharedPreferences(ARCHIVO, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context.
     */
    public static synchronized MyPreferencia getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != app) {
            mInstance = new MyPreferencia(app);
        }
        return mInstance;
    }

    private SharedPreferences porDefecto() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public String getToken() {
        return preferencias.getString(TOKEN, "");
    }

    public void setToken(String token) {
        preferencias.edit().putString(TOKEN, token).apply();
    }

    public String getUsername() {
        return preferencias.getString(USERNAME, "Sesión no iniciada");
    }

    public void setUsername(String username) {
        preferencias.edit().putString(USERNAME, username).apply();
    }

    /**
     * 0 until the splash screen marks the local database as existing (1).
     */
    public int getExisteBaseDato() {
        return preferencias.getInt(EXISTE_BASE_DATO, 0);
    }

    public void setExisteBaseDato(int existeBaseDato) {
        preferencias.edit().putInt(EXISTE_BASE_DATO, existeBaseDato).apply();
    }

    public boolean inTurno() {
        return preferencias.getBoolean(ESTADO_TURNO, false);
    }

    public void setEstadoTurno(boolean enTurno) {
        preferencias.edit().putBoolean(ESTADO_TURNO, enTurno).apply();
    }

    public String getFechaTurno() {
        return preferencias.getString(FECHA_TURNO, "");
    }

    public void setFechaTurno(String fechaTurno) {
        preferencias.edit().putString(FECHA_TURNO, fechaTurno).apply();
    }

    public int getVersionUpdate() {
        return preferencias.getInt(VERSION_UPDATE, 0);
    }

    /**
     * Whether check-in requires a photo. Off unless set.
     */
    public boolean isFotoRequerida() {
        return preferencias.getBoolean(FOTO_REQUERIDA, false);
    }

    public void setFotoRequerida(boolean fotoRequerida) {
        preferencias.edit().putBoolean(FOTO_REQUERIDA, fotoRequerida).apply();
    }

    /**
     * On by default, like the settings screen's switch.
     */
    public boolean isMostrarVentanaTransito() {
        return porDefecto().getBoolean(MOSTRAR_VENTANA_TRANSITO, true);
    }

    public void setMostrarVentanaTransito(boolean mostrar) {
        porDefecto().edit().putBoolean(MOSTRAR_VENTANA_TRANSITO, mostrar).apply();
    }

    /**
     * On by default, like the settings screen's switch.
     */
    public boolean isNotificarTransito() {
        return porDefecto().getBoolean(NOTIFICAR_TRANSITO, true);
    }

    public void setNotificarTransito(boolean notificar) {
        porDefecto().edit().putBoolean(NOTIFICAR_TRANSITO, notificar).apply();
    }
}
