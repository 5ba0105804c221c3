/*
 * Shows the day's payments for the user stored by UsuarioDao. Each onStart launches a background
 * request with that user's id behind a non-cancellable progress dialog, and onStop cancels it. A
 * successful reply fills the receipt count, the balance and the list. A failed reply shows its own
 * message in a Snackbar, and a null reply shows a generic server error. onCreateView must set the
 * views and the user before onStart runs the task.
 */
package com.fenvirel.app.parking.g.operador.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.dao.UsuarioDao;
import com.fenvirel.app.parking.g.operador.framework.adapter.PagosAdapter;
import com.fenvirel.app.parking.g.operador.modelo.RespuestaPagoBean;
import com.fenvirel.app.parking.g.operador.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.operador.utils.MyPreferencia;
import com.fenvirel.app.parking.g.operador.utils.Utils;

public class PagosHoyFragment extends Fragment {

    private static final String TAG = PagosHoyFragment.class.getSimpleName();

    private Context mContext;
    private RecyclerView listaPagos;
    private PagosAdapter pagosAdapter;
    private RelativeLayout layoutPadre;
    private UsuarioBean mUsuarioBean;
    private MyPreferencia mSharedPreferences;
    private TextView txtNumeroRecibos, txtSaldo;
    private GetPagosFromServer tarea;

    /**
     * Passes the context in now, but onCreateView replaces it with the attached one anyway.
     */
    public static PagosHoyFragment newInstance(Context context){
        return new PagosHoyFragment(context);
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public PagosHoyFragment(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Kept for the framework, which recreates fragments through a no-argument constructor. The
     * context and views are then filled in by onCreateView.
     */
    public PagosHoyFragment() {

    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Taking the context here gives a fragment built with the empty constructor one before
        // onStart's task builds its dialog.
        mContext = getContext();
        mSharedPreferences = MyPreferencia.getInstance(mContext);
        mUsuarioBean = UsuarioDao.getInstance(mContext).getUserBean();
        View view = inflater.inflate(R.layout.tap_fragment_pagos_hoy, container, false);
        listaPagos = view.findViewById(R.id.listaPagos);
        listaPagos.setLayoutManager(new LinearLayoutManager(mContext));
        listaPagos.setItemAnimator(new DefaultItemAnimator());
        layoutPadre = view.findViewById(R.id.layoutPadre);
        txtNumeroRecibos = view.findViewById(R.id.txtNumeroRecibos);
        txtSaldo = view.findViewById(R.id.txtSaldo);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the tab reloads the payments.
        getPagosFromServer();
    }

    @Override
    public void onStop() {
        // The request starts again in onStart: the one still running is dropped with its dialog,
        // so neither outlives the screen.
        tarea.cancel(true);
        tarea.pDialog.dismiss();
        super.onStop();
    }

    private void getPagosFromServer() {
        // A new task is needed each time because an AsyncTask runs only once. The thread pool lets
        // it run alongside the other tab's request instead of queuing behind it on the serial
        // executor.
        tarea = new GetPagosFromServer();
        tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setDatos(RespuestaPagoBean bean) {
        try {
            txtNumeroRecibos.setText(String.valueOf(bean.getNumeroRecibos()));
            txtSaldo.setText(String.valueOf(bean.getSaldo()));
            // The list position is saved before the adapter is swapped and restored afterwards, so
            // a reload keeps the user's scroll place.
            Parcelable parcelable = listaPagos.getLayoutManager().onSaveInstanceState();
            pagosAdapter = new PagosAdapter(bean.getListaPagos());
            listaPagos.setAdapter(pagosAdapter);
            listaPagos.getLayoutManager().onRestoreInstanceState(parcelable);
            pagosAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure while filling the views is logged, and the previous values stay on
            // screen.
            Utils.log(TAG, e);
        }
    }

    private class GetPagosFromServer extends AsyncTask<Void, Void, RespuestaPagoBean> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled. It stays up until onPostExecute runs, or onStop.
            pDialog = new ProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected RespuestaPagoBean doInBackground(Void... arg0) {
            // Runs on a worker thread and reads mUsuarioBean, which onCreateView set before
            // onStart.
            return NetworkUtilities.getPagosDiaToServer(mUsuarioBean.getId());
        }

        @Override
        protected void onPostExecute(final RespuestaPagoBean bean) {
            super.onPostExecute(bean);
            // onStop may already have dismissed the dialog. A cancelled task never reaches this
            // method at all.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // A null result gets the generic error text. Otherwise isSuccess decides between
            // filling the screen and showing the message the reply carries.
            if (bean != null) {
                if (bean.isSuccess()) {
                    setDatos(bean);
                } else {
                    Snackbar.make(layoutPadre, bean.getMensaje(), Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(layoutPadre, getText(R.string.str_error_500), Snackbar.LENGTH_LONG).show();
            }
        }
    }

}
