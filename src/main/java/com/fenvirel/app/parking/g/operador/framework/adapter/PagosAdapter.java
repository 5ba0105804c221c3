/*
 * Binds PagoBean records to cards in a RecyclerView. The list can be replaced with setDatos, and
 * onClick relays any view it receives to the listener set through setListener, doing nothing while
 * none is set.
 */
package com.fenvirel.app.parking.g.operador.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.framework.item.PagoCard;
import com.fenvirel.app.parking.g.operador.modelo.PagoBean;
import com.fenvirel.app.parking.g.operador.utils.Utils;

import java.util.ArrayList;

public class PagosAdapter extends RecyclerView.Adapter<PagoCard> implements View.OnClickListener {

    public final static String TAG = "PagosAdapter";

    private ArrayList<PagoBean> datos;
    private View.OnClickListener listener;

    public PagosAdapter(ArrayList<PagoBean>datos) {
        this.datos = datos;
    }

    @Override
    public PagoCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_card_pago, parent, false);
        return new PagoCard(view);
    }

    @Override
    public void onBindViewHolder(PagoCard holder, int position) {
        // A bind that throws, for instance on a malformed record, is logged with the adapter tag
        // instead of crashing the RecyclerView.
        try {

            holder.bindPagoBean(datos.get(position));
        }catch (Exception e){
            Utils.log(TAG, e);
        }
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (datos == null) ? 0 : datos.size();
    }

    /**
     * Replaces the reference only; rows already drawn stay until the adapter is notified.
     */
    public void setDatos(ArrayList<PagoBean> datos) {
        this.datos = datos;
    }

    @Override
    public void onClick(View v) {
        if(listener != null) listener.onClick(v);
    }
}
