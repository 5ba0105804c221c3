/*
 * STAND-IN: this class stands for the SDK of a Bluetooth thermal ticket printer (the app's field is
 * named bixolonPrinterApi). No printer SDK is served, so this plain class has only the members the
 * app calls. It always finds a printer and reports it connected (unless a run sets disponible to
 * false), and it writes what it is given to print (text lines, line feeds, "[QR] <content>") to the
 * text file `salida` (appended) and to the log, so a run can read the ticket back. After some text,
 * a lineFeed of two or more lines ends the ticket and the printer reports it printed.
 */
package impresora;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class ImpresoraTermica {

    private static final String TAG = "ImpresoraTermica";

    public static final int ESTADO_BUSCANDO = 1;
    public static final int ESTADO_CONECTADO = 2;
    public static final int ESTADO_NO_CONECTADO = 3;

    /** Where the printed tickets go (appended, UTF-8). */
    public static File salida = new File(System.getProperty("java.io.tmpdir"), "ticket-impresora.txt");

    /** Whether connect() finds a printer. */
    public static boolean disponible = true;

    /** What the printer reports back to the app. Called on the caller's thread. */
    public interface Escucha {
        void onEstado(int estado);

        void onImpreso();
    }

    private final Escucha escucha;
    private volatile boolean conectada;
    private boolean hayTexto;

    public ImpresoraTermica(Escucha escucha) {
        this.escucha = escucha;
    }

    public void connect() {
        escucha.onEstado(ESTADO_BUSCANDO);
        conectada = disponible;
        Log.i(TAG, conectada ? "conectada" : "no encontrada");
        escucha.onEstado(conectada ? ESTADO_CONECTADO : ESTADO_NO_CONECTADO);
    }

    public void disconnect() {
        conectada = false;
        Log.i(TAG, "desconectada");
    }

    public void setSingleByteFont(int fuente) {
        Log.d(TAG, "fuente " + fuente);
    }

    public void printText(String texto, int alineacion, int atributo) {
        escribir(texto);
        hayTexto = true;
    }

    public void printQrCode(String contenido, int alineacion, int modelo, int tamano, boolean respuesta) {
        escribir("[QR] " + contenido + "\n");
        hayTexto = true;
    }

    public void lineFeed(int lineas, boolean respuesta) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lineas; i++) {
            sb.append('\n');
        }
        escribir(sb.toString());
        if (lineas >= 2 && hayTexto) {
            hayTexto = false;
            escucha.onImpreso();
        }
    }

    private synchronized void escribir(String texto) {
        if (!conectada) {
            throw new IllegalStateException("impresora no conectada");
        }
        Log.i(TAG, texto);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(salida, true), "UTF-8")) {
            w.write(texto);
        } catch (IOException e) {
            Log.e(TAG, "escribiendo " + salida, e);
        }
    }
}
