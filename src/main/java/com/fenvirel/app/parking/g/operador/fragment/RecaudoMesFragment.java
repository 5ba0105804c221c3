/*
 * Shows the month's collection list for the user stored by UsuarioDao. Each onStart runs a
 * background request with that user's id behind a non-cancellable progress dialog, and onStop
 * cancels it and dismisses the dialog. A successful response replaces the list adapter. A failed
 * one shows its message in a Snackbar, and a null one shows a generic server error. The views and
 * user must be set by onCreateView before onStart starts the task.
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

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.dao.UsuarioDao;
import com.fenvirel.app.parking.g.operador.framework.adapter.RecaudoMesAdapter;
import com.fenvirel.app.parking.g.operador.modelo.RespuestaRecaudoMes;
import com.fenvirel.app.parking.g.operador.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.operador.utils.MyPreferencia;
import com.fenvirel.app.parking.g.operador.utils.Utils;

public class RecaudoMesFragment extends Fragment {

    private static final String TAG = RecaudoMesFragment.class.getSimpleName();

    private Context mContext;
    private RecyclerView listaPagos;
    private RecaudoMesAdapter recaudoMesAdapter;
    private RelativeLayout layoutPadre;
    private UsuarioBean mUsuarioBean;
    private MyPreferencia mSharedPreferences;
    private GetRecaudoMesFromServer tarea;

    /**
     * The context given here is used only until onCreateView swaps in the attached one.
     */
    public static RecaudoMesFragment newInstance(Context context){
        return new RecaudoMesFragment(context);
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public RecaudoMesFragment(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Needed when the framework restores the fragment, since it calls the no-argument constructor.
     */
    public RecaudoMesFragment() {

    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reading the context here covers fragments made through the empty constructor, whose
        // mContext would otherwise be null when the dialog is built.
        mContext = getContext();
        mSharedPreferences = MyPreferencia.getInstance(mContext);
        mUsuarioBean = UsuarioDao.getInstance(mContext).getUserBean();
        View view = inflater.inflate(R.layout.tap_fragment_recaudo_mes, container, false);
        listaPagos = view.findViewById(R.id.listaPagos);
        listaPagos.setLayoutManager(new LinearLayoutManager(mContext));
        listaPagos.setItemAnimator(new DefaultItemAnimator());
        layoutPadre = view.findViewById(R.id.layoutPadre);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start fetches the figures again, so coming back to the tab shows fresh data.
        getRecaudoMesFromServer();
    }

    @Override
    public void onStop() {
        // The request starts again in onStart: the one still running is dropped with its dialog,
        // so neither outlives the screen.
        tarea.cancel(true);
        tarea.pDialog.dismiss();
        super.onStop();
    }

    private void getRecaudoMesFromServer() {
        // AsyncTask instances cannot be reused, hence a fresh task per start. The thread pool
        // executor keeps it from waiting on the payments tab's task.
        tarea = new GetRecaudoMesFromServer();
        tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setDatos(RespuestaRecaudoMes respuestaRecaudoMes) {
        try {
            // Saving the layout state first and restoring it after the new adapter is set keeps
            // the scroll position when the list reloads.
            Parcelable parcelable = listaPagos.getLayoutManager().onSaveInstanceState();
            recaudoMesAdapter = new RecaudoMesAdapter(respuestaRecaudoMes.getListaRecaudos());
            listaPagos.setAdapter(recaudoMesAdapter);
            listaPagos.getLayoutManager().onRestoreInstanceState(parcelable);
            recaudoMesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Exceptions are logged, leaving the earlier list on screen.
            Utils.log(TAG, e);
        }
    }

    private class GetRecaudoMesFromServer extends AsyncTask<Void, Void, RespuestaRecaudoMes> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is not cancellable. onPostExecute dismisses it, or onStop.
            pDialog = new ProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected RespuestaRecaudoMes doInBackground(Void... arg0) {
            // Called off the main thread, using the user id read in onCreateView.
            return NetworkUtilities.getRecaudoMes(mUsuarioBean.getId());
        }

        @Override
        protected void onPostExecute(final RespuestaRecaudoMes respuestaRecaudoMes) {
            super.onPostExecute(respuestaRecaudoMes);
            // The dialog may have been closed by onStop already. A cancelled task never reaches
            // this method.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // A null response means no usable reply and gets the generic error text. Otherwise
            // isSuccess picks between filling the list and showing the server's message.
            if (respuestaRecaudoMes != null) {
                if (respuestaRecaudoMes.isSuccess()) {
                    setDatos(respuestaRecaudoMes);
                } else {
                    Snackbar.make(layoutPadre, respuestaRecaudoMes.getMensaje(), Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(layoutPadre, getText(R.string.str_error_500), Snackbar.LENGTH_LONG).show();
            }
        }
    }

}
