/*
 * Lists the parking cubicles the server reports as occupied for the signed-in user, reloading them
 * each time the screen starts. When opened with HABLITAR_ON_CLIC set to true, tapping a cubicle
 * opens a confirmation dialog, and accepting returns that CubiculoBean to the caller under
 * CubiculoBean.TAG with RESULT_OK and closes the screen. onStart creates a new
 * GetCubiculosFromServer and keeps it in tarea, and onStop cancels it and dismisses its dialog.
 * setDatos swaps in a new adapter for each load while keeping the list's scroll position.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.framework.adapter.CubiculoListaAdapter;
import com.fenvirel.app.parking.g.operador.framework.item.CubiculoCard;
import com.fenvirel.app.parking.g.operador.modelo.CubiculoBean;
import com.fenvirel.app.parking.g.operador.modelo.RespuestaCubiculoDisponibleBean;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.operador.utils.Utils;

import java.util.ArrayList;

public class ListaCubiculoActivity extends BaseActionBarActivity implements View.OnClickListener{

    private RecyclerView listaCubiculo;

    /**
     * False unless the launching intent sets the extra to true, so by default taps on cubicles do
     * nothing.
     */
    private boolean swOnClic = false;

    public static final String HABLITAR_ON_CLIC = "habiliarOnClic";
    private CubiculoListaAdapter cubiculoListaAdapter;
    private RelativeLayout layoutPadre;
    /**
     * Task from the last onStart; onStop reads this field to cancel that load.
     */
    private GetCubiculosFromServer tarea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_cubiculo);

        configurarActionBarHomeButtonEnable();

        layoutPadre = findViewById(R.id.layoutPadre);

        listaCubiculo = findViewById(R.id.listaCubiculo) ;
        listaCubiculo.setLayoutManager(new LinearLayoutManager(this));
        listaCubiculo.setItemAnimator(new DefaultItemAnimator());

        if (getIntent() != null)
        {
            Bundle bundle= getIntent().getExtras();
            if (bundle != null )
            {
                // getBoolean returns false when the key is absent, which keeps selection disabled.
                swOnClic = bundle.getBoolean(HABLITAR_ON_CLIC);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Running the load from onStart rather than onCreate refreshes the list each time the
        // screen comes back into view.
        getCubiculosFronServer();
    }

    @Override
    protected void onStop() {
        // The load starts again in onStart: the one still running is dropped with its dialog, so
        // neither outlives the screen.
        tarea.cancel(true);
        tarea.pDialog.dismiss();
        super.onStop();
    }

    private void getCubiculosFronServer()
    {
        tarea = new GetCubiculosFromServer();
        tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class GetCubiculosFromServer extends AsyncTask<Void , Void, RespuestaCubiculoDisponibleBean>
    {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute or
            // onStop dismisses it.
            pDialog = new ProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected RespuestaCubiculoDisponibleBean doInBackground(Void... params)
        {
            // Asks the server for this user's cubicles with the "ocupados" filter; a null result
            // means the call failed.
            return NetworkUtilities.getCubiculoDisponibleFromServer(-1L, mUsuarioBean.getId() , "ocupados");
        }

        @Override
        protected void onPostExecute(RespuestaCubiculoDisponibleBean respuesta) {
            super.onPostExecute(respuesta);
            if(pDialog != null && pDialog.isShowing())
            {
                pDialog.dismiss();
            }

            // On a null response the list keeps what it showed before, and only a toast reports
            // the error.
            if (respuesta != null)
            {
                setDatos(respuesta.getListaCubiculos());
            }else
            {
                Toast.makeText(mContext , "Error en los servicios" , Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setDatos(ArrayList<CubiculoBean> listaCubiculos){
        try {
            // setAdapter resets the scroll position, so the layout manager's state is saved first
            // and restored after the swap, keeping the user's place across reloads.
            Parcelable state = listaCubiculo.getLayoutManager().onSaveInstanceState();

            // Each load builds a fresh adapter, so this activity must be set as its listener
            // again.
            cubiculoListaAdapter = new CubiculoListaAdapter(listaCubiculos);
            cubiculoListaAdapter.setListener(this);
            listaCubiculo.setAdapter(cubiculoListaAdapter);
            listaCubiculo.getLayoutManager().onRestoreInstanceState(state);

            cubiculoListaAdapter.notifyDataSetChanged();
        }catch (Exception e)
        {
            log(ERROR, e);
        }
    }

    @Override
    public void onClick(View view) {
        if (swOnClic) {
            // The adapter sends its row clicks here, so view is a cubicle row whose holder is a
            // CubiculoCard.
            CubiculoCard cubiculoCard = (CubiculoCard) listaCubiculo.getChildViewHolder(view);

            if (cubiculoCard != null) {
                solicitarConfirmacionParaEjecutarCheckOutByCubiculo(cubiculoCard.getCubiculoBean());
            } else {
                Snackbar.make(layoutPadre, getText(R.string.str_error_capturando_qr), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    private void solicitarConfirmacionParaEjecutarCheckOutByCubiculo(final CubiculoBean cubiculoBean)
    {
        try {
            AlertDialog.Builder builder    = new AlertDialog.Builder(mContext);
            View layout = getLayoutInflater().inflate(R.layout.view_dialog_confirmar_checkout, null);
            builder.setView(layout);
            // Built before the buttons are wired, so both click handlers can close this dialog.
            final AlertDialog aDialog = builder.create();

            TextView  txtMensaje = layout.findViewById(R.id.txtMensaje);
            // Names the vehicle's identification so the operator confirms the right one before
            // check-out.
            txtMensaje.setText("¿Desea continuar con la salida del vehículo "+cubiculoBean.getIdentificacion()+"?");

            Button btnCancelar = layout.findViewById(R.id.btnCancelar);
            if (btnCancelar != null)
            {
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (aDialog != null)
                            {
                                aDialog.dismiss();
                            }
                        }catch (Exception e)
                        {
                            log(ERROR, e);
                        }
                    }
                });
            }

            Button btnAceptar = layout.findViewById(R.id.btnAceptar);
            if (btnAceptar != null)
            {
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (aDialog != null)
                            {
                                aDialog.dismiss();
                            }
                        }catch (Exception e)
                        {
                            log(ERROR, e);
                        }

                        Intent intent = new Intent();
                        intent.putExtra(CubiculoBean.TAG , cubiculoBean);
                        // The caller gets the chosen cubicle through onActivityResult; cancelling
                        // leaves no result set and keeps this screen open.
                        setResult(RESULT_OK , intent);
                        finish();
                    }
                });
            }

            // Not cancelable, so only Cancelar or Aceptar can close the confirmation.
            aDialog.setCancelable(false);
            aDialog.show();
        }catch (Exception e)
        {
            Utils.log(TAG , e);
        }
    }
}
