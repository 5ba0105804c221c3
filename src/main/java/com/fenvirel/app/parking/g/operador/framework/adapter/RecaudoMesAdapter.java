/*
 * Shows RecaudoMesBean entries as cards in a RecyclerView, one card per list element in order.
 * setDatos swaps in a new list, and getItemCount treats a null list as empty. onClick relays any
 * view it is handed to the listener from setListener, ignoring it while that listener is null.
 */
package com.fenvirel.app.parking.g.operador.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.framework.item.RecaudoMesCard;
import com.fenvirel.app.parking.g.operador.modelo.RecaudoMesBean;
import com.fenvirel.app.parking.g.operador.utils.Utils;

import java.util.ArrayList;

public class RecaudoMesAdapter extends RecyclerView.Adapter<RecaudoMesCard> implements View.OnClickListener {

    public final static String TAG = "RecaudoMesAdapter";

    private ArrayList<RecaudoMesBean> datos;
    private View.OnClickListener listener;

    public RecaudoMesAdapter(ArrayList<RecaudoMesBean>datos) {
        this.datos = datos;
    }

    @Override
    public RecaudoMesCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_card_recaudo_mes, parent, false);
        return new RecaudoMesCard(view);
    }

    @Override
    public void onBindViewHolder(RecaudoMesCard holder, int position) {
        // Exceptions from the card's bind are caught and logged with this adapter's tag, so one
        // bad entry does not stop the rest of the list from drawing.
        try {

            holder.bindRecaudoMesBean(datos.get(position));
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
     * Replaces the reference only, without redrawing.
     */
    public void setDatos(ArrayList<RecaudoMesBean> datos) {
        this.datos = datos;
    }

    @Override
    public void onClick(View v) {
        if(listener != null) listener.onClick(v);
    }
}
