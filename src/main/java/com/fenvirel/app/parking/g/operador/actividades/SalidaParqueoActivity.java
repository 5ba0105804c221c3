/*
 * Records a vehicle's exit on the server and prints its receipt. The operator picks one of three
 * ways to identify the vehicle: a plate typed into a dialog, a QR code read by LeerQRActivity, or
 * a cubicle chosen in ListaCubiculoActivity. Each way ends in checkOutToServer, which runs
 * SetCheckOutToServer off the UI thread and stores the reply in respuestaCheckOutBean. A
 * successful reply fills the amount and time fields, marks the form ready to print and starts a
 * three-second timer that prints the ticket unless the operator presses print first. The print
 * button is enabled only while both the printer-connected flag and the ready flag are true.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.modelo.CubiculoBean;
import com.fenvirel.app.parking.g.operador.modelo.RespuestaCheckOutBean;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.operador.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class SalidaParqueoActivity extends BaseImpresoraActivity implements View.OnClickListener {

    /**
     * Request code used to tell the QR reader's result apart from the cubicle list's result in
     * onActivityResult.
     */
    public static final int REQUEST_QR = 23;
    /**
     * Extra key under which onActivityResult reads the scanned QR text from the reader's result
     * bundle.
     */
    public static final String CODIGO_QR = "urlQR";

    public static final int REQUEST_PLACA = 46;
    /**
     * Request code for the cubicle list; its result carries a CubiculoBean stored under
     * CubiculoBean.TAG.
     */
    public static final int REQUEST_CUBICULO =69;
    private RelativeLayout layoutPadre;
    private LinearLayout btnScanQR;
    private LinearLayout btnIdentificacion;
    private LinearLayout btnBuscarCubiculo;
    private TextView txtValorPagar;
    private TextView txtValorSubtotal;
    private TextView txtDescuento;
    private TextView txtTiempo;
    private TextView txtEntrada;
    private TextView txtSalida;
    private Button btnImprimir;
    private AlertDialog aDialog;

    /**
     * Last server reply for a checkout, successful or not. It is shared by onPostExecute, which
     * writes it, and imprimirTicket, which reads it. It stays null until the first reply arrives
     * and again after activarFormulario.
     */
    private RespuestaCheckOutBean respuestaCheckOutBean;
    /**
     * Holds only the most recently started auto-print timer, so imprimirTicket can cancel it.
     */
    private CountDownTimer timerImprimir;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salida_parqueo);
        configurarActionBarHomeButtonEnable();
        layoutPadre = findViewById(R.id.layoutPadre);
        btnScanQR = findViewById(R.id.btnScanQR);
        btnIdentificacion = findViewById(R.id.btnIdentificacion);
        btnBuscarCubiculo = findViewById(R.id.btnBuscarCubiculo);
        txtValorPagar = findViewById(R.id.txtValorPagar);
        txtValorSubtotal = findViewById(R.id.txtValorSubtotal);
        txtDescuento=findViewById(R.id.txtDescuento);
        txtTiempo = findViewById(R.id.txtTiempo);
        txtEntrada = findViewById(R.id.txtEntrada);
        txtSalida = findViewById(R.id.txtSalida);
        btnImprimir = findViewById(R.id.btnImprimir);

        btnScanQR.setOnClickListener(this);
        btnIdentificacion.setOnClickListener(this);
        btnBuscarCubiculo.setOnClickListener(this);
        btnImprimir.setOnClickListener(this);

        // Printing stays off until a successful checkout sets the ready flag, because there is no
        // reply to print yet.
        btnImprimir.setEnabled(false);
        respuestaCheckOutBean = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_check_out, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void activarFormulario() {

        // Drops the previous reply and returns every field to its blank or zero state. Without
        // this, a later print could reuse the old vehicle's data.
        respuestaCheckOutBean = null;
        txtValorPagar.setText("$0");
        txtValorSubtotal.setText(null);
        txtDescuento.setText(null);
        txtTiempo.setText("00:00");
        txtEntrada.setText(null);
        txtSalida.setText(null);
        // Clearing the ready flag makes updatePrintButtonState disable the button, whatever the
        // printer's state.
        desactivarBotonImprimir();

        txtValorPagar.setTextColor(getResources().getColor(R.color.gris));
        txtTiempo.setTextColor(getResources().getColor(R.color.gris));

    }

    /**
     * Marca el formulario como listo para imprimir y actualiza el estado del botón de impresión.
     */
    private void activarBotonImprimir() {
        // Sets only the form half of the condition; the button still stays disabled while no
        // printer is connected.
        PREPARADO_PARA_IMPRIMIR = true;
        updatePrintButtonState();
    }

    /**
     * Marca el formulario como no listo para imprimir y actualiza el estado del botón de impresión.
     */
    private void desactivarBotonImprimir() {
        PREPARADO_PARA_IMPRIMIR = false;
        updatePrintButtonState();

    }

    /**
     * Este método muestra un cuadro de dialogo con un campo para capturar la placa del vehículo. Si el dato no
     * está vacío se ejecuta la salida en el servidor con la placa ingresada.
     */
    private void mostrarDialogoBuscar(final int request) {

        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = getLayoutInflater();

            final View dialoglayout = inflater.inflate(R.layout.view_dialog_solicitar_dato_salida, null);
            builder.setView(dialoglayout);
            aDialog = builder.create();
            aDialog.setCancelable(false);

            final EditText txtDato = dialoglayout.findViewById(R.id.txtDato);
            // Copies the field's existing filters so that any set in the layout are kept.
            ArrayList<InputFilter> inputFilterList = new ArrayList<>(Arrays.asList(txtDato.getFilters()));
            // Inserts the alphanumeric filter and AllCaps at the front. Filters run in array
            // order, so typed text passes through these two before the layout's own filters.
            inputFilterList.add(0, new AlphaNumericInputFilter());
            inputFilterList.add(1, new InputFilter.AllCaps());
            txtDato.setFilters(inputFilterList.toArray(new InputFilter[inputFilterList.size()]));
            txtDato.setSelection(txtDato.getText().length());
            Button btnCancelar=dialoglayout.findViewById(R.id.btnCancelar);
            if (btnCancelar!=null){
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            if (aDialog != null) {
                                aDialog.dismiss();
                            }
                        }catch (Exception e){
                            log(ERROR, e);
                        }
                    }
                });
            }
            Button btnAceptar = dialoglayout.findViewById(R.id.btnAceptar);
            if (btnAceptar != null) {
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // The text is trimmed, so input made only of spaces counts as empty
                            // and is rejected.
                            String dato = txtDato.getText().toString().trim();
                            if (dato == null || dato.isEmpty()) {
                                txtDato.setError(getString(R.string.error_field_required));
                            } else {
                                try {
                                    if (aDialog != null) {
                                        aDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    log(ERROR, e);
                                }
                                // Only the identification request starts a checkout. Any other
                                // request value just closes the dialog.
                                if (request == R.id.btnIdentificacion) {
                                    checkOutToServerByPlaca(dato);
                                }
                            }
                        }catch (Exception e){
                            log(ERROR, e);
                        }

                    }
                });

            }

            aDialog.show();

        } catch (Exception ex) {
            log(ERROR, ex);
        }
    }

    @Override
    public void onClick(View v) {
        // Plate and QR go through a confirmation dialog first. The cubicle button opens the list
        // directly. Print starts the ticket immediately.
        switch (v.getId()) {
            case R.id.btnIdentificacion:
                mostrarMensajeConfirmarCheckOut(R.id.btnIdentificacion);
                break;
            case R.id.btnScanQR:
                mostrarMensajeConfirmarCheckOut(R.id.btnScanQR);
                break;
            case R.id.btnBuscarCubiculo:
                checkOutConfirmadoBy(R.id.btnBuscarCubiculo);
                break;
            case R.id.btnImprimir:
                imprimirTicket();
                break;
        }

    }

    /**
     * Asks for confirmation before the plate or QR path. Accept closes the dialog and passes the
     * same button id on to checkOutConfirmadoBy; Cancel only closes it.
     */
    private void mostrarMensajeConfirmarCheckOut(final int boton) {
        try {

            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.view_dialog_confirmar_checkout, null);
            builder.setView(dialoglayout);
            final AlertDialog aDialog = builder.create();
            Button btnCancelar = dialoglayout.findViewById(R.id.btnCancelar);
            if (btnCancelar != null) {
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (aDialog != null) {
                                aDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            log(ERROR, ex);
                        }

                    }
                });
            }
            Button btnAceptar = dialoglayout.findViewById(R.id.btnAceptar);
            if (btnAceptar != null) {
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (aDialog != null) {
                                aDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            log(ERROR, ex);
                        }
                        checkOutConfirmadoBy(boton);
                    }
                });

            }

            aDialog.setCancelable(false);

            aDialog.show();
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }

    /**
     * Turns a button id into the matching input step. Plate opens the entry dialog. The cubicle
     * and QR paths start activities whose results arrive in onActivityResult under
     * REQUEST_CUBICULO or REQUEST_QR.
     */
    private void checkOutConfirmadoBy(int boton){
        switch (boton) {
            case R.id.btnIdentificacion:
                mostrarDialogoBuscar(R.id.btnIdentificacion);
                break;
            case R.id.btnBuscarCubiculo:
                Intent intentCubiculos = new Intent(mContext, ListaCubiculoActivity.class);
                // The extra key is sent exactly as spelled here; the list activity must read the
                // same key.
                intentCubiculos.putExtra("habiliarOnClic", true);
                startActivityForResult(intentCubiculos, REQUEST_CUBICULO);
                break;
            case R.id.btnScanQR:
                Intent i = new Intent(mContext, LeerQRActivity.class);
                startActivityForResult(i, REQUEST_QR);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Any result other than OK or CANCELED is ignored silently. A null Intent on an OK
            // result makes getExtras throw, and the catch below then logs it.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (requestCode == REQUEST_CUBICULO) {
                    if (bundle == null) {
                        Snackbar.make(layoutPadre, getText(R.string.str_error_tomando_cubiculo), Snackbar.LENGTH_LONG).show();
                    } else {
                        CubiculoBean cubiculo = bundle.getParcelable(CubiculoBean.TAG);
                        if (cubiculo != null) {
                            // A chosen cubicle is checked out through its QR message, using the
                            // same server call as a scanned code, so no plate is sent.
                            checkOutToServerByQR(cubiculo.getMensajeQr());
                        } else {
                            Snackbar.make(layoutPadre, getText(R.string.str_error_tomando_cubiculo), Snackbar.LENGTH_LONG).show();
                        }
                    }

                } else if (requestCode == REQUEST_QR) {
                    if (bundle == null) {
                        Snackbar.make(layoutPadre, getText(R.string.str_error_capturando_imagen), Snackbar.LENGTH_LONG).show();
                    } else {
                        String codigoQr = bundle.getString(CODIGO_QR);
                        // A null or empty code counts as a failed capture and shows the QR error
                        // instead of calling the server.
                        if (codigoQr != null && !codigoQr.isEmpty()) {
                            checkOutToServerByQR(codigoQr);
                        } else {
                            Snackbar.make(layoutPadre, getText(R.string.str_error_capturando_qr), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                Snackbar.make(layoutPadre, getText(R.string.str_captura_salida_vehiculo_cancelada), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Este método solicita la confirmación del usuario para que se ejecuta la salida del vehículo según el
     * cubículo seleccionado por el usuario.
     * @param cubiculoBean Objeto cubiculo que será usado para la salida del vehículo.
     */
    private void solicitarConfirmacionParaEjecutarCheckOutByCubiculo(final CubiculoBean cubiculoBean) {
        try{
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.view_dialog_confirmar_checkout, null);
            builder.setView(dialoglayout);
            final AlertDialog aDialog = builder.create();

            TextView txtMensaje=dialoglayout.findViewById(R.id.txtMensaje);
            txtMensaje.setText("¿Desea continuar con la salida del vehículo "+cubiculoBean.getIdentificacion()+"?");

            Button btnCancelar = dialoglayout.findViewById(R.id.btnCancelar);
            if (btnCancelar != null) {
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            if(aDialog!=null){
                                aDialog.dismiss();
                            }
                        }catch (Exception ex){
                            log(ERROR, ex);
                        }

                    }
                });
            }
            Button btnAceptar=dialoglayout.findViewById(R.id.btnAceptar);
            if (btnAceptar != null) {
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            if(aDialog!=null){
                                aDialog.dismiss();
                            }
                        }catch (Exception ex){
                            log(ERROR, ex);
                        }
                        checkOutToServerByQR(cubiculoBean.getMensajeQr());
                    }
                });

            }

            aDialog.setCancelable(false);
            aDialog.show();
        }catch (Exception ex){
            Utils.log(TAG, ex);
        }


    }

    /**
     * Envía la salida del vehículo al servidor según su placa.
     * @param placaUsuario Placa del vehículo.
     */
    private void checkOutToServerByPlaca(String placaUsuario) {
        // Sends the plate with a null QR, so the server call receives exactly one identifier.
        checkOutToServer(placaUsuario, null);
    }

    /**
     * Envía la salida del vehículo al servidor según el código QR.
     * @param codigoQR Contenido del código QR.
     */
    private void checkOutToServerByQR(String codigoQR) {
        // Sends the QR text with a null plate, the mirror image of checkOutToServerByPlaca.
        checkOutToServer(null, codigoQR);
    }

    /**
     * Envía la salida del vehículo al servidor en segundo plano.
     * @param placaUsuario Placa del vehículo, o null.
     * @param codigoQR Contenido del código QR, o null.
     */
    private void checkOutToServer(String placaUsuario, String codigoQR) {
        // Each call builds a new task, because an AsyncTask instance can be executed only once.
        SetCheckOutToServer setCheckOutToServer = new SetCheckOutToServer(placaUsuario, codigoQR);
        // THREAD_POOL_EXECUTOR lets this request run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        setCheckOutToServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows a non-cancelable progress dialog, makes the network call on a background thread with
     * the logged-in user's id, and then applies the reply to the screen on the UI thread.
     */
    private class SetCheckOutToServer extends AsyncTask<Void, Void, RespuestaCheckOutBean> {

        private String placa;
        private String urlQr;
        private ProgressDialog pDialog;

        public SetCheckOutToServer(String placa, String urlQr) {
            this.placa = placa;
            this.urlQr = urlQr;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected RespuestaCheckOutBean doInBackground(Void... params) {
            // A null return is treated in onPostExecute as a server error. A non-null return is
            // judged by isSuccess.
            return NetworkUtilities.checkOutToServer(mUsuarioBean.getId(), placa, urlQr);
        }

        @Override
        protected void onPostExecute(final RespuestaCheckOutBean respuesta) {
            super.onPostExecute(respuesta);

            // The reply is stored before it is checked, so a failed reply also replaces the
            // previous one. A later print then shows that failure's message instead of reprinting
            // the last good ticket.
            respuestaCheckOutBean = respuesta;

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (respuesta != null) {
                // On success the fields are filled from the reply and colored, printing is armed,
                // and the auto-print countdown starts.
                if (respuesta.isSuccess()) {
                    txtValorSubtotal.setText(respuesta.getSubtotal());
                    txtDescuento.setText(respuesta.getDescuento());
                    txtValorPagar.setText(respuesta.getTotalPagar());
                    txtTiempo.setText(respuesta.getTiempoEstadia());
                    txtEntrada.setText(respuesta.getHoraEntrada());
                    txtSalida.setText(respuesta.getHoraSalida());
                    txtValorPagar.setTextColor(getResources().getColor(R.color.md_green_800));
                    txtTiempo.setTextColor(getResources().getColor(R.color.md_blue_800));
                    activarBotonImprimir();
                    crearTimerImprimir();
                } else {

                    // A reply that is not successful shows the server's own message, greys the
                    // figures and withdraws print readiness.
                    Snackbar.make(layoutPadre, respuesta.getMensaje(), Snackbar.LENGTH_LONG).show();
                    txtValorPagar.setTextColor(getResources().getColor(R.color.gris));
                    txtTiempo.setTextColor(getResources().getColor(R.color.gris));
                    desactivarBotonImprimir();
                }
            } else {
                // No reply at all shows the generic server-error text and leaves the form unready
                // to print.
                Snackbar.make(layoutPadre, getText(R.string.str_error_500), Snackbar.LENGTH_LONG).show();
                txtValorPagar.setTextColor(getResources().getColor(R.color.gris));
                txtTiempo.setTextColor(getResources().getColor(R.color.gris));
                desactivarBotonImprimir();
            }

        }
    }

    @Override
    protected void iconBuscandoImpresora() {
        // The menu item may not exist yet if the menu has not been built, so the icon is set only
        // when it does. invalidateOptionsMenu then redraws the action bar.
        if(btnEstadoImpresora!=null){
            btnEstadoImpresora.setIcon(R.drawable.ic_impresora_est_buscar);
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void iconImpresoraConectada() {
        if(btnEstadoImpresora!=null){
            btnEstadoImpresora.setIcon(R.drawable.ic_impresora_est_on);
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void iconImpresoraNoConectada() {
        if(btnEstadoImpresora!=null){
            btnEstadoImpresora.setIcon(R.drawable.ic_impresora_est_off);
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void updatePrintButtonState(){
        // Both flags must be true. For example, with a successful reply but no printer connected,
        // the button stays disabled until the connection flag turns true and this method runs
        // again.
        btnImprimir.setEnabled(IMPRESORA_CONECTADA && PREPARADO_PARA_IMPRIMIR);
    }

    private void crearTimerImprimir(){
        // total 3 segundos, tiempo de decremento 1 segundo; imprimirTicket lo cancela
        timerImprimir = new CountDownTimer(3000, 1000) {

            // Each one-second tick is ignored; only the end of the three seconds matters.
            public void onTick(long millisUntilFinished) {


            }

            public void onFinish() {
                // Runs on the UI thread after 3000 ms. It takes the same path as a press of the
                // print button.
                imprimirTicket();
            }
        }.start();
    }

    /**
     * Este método imprime el ticket de salida en la impresora conectada.
     */
    private void imprimirTicket(){
        // A ticket printed by hand takes the place of the pending automatic one.
        if (timerImprimir != null) timerImprimir.cancel();
        // With no reply yet, the generic error is shown. With a failed reply, the server's message
        // is shown, and nothing is printed in either case.
        if(respuestaCheckOutBean!=null){
            if(respuestaCheckOutBean.isSuccess()) {
                // The button is disabled at once to block repeated taps while the ticket prints.
                btnImprimir.setEnabled(false);
                Handler handlerEnableButtonPrint = new Handler();
                // The Thread object is used only as a Runnable and is never started. The Handler
                // runs it on the UI thread after 2200 ms (2500 − 300), and it works the button
                // state out again from both flags instead of simply enabling it.
                handlerEnableButtonPrint.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        updatePrintButtonState();
                    }
                }, 2500 - 300);
                // Printer calls run on a new thread so that sending the ticket does not block the
                // UI thread. Any exception is logged and ends only this ticket.
                final Thread t = new Thread() {
                    // This ticket's response, read now: a new checkout replaces the activity's field.
                    private final RespuestaCheckOutBean respuestaCheckOutBean = SalidaParqueoActivity.this.respuestaCheckOutBean;

                    public void run() {
                        try {

                            bixolonPrinterApi.setSingleByteFont(16);
                            // Obtenemos los datos para imprimir el ticket.
                            tarifaLabel=respuestaCheckOutBean.getTarifaLabel();
                            iva=respuestaCheckOutBean.getIva();
                            ivaPagar=respuestaCheckOutBean.getIvaPagar();
                            tarifaPrecio=respuestaCheckOutBean.getTarifaPrecio();

                            // A null or empty footer from the server falls back to the fixed text.
                            // A newline is added so the next print starts on its own line.
                            footerTitulo = (respuestaCheckOutBean.getFooterTitulo() != null && !respuestaCheckOutBean.getFooterTitulo().isEmpty() ? respuestaCheckOutBean.getFooterTitulo() : "!GRACIAS POR SU VISITA¡") + "\n";
                            footerContenido = (respuestaCheckOutBean.getFooterContenido() != null && !respuestaCheckOutBean.getFooterContenido().isEmpty() ? respuestaCheckOutBean.getFooterContenido() : "FUE UN PLACER ATENDERTE HASTA PRONTO") + "\n";

                            String linea = "------------------------------------------";
                            // Cuts the rule to the ticket's width. The literal must keep at least
                            // that many characters, or substring throws.
                            linea = linea.substring(0, ANCHO_TICKET);

                            bixolonPrinterApi.lineFeed(1, false);
                            // Layout order: parking name, a rule, the label/value rows, two blank
                            // lines, another rule, then the footer. Each value ends in a newline
                            // to close its row.
                            printText( respuestaCheckOutBean.getNombreParqueadero()+"\n", 0, 16);
                            printText(linea + "\n", 1, 19);

                            printTextTwoColumns("RECIBO:", 0, respuestaCheckOutBean.getRecibo()+"\n", 16);
                            printTextTwoColumns("PLACA:", 0, respuestaCheckOutBean.getPlaca()+"\n", 16);
                            // The attendant name comes from the logged-in user, not from the
                            // server reply.
                            printTextTwoColumns("ATIENDE:", 0, mUsuarioBean.getNombres()+"\n", 16);
                            printTextTwoColumns("ENTRADA:", 0, respuestaCheckOutBean.getHoraEntrada()+"\n", 16);
                            printTextTwoColumns("SALIDA:", 0, respuestaCheckOutBean.getHoraSalida()+"\n", 16);
                            printTextTwoColumns("TIEMPO DE PARQUEO:", 0, respuestaCheckOutBean.getTiempoEstadia()+"\n", 16);
                            printTextTwoColumns(tarifaLabel, 0, tarifaPrecio+"\n", 16);
                            printTextTwoColumns("SUBTOTAL:", 0, respuestaCheckOutBean.getSubtotal()+"\n", 16);

                            printTextTwoColumns("DESCUENTO:", 0, respuestaCheckOutBean.getDescuento()+"\n", 16);
                            printTextTwoColumns("IVA:", 0, ivaPagar+"\n", 16);
                            printTextTwoColumns("VALOR A PAGAR:", 0, respuestaCheckOutBean.getTotalPagar()+"\n", 16);
                            printText("\n", 0, 24);
                            printText("\n", 0, 24);
                            printText(linea + "\n", 1, 19);
                            printText(footerTitulo, 1, 16);
                            printText(footerContenido, 1, 3);

                            // The trailing line feeds advance the paper past the footer.
                            bixolonPrinterApi.lineFeed(2, false);


                        } catch (Exception e) {
                            Log.e("ERROR", "Printing", e);
                        }
                    }
                };
                t.start();
            }else{
                // This branch is reached when the stored reply reports failure, for example a
                // print right after an unsuccessful checkout.
                Snackbar.make(layoutPadre,respuestaCheckOutBean.getMensaje(),Snackbar.LENGTH_LONG).show();
            }
        }else{
            Snackbar.make(layoutPadre,getText(R.string.str_error_500),Snackbar.LENGTH_LONG).show();
        }
    }
}
