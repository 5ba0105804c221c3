/*
 * Lists ServicioOfertaBean offers as cards and relays a card's take-service action to an outside
 * OnServicioOfertaListener. The adapter is itself that listener for every card: onBindViewHolder
 * hands each holder the adapter, and onTomarServicio passes the chosen item on. getPosition and
 * removeItem let a caller find an offer by id and drop it from the list.
 */
package com.fenvirel.app.parking.g.operador.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.framework.item.ServicioOfertaCard;
import com.fenvirel.app.parking.g.operador.listener.OnServicioOfertaListener;
import com.fenvirel.app.parking.g.operador.modelo.ServicioOfertaBean;
import com.fenvirel.app.parking.g.operador.utils.Utils;

import java.util.ArrayList;

public class ServicioOfertaAdapter extends RecyclerView.Adapter<ServicioOfertaCard>
implements OnServicioOfertaListener{

    public final static String TAG = "ServicioOfertaAdapter";

    private ArrayList<ServicioOfertaBean> datos;
    private OnServicioOfertaListener listener;

    public ServicioOfertaAdapter(ArrayList<ServicioOfertaBean>datos) {
        this.datos = datos;
    }

    @Override
    public ServicioOfertaCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_card_servicio_oferta, parent, false);

        return new ServicioOfertaCard(view);
    }

    @Override
    public void onBindViewHolder(ServicioOfertaCard holder, int position) {
        try {

            holder.bindServicioOfertaBean(datos.get(position));
            // Set on every bind, so a reused holder always reports to this adapter for whatever
            // item it now shows.
            holder.setListener(this);
        }catch (Exception e){
            Utils.log(TAG, e);
        }

    }

    @Override
    public int getItemCount() {
        return (datos == null) ? 0 : datos.size();
    }

    public void setOnClickListener(OnServicioOfertaListener listener) {
        this.listener = listener;
    }

    public void setDatos(ArrayList<ServicioOfertaBean> datos) {
        this.datos = datos;
    }


    @Override
    public void onTomarServicio(ServicioOfertaBean item) {
        if(listener != null) listener.onTomarServicio(item);
    }

    /**
     * Linear search by id that returns the first matching index, or -1 when no entry has that id;
     * with ids [4, 9], id 9 gives 1.
     */
    public int getPosition(long id){
        for (int i =0; i < datos.size(); i++){
            if(id == datos.get(i).getId())
                return i;
        }
        return -1;
    }
    public void removeItem(int position){
        // Removal is skipped on a null or empty list.
        if((datos !=null) &&(datos.size() > 0))
            datos.remove(position);
    }

}
