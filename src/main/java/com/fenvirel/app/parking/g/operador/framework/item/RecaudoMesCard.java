/*
 * Shows one monthly collection total in a list row: parking lot name, date and formatted total,
 * each converted with String.valueOf before display. The bound bean is kept for getRecaudoMesBean.
 */
package com.fenvirel.app.parking.g.operador.framework.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.modelo.RecaudoMesBean;
import com.fenvirel.app.parking.g.operador.utils.Utils;

public class RecaudoMesCard extends RecyclerView.ViewHolder {

    public final static String TAG = RecaudoMesCard.class.getSimpleName();

    private TextView txtNombreParqueadero;
    private TextView txtFecha;
    private TextView txtValor;

    private RecaudoMesBean recaudoMesBean;

    public RecaudoMesCard(View itemView) {
        super(itemView);

        txtNombreParqueadero = itemView.findViewById(R.id.txtNombreParqueadero);
        txtFecha = itemView.findViewById(R.id.txtFecha);
        txtValor = itemView.findViewById(R.id.txtValor);
    }

    public void bindRecaudoMesBean(RecaudoMesBean recaudoMesBean) {
        try {
            // Stored before the views are filled, so the getter returns it even if a getter below
            // throws. That exception is only logged, and later text fields keep the previous row's
            // values.
            this.recaudoMesBean = recaudoMesBean;

            txtNombreParqueadero.setText(String.valueOf(recaudoMesBean.getParqueaderoNombre()));
            txtFecha.setText(String.valueOf(recaudoMesBean.getFecha()));
            txtValor.setText(String.valueOf(recaudoMesBean.getTotalFormateado()));
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }

    public RecaudoMesBean getRecaudoMesBean() {
        return recaudoMesBean;
    }
}
