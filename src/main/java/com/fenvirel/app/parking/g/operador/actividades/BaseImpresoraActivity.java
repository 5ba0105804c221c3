package com.fenvirel.app.parking.g.operador.actividades;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvirel.app.parking.g.operador.R;

import impresora.ImpresoraTermica;

/**
 * Base of the screens that print tickets (check-in and check-out). It connects the printer when the
 * screen opens and releases it when it closes, keeps the printer-status menu item and the two flags
 * that enable the print button, and holds the ticket's values that the subclasses fill before
 * printing. The printer's reports reach the hooks on the main thread.
 */
public class BaseImpresoraActivity extends BaseActionBarActivity {

    /** Ticket width in characters, the length of the rule lines. */
    protected static final int ANCHO_TICKET = 41;

    protected ImpresoraTermica bixolonPrinterApi;
    protected boolean IMPRESORA_CONECTADA = false;
    protected boolean PREPARADO_PARA_IMPRIMIR = false;
    protected MenuItem btnEstadoImpresora;

    protected String placa;
    protected String cubiculo;
    protected String fecha;
    protected String urlQr;
    protected String nombreParqueadero;
    protected String tarifaLabel;
    protected String tarifaPrecio;
    protected String footerTitulo;
    protected String footerContenido;
    protected String iva;
    protected String ivaPagar;

    private int estadoImpresora = ImpresoraTermica.ESTADO_NO_CONECTADO;
    private final Handler handlerImpresora = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The printer reports from any thread; its reports are handled on the main thread.
        bixolonPrinterApi = new ImpresoraTermica(new ImpresoraTermica.Escucha() {
            @Override
            public void onEstado(final int estado) {
                handlerImpresora.post(new Runnable() {
                    @Override
                    public void run() {
                        cambiarEstadoImpresora(estado);
                    }
                });
            }

            @Override
            public void onImpreso() {
                handlerImpresora.post(new Runnable() {
                    @Override
                    public void run() {
                        activarFormularioPostCheckIn();
                    }
                });
            }
        });
    }

    /**
     * Connects here rather than in onCreate, so the subclass's views exist when the hooks run.
     * Coming back from another screen doesn't reconnect a connected printer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!IMPRESORA_CONECTADA && estadoImpresora != ImpresoraTermica.ESTADO_BUSCANDO) {
            conectarImpresora();
        }
    }

    private void conectarImpresora() {
        bixolonPrinterApi.connect();
    }

    private void cambiarEstadoImpresora(int estado) {
        estadoImpresora = estado;
        switch (estado) {
            case ImpresoraTermica.ESTADO_BUSCANDO:
                IMPRESORA_CONECTADA = false;
                iconBuscandoImpresora();
                break;
            case ImpresoraTermica.ESTADO_CONECTADO:
                IMPRESORA_CONECTADA = true;
                iconImpresoraConectada();
                break;
            default:
                IMPRESORA_CONECTADA = false;
                iconImpresoraNoConectada();
                break;
        }
        updatePrintButtonState();
    }

    /**
     * The subclasses inflate their menu and then call this, so the status item is found here. The
     * icon is set directly: the icon hooks invalidate the menu, which would call this again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        btnEstadoImpresora = menu.findItem(R.id.action_estado_impresora);
        if (btnEstadoImpresora != null) {
            switch (estadoImpresora) {
                case ImpresoraTermica.ESTADO_BUSCANDO:
                    btnEstadoImpresora.setIcon(R.drawable.ic_impresora_est_buscar);
                    break;
                case ImpresoraTermica.ESTADO_CONECTADO:
                    btnEstadoImpresora.setIcon(R.drawable.ic_impresora_est_on);
                    break;
                default:
                    btnEstadoImpresora.setIcon(R.drawable.ic_impresora_est_off);
                    break;
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The status item retries the connection; the new-entry item clears the form.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_estado_impresora:
                conectarImpresora();
                return true;
            case R.id.action_nuevo:
                activarFormulario();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerImpresora.removeCallbacksAndMessages(null);
        if (bixolonPrinterApi != null) {
            bixolonPrinterApi.disconnect();
        }
    }

    protected void printText(String texto, int alineacion, int atributo) {
        bixolonPrinterApi.printText(texto, alineacion, atributo);
    }

    /**
     * Prints left and right on one line, the right text set against the ticket's right edge. The
     * right text ends with its newline, which takes no width.
     */
    protected void printTextTwoColumns(String izquierda, int alineacion, String derecha, int atributo) {
        izquierda = String.valueOf(izquierda);
        derecha = String.valueOf(derecha);
        int anchoDerecha = derecha.endsWith("\n") ? derecha.length() - 1 : derecha.length();
        StringBuilder linea = new StringBuilder(izquierda);
        int espacios = Math.max(1, ANCHO_TICKET - izquierda.length() - anchoDerecha);
        for (int i = 0; i < espacios; i++) {
            linea.append(' ');
        }
        linea.append(derecha);
        printText(linea.toString(), alineacion, atributo);
    }

    /**
     * Hooks for the subclasses. The defaults do nothing.
     */
    protected void iconBuscandoImpresora() {
    }

    protected void iconImpresoraConectada() {
    }

    protected void iconImpresoraNoConectada() {
    }

    /** Called after each printer state change. */
    protected void updatePrintButtonState() {
    }

    /** Called by the new-entry menu item. */
    protected void activarFormulario() {
    }

    /** Called when the printer reports a ticket printed. */
    protected void activarFormularioPostCheckIn() {
    }

    protected void desactivarFormulario() {
    }
}
