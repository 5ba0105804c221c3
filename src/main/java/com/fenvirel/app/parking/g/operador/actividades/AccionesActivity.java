/*
 * Lets the operator start a shift, end it or request transit, and refreshes the shift status
 * labels afterwards. onClick routes each button. Starting a shift first opens a dialog asking for
 * an integer starting balance, and only a valid number launches SetAccionToServer with that value
 * as its second parameter. The background task calls NetworkUtilities. On a successful start or
 * finish it stores the returned cash-control id in the DAO and in the inherited user bean, and
 * updates the shift flag and date in preferences. onPostExecute then shows and speaks the server
 * message, or shows a generic error when no response came back.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.modelo.RespuestaJornadaBean;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.operador.utils.Utils;

import java.util.Date;

public class AccionesActivity  extends BaseActionBarActivity implements View.OnClickListener{

    /**
     * Action codes passed as the first AsyncTask parameter and matched in doInBackground's switch,
     * so they must stay distinct.
     */
    private final int INICIAR_JORNADA=1;
    private final int FINALIZAR_JORNADA=2;
    private final int TRANSITO=3;

    /**
     * Kept as a field so the button listeners inside the starting-balance dialog can dismiss it.
     */
    private android.support.v7.app.AlertDialog aDialog;
    private LinearLayout layoutPadre;
    private Button btnIniciarTurno;
    private Button btnFinalizarTurno;
    private Button btnTransito;
    private TextView txtInTurno;
    private TextView txtFechaTurno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acciones);

        layoutPadre=findViewById(R.id.layoutPadreAcciones);

        btnIniciarTurno =findViewById(R.id.btnIniciarTurno);
        btnFinalizarTurno=findViewById(R.id.btnFinalizarTurno);
        btnTransito=findViewById(R.id.btnTransito);

        txtInTurno=findViewById(R.id.txtInTurno);
        txtFechaTurno=findViewById(R.id.txtFechaTurno);

        btnIniciarTurno.setOnClickListener(this);
        btnFinalizarTurno.setOnClickListener(this);
        btnTransito.setOnClickListener(this);

        // Initial labels come from preferences; onPostExecute rewrites these same views after the
        // task has updated those preferences.
        txtInTurno.setText(myPreferencia.inTurno()?"EN TURNO":"FUERA DE TURNO");
        txtFechaTurno.setText(myPreferencia.getFechaTurno());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnIniciarTurno:
                // Refuses a second start while the preference flag says a shift is already open.
                if (myPreferencia.inTurno()){
                    Snackbar.make(layoutPadre,getText(R.string.str_in_turno),Snackbar.LENGTH_LONG).show();
                }else {
                    mostrarSolicitudSaldoInicial();
                }
                break;

            case R.id.btnFinalizarTurno:
                // Ending a shift and requesting transit need no input, so they go straight to the
                // task with only the action code.
                new SetAccionToServer().execute(FINALIZAR_JORNADA);
                break;

            case R.id.btnTransito:
                new SetAccionToServer().execute(TRANSITO);
                break;
        }
    }


    private void mostrarSolicitudSaldoInicial(){
        try {
            final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
            View view = getLayoutInflater().inflate(R.layout.view_dialog_solicitar_saldo_inicial, null);
            builder.setView(view);
            aDialog = builder.create();
            aDialog.setTitle(getText(R.string.str_saldo_inicial));
            // Not cancelable, so only the Cancel or Accept buttons close it.
            aDialog.setCancelable(false);

            final EditText txtSaldoInicial = view.findViewById(R.id.txtSaldoInicial);
            // Puts the cursor after any prefilled text.
            txtSaldoInicial.setSelection(txtSaldoInicial.getText().length());

            Button btnCancelar = view.findViewById(R.id.btnCancelar);
            if (btnCancelar != null) btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (aDialog != null) aDialog.dismiss();
                    } catch (Exception e) {
                        log(ERROR, e);
                    }
                }
            });

            Button btnAceptar = view.findViewById(R.id.btnAceptar);
            if (btnAceptar != null) btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String saldoIncial = txtSaldoInicial.getText().toString().trim();
                        // trim never returns null, so only the empty check can fire; an empty
                        // field shows the required error and leaves the dialog open.
                        if (saldoIncial == null || saldoIncial.isEmpty())
                            txtSaldoInicial.setError(getString(R.string.error_field_required));
                        else {

                            try {
                                // Input such as "12.5" or "abc" throws and shows the number error
                                // without closing the dialog; "500" closes it and runs the task
                                // with params {1, 500}.
                                int saldo_inicial = Integer.parseInt(saldoIncial);
                                aDialog.dismiss();
                                new SetAccionToServer().execute(INICIAR_JORNADA, saldo_inicial);
                            } catch (NumberFormatException nfe) {
                                txtSaldoInicial.setError(getString(R.string.error_field_required_number));
                            }

                        }
                    } catch (Exception e) {
                        log(ERROR, e);
                    }
                }
            });
            aDialog.show();
        }catch (Exception e){
            log(ERROR,e);
        }

    }


    /**
     * Runs one shift action per execute call: params[0] selects the action and, for a start,
     * params[1] holds the starting balance.
     */
    private class SetAccionToServer extends AsyncTask<Integer,Void,RespuestaJornadaBean> {
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            pDialog=new ProgressDialog(mContext);
            // Blocking progress dialog that stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected RespuestaJornadaBean doInBackground(Integer... params) {
            RespuestaJornadaBean respuesta=null;
            switch (params[0]){
                case INICIAR_JORNADA:
                    // Reads params[1], so the start action must be executed with two values, as
                    // the Accept handler does.
                    int saldo_inicial= params[1];
                    respuesta=NetworkUtilities.iniciarJorgandaInServer(mUsuarioBean.getId(),saldo_inicial);
                    // Local state changes only on a non-null successful response; otherwise the
                    // response, possibly null, is simply returned for onPostExecute.
                    if (respuesta!=null && respuesta.isSuccess()){
                        mUsuarioDao.actualizarCajaControlIdByUsuarioId(mUsuarioBean.getId(),respuesta.getControlCajaId());
                        mUsuarioBean.setControlCajaId(respuesta.getControlCajaId());
                        myPreferencia.setEstadoTurno(true);
                        // The shift date is stamped with the device clock when the server
                        // confirms.
                        myPreferencia.setFechaTurno(Utils.dateToString(new Date()));
                    }
                    break;

                case FINALIZAR_JORNADA:
                    respuesta=NetworkUtilities.finalizarJorgandaInServer(mUsuarioBean.getId(),mUsuarioBean.getControlCajaId());
                    if (respuesta!=null && respuesta.isSuccess()) {
                        // The control id returned on finish replaces the stored one in both the
                        // database and the in-memory bean.
                        mUsuarioDao.actualizarCajaControlIdByUsuarioId(mUsuarioBean.getId(), respuesta.getControlCajaId());
                        mUsuarioBean.setControlCajaId(respuesta.getControlCajaId());
                        myPreferencia.setEstadoTurno(false);
                    }
                    break;

                case TRANSITO:
                    // Transit changes no local state; only its message is shown.
                    respuesta=NetworkUtilities.solicitarTransito(mUsuarioBean);
                    break;
            }
            return respuesta;
        }

        @Override
        protected void onPostExecute(RespuestaJornadaBean respuestaJornadaBean) {
            super.onPostExecute(respuestaJornadaBean);
            if (pDialog!=null && pDialog.isShowing())pDialog.dismiss();

            // A null result means no usable server response and is reported with the generic error
            // string.
            if (respuestaJornadaBean!=null) {
                Snackbar.make(layoutPadre,respuestaJornadaBean.getMensaje(), Snackbar.LENGTH_LONG).show();
                leerTexto(respuestaJornadaBean.getMensaje());
            }else Snackbar.make(layoutPadre, getText(R.string.str_error_500), Snackbar.LENGTH_LONG).show();

            // Refreshed whatever the outcome, so the labels mirror the preferences after any
            // successful change.
            txtInTurno.setText(myPreferencia.inTurno()?"EN TURNO":"FUERA DE TURNO");
            txtFechaTurno.setText(myPreferencia.getFechaTurno());
        }
    }

}
