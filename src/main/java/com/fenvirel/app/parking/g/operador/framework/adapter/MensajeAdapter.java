/*
 * Displays chat messages as cards in a RecyclerView, passing the stored Context into each
 * MensajeCard for use while binding. Messages are appended through add, which grows the list given
 * to the constructor and redraws every row.
 */
package com.fenvirel.app.parking.g.operador.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.framework.item.MensajeCard;
import com.fenvirel.app.parking.g.operador.modelo.MensajeChatBean;

import java.util.ArrayList;

public class MensajeAdapter extends RecyclerView.Adapter<MensajeCard> {

    public static final String TAG = "MensajeAdapter";

    private ArrayList<MensajeChatBean> datos;
    private Context mContext;

    public MensajeAdapter(ArrayList<MensajeChatBean> datos,Context mContext) {
        this.datos = datos;
        this.mContext = mContext;
    }

    @Override
    public MensajeCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_mensaje, parent, false);
        return new MensajeCard(mContext,v);
    }

    @Override
    public void onBindViewHolder(final MensajeCard holder, int position) {
        // Called only for positions below getItemCount, which is zero for a null list, so a null
        // list never reaches this line.
        holder.bindMensajeChatBean(datos.get(position));
    }

    @Override
    public int getItemCount() {
        return (datos == null) ? 0 : datos.size();
    }

    public void add(MensajeChatBean item){
        datos.add(item);
        // Redraws all rows, not only the appended one.
        notifyDataSetChanged();
    }
}
