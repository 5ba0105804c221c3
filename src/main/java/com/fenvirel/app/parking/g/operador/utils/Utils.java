package com.fenvirel.app.parking.g.operador.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import com.fenvirel.app.parking.g.operador.modelo.TipoVehiculo;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens, the DAOs and NetworkUtilities.
 */
public class Utils {

    /**
     * True only when there is an active network and it is connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void log(String tag, Exception e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void log(String tag, String mensaje) {
        Log.d(tag, String.valueOf(mensaje));
    }

    /**
     * Whether a service of this class is running in the app's process.
     */
    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Date and time to the second, e.g. "2024-03-05 14:07:09": the shift date and fechaSistema.
     */
    public static String dateToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }

    /**
     * Epoch milliseconds as date and time without seconds, e.g. "2024-03-05 14:07".
     */
    public static String dateToFechaSinSeg(long fecha) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(fecha));
    }

    public static int toInt(boolean valor) {
        return valor ? 1 : 0;
    }

    public static boolean toBoolean(int valor) {
        return valor != 0;
    }

    /**
     * Compresses the bitmap and returns it as Base64 on one line (no line breaks).
     */
    public static String encodeToBase64(Bitmap imagen, Bitmap.CompressFormat formato, int calidad) {
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        imagen.compress(formato, calidad, salida);
        return Base64.encodeToString(salida.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Identification rule per vehicle type; the input is the upper-case letters and digits the
     * check-in field lets through. Carro: Colombian car plate, 3 letters and 3 digits (ABC123).
     * Moto: 3 letters, 2 digits and an optional letter (ABC12 or ABC12D). Bicicleta: a serial of
     * 4 to 20 letters or digits. Any other type is invalid.
     */
    public static boolean validaIdentificcionByTipoVehiculo(int tipo, String identificacion) {
        if (identificacion == null) return false;
        switch (tipo) {
            case TipoVehiculo.BICICLETA:
                return identificacion.matches("[A-Z0-9]{4,20}");
            case TipoVehiculo.MOTO:
                return identificacion.matches("[A-Z]{3}[0-9]{2}[A-Z]?");
            case TipoVehiculo.CARRO:
                return identificacion.matches("[A-Z]{3}[0-9]{3}");
            default:
                return false;
        }
    }
}
