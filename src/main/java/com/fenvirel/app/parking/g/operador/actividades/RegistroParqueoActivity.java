/*
 * Registers a vehicle's entry into a parking lot and prints its entry ticket. Choosing a vehicle
 * type asks the server for free spaces and the rate, which fill the spinner and enable check-in.
 * The operator types a plate or identification and may take a photo through a camera activity.
 * Check-in validates the form and sends it, with the photo as Base64, to the server. On success
 * the form locks and a ticket is printed on a background thread. The response fields below are
 * shared by the tasks, the spinner callback and the printing code, and activarFormulario resets
 * all of them for the next vehicle.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.framework.adapter.CubiculoSpinnerAdapter;
import com.fenvirel.app.parking.g.operador.modelo.CubiculoBean;
import com.fenvirel.app.parking.g.operador.modelo.RespuestaCheckInBean;
import com.fenvirel.app.parking.g.operador.modelo.RespuestaCubiculoDisponibleBean;
import com.fenvirel.app.parking.g.operador.modelo.TipoVehiculo;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.operador.utils.FotoOpciones;
import com.fenvirel.app.parking.g.operador.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RegistroParqueoActivity extends BaseImpresoraActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, View.OnKeyListener, AdapterView.OnItemSelectedListener {
    /**
     * Result codes that the camera activity can return besides RESULT_OK and RESULT_CANCELED;
     * onActivityResult shows a specific message for each.
     */
    public static final int CAMARA_EN_USO = 5;
    public static final int AUTOFOCUS_NO_SOPORTADO = 6;
    /**
     * Request code for the camera activity, matched again in onActivityResult.
     */
    public static final int TOMAR_FOTO = 12;

    private Button btnCheckIn;
    private Button btnImprimir;
    private FloatingActionButton btnTomarFoto;
    private TextInputLayout layoutPlaca;
    private RadioGroup rbtnGrupo;
    private Spinner spCubiculo;
    private EditText txtPlaca;
    private TextView lblTarifa;
    private TextView txtTarifa;
    private TextView txtFechaEntrada;
    private ImageView imgFoto;
    private FrameLayout layoutFoto;

    /**
     * Space picked in the spinner, taken from the list in the last availability response; check-in
     * is refused while it is null.
     */
    private CubiculoBean cubiculoBeanSeleccionado;
    /**
     * Last availability response, stored even when null or unsuccessful; the spinner callback and
     * ticket printing read it.
     */
    private RespuestaCubiculoDisponibleBean cubiculoDisponibleBean;
    private RelativeLayout layoutPadre;
    /**
     * Last check-in response; a ticket can only be printed when it is non-null and successful.
     */
    private RespuestaCheckInBean respuestaCheckInBean;
    private String urlImagen;
    /**
     * Photo scaled to the preview frame; when the preference requires a photo, check-in is blocked
     * while this is null.
     */
    private Bitmap bmpFoto;
    /**
     * Base64 JPEG of the photo, computed once before check-in and reused until the form is reset;
     * empty string when there is no usable bitmap.
     */
    private String imagenBase64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_parqueo);

        configurarActionBarHomeButtonEnable();

        layoutPadre = findViewById(R.id.layoutPadre);

        rbtnGrupo = findViewById(R.id.rbtnGrupo);
        rbtnGrupo.setOnCheckedChangeListener(this);

        layoutPlaca = findViewById(R.id.layoutPlaca);
        txtPlaca = findViewById(R.id.txtPlaca);

        // The new filters are put in front of the ones already on the field, so any filters it
        // already has still apply after these two.
        List<InputFilter> filtros = new ArrayList<InputFilter>(Arrays.asList(txtPlaca.getFilters()));
        filtros.add(0, new AlphaNumericInputFilter());
        filtros.add(1, new InputFilter.AllCaps());
        txtPlaca.setFilters(filtros.toArray(new InputFilter[filtros.size()]));

        // The keyboard's action key (no key event) or Enter on the identification field hides the
        // keyboard and moves focus to the photo button. Returning false keeps the default handling.
        // onKey does the same for hardware key events.
        txtPlaca.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                try {
                    if (event == null || (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                        ocultarTeclado();
                        txtPlaca.clearFocus();
                        btnTomarFoto.requestFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        txtPlaca.setOnKeyListener(this);

        spCubiculo = findViewById(R.id.spCubiculo);
        spCubiculo.setOnItemSelectedListener(this);
        // The spinner shows a placeholder list from resources until a vehicle type loads the real
        // spaces.
        setDatosDefaultToCubiculo();

        lblTarifa = findViewById(R.id.lblTarifa);
        txtTarifa = findViewById(R.id.txtTarifa);
        txtFechaEntrada = findViewById(R.id.txtFechaEntrada);

        btnCheckIn = findViewById(R.id.btnCheckIn);
        // Check-in stays disabled until an availability request succeeds.
        btnCheckIn.setEnabled(Boolean.FALSE);
        btnCheckIn.setOnClickListener(this);

        btnImprimir = findViewById(R.id.btnImprimir);
        // Printing stays disabled until a successful check-in and a connected printer both set it
        // through updatePrintButtonState.
        btnImprimir.setEnabled(Boolean.FALSE);
        btnImprimir.setOnClickListener(this);

        btnTomarFoto = findViewById(R.id.btnTomarFoto);
        btnTomarFoto.setOnClickListener(this);

        layoutFoto = findViewById(R.id.layoutFoto);
        imgFoto = findViewById(R.id.imgFoto);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_check_in, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void setDatosDefaultToCubiculo() {
        //Creación de un ArrayAdapter usando un recurso de strings y un layout por defecto para el spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.lista_cubiculo, android.R.layout.simple_list_item_1);
        //Se aplica el adaptador al spinner
        spCubiculo.setAdapter(adapter);
    }

    /**
     * The adapter is built from the same list that onItemSelected indexes, so spinner positions
     * match list indices.
     */
    private void setDatosToCubiculo(ArrayList<CubiculoBean> listaCubiculos) {
        CubiculoSpinnerAdapter dataAdapter = new CubiculoSpinnerAdapter(mContext, listaCubiculos);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spCubiculo.setAdapter(dataAdapter);
    }

    @Override
    protected void activarFormulario() {
        cubiculoBeanSeleccionado = null;
        cubiculoDisponibleBean = null;
        respuestaCheckInBean = null;
        urlImagen = null;
        bmpFoto = null;
        imagenBase64 = null;
        txtFechaEntrada.setText(null);
        txtPlaca.setText(null);
        txtPlaca.setEnabled(Boolean.TRUE);
        spCubiculo.setEnabled(Boolean.TRUE);
        imgFoto.setImageBitmap(null);
        imgFoto.invalidate();
        rbtnGrupo.clearCheck();
        enableTipoVehiculo();
        limpiarCubiculoTarifa();
        mostrarView(btnTomarFoto);
        desactivarBotonCheckIn();
        desactivarBotonImprimir();
    }

    @Override
    protected void activarFormularioPostCheckIn() {
        if (!btnImprimir.isEnabled()) {
            activarFormulario();
        }
    }

    @Override
    protected void desactivarFormulario() {
        txtPlaca.setEnabled(Boolean.FALSE);
        spCubiculo.setEnabled(Boolean.FALSE);
        disableTipoVehiculo();
        ocultarView(btnTomarFoto);
    }

    private void disableTipoVehiculo() {
        // Each child is cast to RadioButton, so the group must hold only radio buttons.
        for (int i = 0; i < rbtnGrupo.getChildCount(); ++i) {
            ((RadioButton) rbtnGrupo.getChildAt(i)).setEnabled(Boolean.FALSE);
        }
    }

    private void enableTipoVehiculo() {
        for (int i = 0; i < rbtnGrupo.getChildCount(); ++i) {
            ((RadioButton) rbtnGrupo.getChildAt(i)).setEnabled(Boolean.TRUE);
        }
    }

    private void activarBotonCheckIn() {
        btnCheckIn.setEnabled(Boolean.TRUE);
    }

    private void desactivarBotonCheckIn() {
        btnCheckIn.setEnabled(Boolean.FALSE);
    }

    private void activarBotonImprimir() {
        // The flag lives in the base class; the button is enabled only when this flag and the
        // printer connection are both true.
        PREPARADO_PARA_IMPRIMIR = Boolean.TRUE;
        updatePrintButtonState();
    }

    private void desactivarBotonImprimir() {
        PREPARADO_PARA_IMPRIMIR = Boolean.FALSE;
        updatePrintButtonState();
    }

    private void limpiarCubiculoTarifa() {
        // Does not clear cubiculoBeanSeleccionado; only the spinner contents and the rate labels
        // are reset.
        setDatosDefaultToCubiculo();
        lblTarifa.setText(getText(R.string.str_tarifa));
        txtTarifa.setText(null);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        RadioButton rb = findViewById(checkedId);
        // Each newly checked type starts a fresh availability request for that type. The bicycle
        // type asks for an identification, and the others ask for a plate.
        switch (checkedId) {
            case R.id.rbtnTipoVehiculo1:
                if (rb.isChecked()) {
                    layoutPlaca.setHint(getString(R.string.identificacion));
                    new GetCubiculoDisponibleFromServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TipoVehiculo.BICICLETA);
                }
                break;
            case R.id.rbtnTipoVehiculo2:
                if (rb.isChecked()) {
                    layoutPlaca.setHint(getString(R.string.placa));
                    new GetCubiculoDisponibleFromServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TipoVehiculo.MOTO);
                }
                break;
            case R.id.rbtnTipoVehiculo3:
                if (rb.isChecked()) {
                    layoutPlaca.setHint(getString(R.string.placa));
                    new GetCubiculoDisponibleFromServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TipoVehiculo.CARRO);
                }
                break;

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCheckIn:
                ocultarTeclado();

                // The checked radio button maps to the vehicle type id; with none checked, a
                // message is shown and check-in stops.
                int tipoVehiculoId = 0;
                switch (rbtnGrupo.getCheckedRadioButtonId()) {

                    case R.id.rbtnTipoVehiculo1:
                        tipoVehiculoId = TipoVehiculo.BICICLETA;
                        break;
                    case R.id.rbtnTipoVehiculo2:
                        tipoVehiculoId = TipoVehiculo.MOTO;
                        break;
                    case R.id.rbtnTipoVehiculo3:
                        tipoVehiculoId = TipoVehiculo.CARRO;
                        break;
                    default:
                        Snackbar.make(layoutPadre, getText(R.string.str_error_tipo_vehiculo), Snackbar.LENGTH_LONG).show();
                        return;

                }

                // Checks run in a fixed order: type, non-empty identification, format for the
                // type, selected space, then photo if required. The first failure shows its
                // message and returns.
                String identificacion = txtPlaca.getText().toString().trim();
                if (TextUtils.isEmpty(identificacion)) {
                    txtPlaca.setError(getString(R.string.error_field_required));
                    return;
                }
                if (tipoVehiculoId == TipoVehiculo.BICICLETA || tipoVehiculoId == TipoVehiculo.MOTO || tipoVehiculoId == TipoVehiculo.CARRO) {
                    if (!Utils.validaIdentificcionByTipoVehiculo(tipoVehiculoId, identificacion)) {
                        // Starts from the generic message, which is then replaced by the message
                        // for the specific type.
                        String mensaje = (String) getText(R.string.str_error_placa_invalida_base);
                        switch (tipoVehiculoId) {
                            case TipoVehiculo.BICICLETA:
                                mensaje = (String) getText(R.string.str_error_placa_invalida_bicicleta);
                                break;
                            case TipoVehiculo.MOTO:
                                mensaje = (String) getText(R.string.str_error_placa_invalida_moto);
                                break;
                            case TipoVehiculo.CARRO:
                                mensaje = (String) getText(R.string.str_error_placa_invalida_carro);
                                break;
                        }
                        txtPlaca.setError(mensaje);
                        return;
                    }
                }

                if (cubiculoBeanSeleccionado == null) {
                    Snackbar.make(rbtnGrupo, getText(R.string.str_error_cubiculo), Snackbar.LENGTH_LONG).show();
                    return;
                }

                if (myPreferencia.isFotoRequerida() && (bmpFoto == null)) {
                    Snackbar.make(rbtnGrupo, getText(R.string.str_error_foto), Snackbar.LENGTH_LONG).show();
                    return;
                }

                // Must run before the task starts, because the background call reads the
                // imagenBase64 field rather than a parameter.
                getBase64FromFoto();

                // The identification and space id are fixed when the task is built; the vehicle
                // type goes in as the execute parameter.
                new SetCheckInToServer(identificacion, cubiculoBeanSeleccionado.getCubiculoId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tipoVehiculoId);

                break;
            case R.id.btnImprimir:
                imprimirTicket();
                break;
            case R.id.btnTomarFoto:
                Intent intentCamara = new Intent(mContext, CapturePhotoActivity.class);
                // The request code routes the camera's result back to onActivityResult.
                startActivityIfNeeded(intentCamara, TOMAR_FOTO);

                break;

        }

    }

    /**
     * Called automatically after a successful check-in and again from the print button. It checks
     * the identification, the availability response with its selected space, and the check-in
     * response, then copies their values into the base-class ticket fields and prints them.
     */
    private void imprimirTicket() {
        placa = txtPlaca.getText().toString().trim();
        if ((placa == null) || placa.isEmpty()) {
            Snackbar.make(layoutPadre, getText(R.string.str_error_placa), Snackbar.LENGTH_LONG).show();
            return;
        }
        // Requires a successful availability response and a selected space, because the ticket's
        // lot name, space and rate come from them.
        if (cubiculoDisponibleBean == null || !cubiculoDisponibleBean.isSuccess() || (cubiculoBeanSeleccionado == null)) {
            Snackbar.make(layoutPadre, getText(R.string.str_error_cubiculo_no_vacio), Snackbar.LENGTH_LONG).show();
            return;
        }
        cubiculo = cubiculoBeanSeleccionado.getCubiculoDescripcion();

        if ((respuestaCheckInBean == null) || !respuestaCheckInBean.isSuccess()) {
            Snackbar.make(layoutPadre, getText(R.string.str_error_checkin_requerido), Snackbar.LENGTH_LONG).show();
            return;
        }
        urlQr = respuestaCheckInBean.getMensajeQr();
        fecha = respuestaCheckInBean.getFechaInicial();

        nombreParqueadero = cubiculoDisponibleBean.getNombreParqueadero();
        tarifaLabel = cubiculoDisponibleBean.getTarifaLabel();
        tarifaPrecio = cubiculoDisponibleBean.getTarifaPrecio();
        // When the server sends an empty or null footer, built-in text is used; a newline is
        // always appended.
        footerTitulo = (respuestaCheckInBean.getFooterTitulo() != null && !respuestaCheckInBean.getFooterTitulo().isEmpty() ? respuestaCheckInBean.getFooterTitulo() : "!BIENVENIDO!") + "\n";
        footerContenido = (respuestaCheckInBean.getFooterContenido() != null && !respuestaCheckInBean.getFooterContenido().isEmpty() ? respuestaCheckInBean.getFooterContenido() : "NOS DA GUSTO QUE ESTES AQUI") + "\n";
        // Disabled at once so the ticket cannot be printed twice at the same time, then
        // re-evaluated after 2200 ms.
        btnImprimir.setEnabled(Boolean.FALSE);

        Handler handler = new Handler();
        // The Thread object is used only as a Runnable: the Handler runs it on the main thread
        // that created it, which is needed because it touches the button.
        handler.postDelayed(new Thread() {
            @Override
            public void run() {
                super.run();
                updatePrintButtonState();
            }
        }, 2200);

        // Printing runs on its own thread so the blocking printer calls do not freeze the UI. Any
        // failure, including a ticket width over 42, is only logged, and the user sees no error.
        new Thread() {
            @Override
            public void run() {
                try {
                    bixolonPrinterApi.setSingleByteFont(16);
                    String separador = "------------------------------------------";
                    // The 42-dash string is cut to the ticket's width.
                    separador = separador.substring(0, ANCHO_TICKET);
                    bixolonPrinterApi.lineFeed(1, false);
                    printText(nombreParqueadero + "\n", 0, 16);
                    printText(separador + "\n", 1, 19);
                    printTextTwoColumns("PLACA:", 0, placa + "\n", 16);
                    printTextTwoColumns("LUGAR:", 0, cubiculo + "\n", 16);
                    printTextTwoColumns("ATIENDE:", 0, mUsuarioBean.getNombres() + "\n", 16);
                    printTextTwoColumns("ENTRADA:", 0, fecha + "\n", 16);
                    printTextTwoColumns(tarifaLabel, 0, tarifaPrecio + "\n", 16);
                    printText(separador + "\n", 1, 19);
                    printText("Conserve y exija su recibo\n", 1, 16);
                    // The QR code encodes the text that the check-in response returned in
                    // getMensajeQr.
                    bixolonPrinterApi.printQrCode(urlQr, 1, 50, 5, false);
                    printText("Escanee el código y descargue la app para promociones y descuentos\n", 1, 3);
                    printText("Disponible en Google Play y Apple Store\n\n", 1, 3);
                    printText(separador + "\n", 1, 19);

                    printText(footerTitulo, 1, 16);
                    printText(footerContenido, 1, 3);
                    bixolonPrinterApi.lineFeed(2, false);
                } catch (Exception e) {
                    Log.e("ERROR", "Printing", e);
                }
            }
        }.start();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        try {
            if (view.getId() == R.id.txtPlaca && keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {

                ocultarTeclado();
                txtPlaca.clearFocus();
                btnTomarFoto.requestFocus();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void ocultarTeclado() {
        // Hides the keyboard using the identification field's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtPlaca.getWindowToken(), 0);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (cubiculoDisponibleBean != null) {
            if (cubiculoDisponibleBean.getListaCubiculos() != null) {
                cubiculoBeanSeleccionado = cubiculoDisponibleBean.getListaCubiculos().get(position);
            } else {
                Snackbar.make(layoutPadre, getText(R.string.str_error_spiner_cubiculo), Snackbar.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Encodes as JPEG at quality 90 only when no value is cached yet. With no usable bitmap it
     * stores an empty string. If encoding throws, the error is logged and the field keeps its
     * previous value.
     */
    private void getBase64FromFoto() {
        try {
            if (imagenBase64 == null || imagenBase64.isEmpty()) {
                if (bmpFoto != null && !bmpFoto.isRecycled()) {
                    imagenBase64 = Utils.encodeToBase64(bmpFoto, Bitmap.CompressFormat.JPEG, 90);
                } else {
                    imagenBase64 = "";
                }
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //grab our callback data back

            switch (requestCode) {
                case TOMAR_FOTO:
                    try {
                        Bundle extras = data.getExtras();
                        if (extras == null) {
                            Snackbar.make(layoutPadre, getText(R.string.str_error_capturando_imagen), Snackbar.LENGTH_LONG).show();
                            return;
                        }
                        urlImagen = extras.getString(CapturePhotoActivity.PHOTO_FILE_NAME);
                        FotoOpciones fotoOpciones = new FotoOpciones(urlImagen);
                        // Cleared first, so if loading throws, no earlier photo remains to satisfy
                        // the photo check or be encoded.
                        bmpFoto = null;
                        bmpFoto = fotoOpciones.getBmpRotate(layoutFoto.getWidth(), layoutFoto.getHeight());
                        if (bmpFoto != null && !bmpFoto.isRecycled()) {
                            imgFoto.setImageBitmap(bmpFoto);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;

            }
        } else {
            try {
                if (resultCode == RESULT_CANCELED) {
                    Snackbar.make(layoutPadre, getText(R.string.str_captura_imagen_cancelada), Snackbar.LENGTH_LONG).show();
                } else if (resultCode == CAMARA_EN_USO) {
                    Snackbar.make(layoutPadre, getText(R.string.str_camara_en_uso), Snackbar.LENGTH_LONG).show();
                } else if (resultCode == AUTOFOCUS_NO_SOPORTADO) {
                    Snackbar.make(layoutPadre, getText(R.string.str_camara_sin_autofocus), Snackbar.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

        }
    }


    /**
     * Uses INVISIBLE so the button keeps its layout space; the animation plays only when the view
     * was visible.
     */
    private void ocultarView(View v) {
        if (v == null) return;
        if (v.getVisibility() == View.VISIBLE) {
            v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.zoom_out));
            v.setVisibility(View.INVISIBLE);
        }
    }

    private void mostrarView(View v) {
        if (v == null) return;
        // Only a view that is INVISIBLE is animated back in; GONE views are left unchanged.
        if (v.getVisibility() == View.INVISIBLE) {
            v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.zoom_in));
            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void iconBuscandoImpresora() {
        // The menu item may not exist yet before the options menu is created, hence the null
        // check; invalidateOptionsMenu redraws it.
        if (btnEstadoImpresora != null) {
            btnEstadoImpresora.setIcon(R.drawable.ic_impresora_est_buscar);
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void iconImpresoraConectada() {
        if (btnEstadoImpresora != null) {
            btnEstadoImpresora.setIcon(R.drawable.ic_impresora_est_on);
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void iconImpresoraNoConectada() {
        if (btnEstadoImpresora != null) {
            btnEstadoImpresora.setIcon(R.drawable.ic_impresora_est_off);
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void updatePrintButtonState() {
        // Both conditions are required: a connected printer and a successful check-in waiting to
        // be printed.
        btnImprimir.setEnabled(IMPRESORA_CONECTADA && PREPARADO_PARA_IMPRIMIR);
    }

    /**
     * Fetches the free spaces and rate for one vehicle type. A modal progress dialog that cannot
     * be cancelled blocks the form until the reply arrives.
     */
    private class GetCubiculoDisponibleFromServer extends AsyncTask<Integer, Void, RespuestaCubiculoDisponibleBean> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mContext);
            // Showing progress dialog before sending http request
            pDialog.setCancelable(false);//No pueden cancelar el diálogo de Progreso
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected RespuestaCubiculoDisponibleBean doInBackground(Integer... params) {
            //SE REALIZA LA INVOCACIÓN AL SERVICIO WEB
            return NetworkUtilities.getCubiculoDisponibleFromServer(params[0], mUsuarioBean.getId(), "disponibles");
        }

        @Override
        protected void onPostExecute(RespuestaCubiculoDisponibleBean respuesta) {
            super.onPostExecute(respuesta);
            // Stored before the adapter is replaced, so the selection callback that follows
            // indexes the new list.
            cubiculoDisponibleBean = respuesta;

            // Dismiss the progress dialog after sending the request.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (respuesta != null) {

                // On success the spinner gets the real spaces, the rate is shown and check-in is
                // enabled. On a server error the message is shown and the form returns to its
                // placeholder state.
                if (respuesta.isSuccess()) {
                    setDatosToCubiculo(respuesta.getListaCubiculos());
                    lblTarifa.setText(respuesta.getTarifaLabel());
                    txtTarifa.setText(respuesta.getTarifaPrecio());
                    activarBotonCheckIn();
                } else {
                    Snackbar.make(layoutPadre, respuesta.getMensaje(), Snackbar.LENGTH_LONG).show();
                    desactivarBotonCheckIn();
                    limpiarCubiculoTarifa();
                }
            } else {
                // A null response is treated as a server error.
                Snackbar.make(layoutPadre, getText(R.string.str_error_500), Snackbar.LENGTH_LONG).show();
                desactivarBotonCheckIn();
                limpiarCubiculoTarifa();
            }
        }
    }

    /**
     * Sends the check-in with the vehicle type, parking lot id, user id, identification, space id
     * and the Base64 photo, which is read from the field at run time.
     */
    private class SetCheckInToServer extends AsyncTask<Integer, Void, RespuestaCheckInBean> {
        private ProgressDialog pDialog;
        private String placa;
        private long cubiculoId;


        /**
         * The values are captured at click time, so editing the form while the request runs does
         * not change what is sent.
         */
        public SetCheckInToServer(String placa, long cubiculoId) {
            this.placa = placa;
            this.cubiculoId = cubiculoId;
        }

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(mContext);
            // Showing progress dialog before sending http request
            pDialog.setCancelable(false);//No pueden cancelar el diálogo de Progreso
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected RespuestaCheckInBean doInBackground(Integer... params) {
            //SE REALIZA LA INVOCACIÓN AL SERVICIO WEB
            return NetworkUtilities.checkInToServer(params[0], mUsuarioBean.getParqueaderoId(), mUsuarioBean.getId(), placa, cubiculoId, imagenBase64);
        }

        @Override
        protected void onPostExecute(RespuestaCheckInBean respuesta) {
            super.onPostExecute(respuesta);

            respuestaCheckInBean = respuesta;
            // Dismiss the progress dialog after sending the request.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (respuesta != null) {

                // On success the form locks, the entry time is shown, check-in gives way to
                // printing and the ticket prints right away.
                if (respuesta.isSuccess()) {
                    desactivarFormulario();
                    txtFechaEntrada.setText(respuesta.getFechaInicial());
                    desactivarBotonCheckIn();
                    activarBotonImprimir();
                    //invocar el evento de impresión
                    imprimirTicket();
                } else {
                    Snackbar.make(layoutPadre, respuesta.getMensaje(), Snackbar.LENGTH_LONG).show();
                    // After a rejected check-in the form stays editable and the print readiness is
                    // cleared.
                    desactivarBotonImprimir();
                }
            } else {
                // After a null response the check-in button stays enabled, so the operator can
                // retry.
                Snackbar.make(layoutPadre, getText(R.string.str_error_500), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
