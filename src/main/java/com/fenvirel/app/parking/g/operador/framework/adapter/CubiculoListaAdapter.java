/*
 * Binds a list of CubiculoBean entries to cubicle cards in a RecyclerView and relays taps on any
 * card to one outside click listener. The adapter registers itself as each card view's listener
 * when the view is created, so onClick receives the tapped view and passes it on, doing nothing
 * while no listener is set.
 */
package com.fenvirel.app.parking.g.operador.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.framework.item.CubiculoCard;
import com.fenvirel.app.parking.g.operador.modelo.CubiculoBean;
import com.fenvirel.app.parking.g.operador.utils.Utils;

import java.util.ArrayList;

public class CubiculoListaAdapter extends RecyclerView.Adapter<CubiculoCard> implements View.OnClickListener{

    public final static String TAG = "CubiculoListaAdapter";

    private ArrayList<CubiculoBean> datos;

    private View.OnClickListener listener;

    public CubiculoListaAdapter(ArrayList<CubiculoBean> datos) {
        this.datos = datos;
    }

    @Override
    public CubiculoCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_card_cubiculo, parent, false);
        view.setOnClickListener(this);
        return new CubiculoCard(view);
    }

    @Override
    public void onBindViewHolder(CubiculoCard holder, int position) {
        // A bind that throws is logged with this adapter's tag through Utils.log rather than
        // crashing the list.
        try{
            holder.bindCubiculoBean(datos.get(position));
        }catch(Exception e){
            Utils.log(TAG,e);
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
     * Replaces the list reference without refreshing rows already on screen.
     */
    public void setDatos(ArrayList<CubiculoBean> datos) {
        this.datos = datos;
    }

    @Override
    public void onClick(View v) {
        if(listener != null) listener.onClick(v);
    }
}
