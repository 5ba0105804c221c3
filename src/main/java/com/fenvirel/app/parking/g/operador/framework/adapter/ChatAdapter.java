/*
 * Shows a list of CatalogBean contacts in a RecyclerView, one card per entry, and passes row
 * clicks on to a listener set from outside. Each inflated card view gets the adapter itself as its
 * click listener, so the outer listener can be set or replaced at any time, even after views
 * exist. setDatos swaps the whole list and redraws, and contieneContacto lets callers check for an
 * id before adding it.
 */
package com.fenvirel.app.parking.g.operador.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.framework.item.ContactoChatCard;
import com.fenvirel.app.parking.g.operador.modelo.CatalogBean;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ContactoChatCard> implements View.OnClickListener {

    public static final String TAG = "ChatAdapter";

    private ArrayList<CatalogBean> datos;
    private View.OnClickListener listener;
    private Context mContext;

    public ChatAdapter(Context mContext, ArrayList<CatalogBean> datos) {
        this.mContext = mContext;
        this.datos = datos;
    }

    @Override
    public ContactoChatCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_contacto_chat, parent, false);
        v.setOnClickListener(this);
        return new ContactoChatCard(v);
    }

    @Override
    public void onBindViewHolder(ContactoChatCard holder, int position) {
       // Matches getItemCount, which reports zero rows when the list is null.
       if ((datos != null)){
           holder.bindContactoChat(datos.get(position));
       }
    }

    @Override
    public int getItemCount() {
        return (datos == null) ? 0 : datos.size();
    }

    public ArrayList<CatalogBean> getDatos() {
        return datos;
    }

    public void setDatos(ArrayList<CatalogBean> datos) {
        this.datos = datos;
        this.notifyDataSetChanged();
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(listener != null) listener.onClick(v);
    }

    /**
     * Linear scan comparing each entry's id, returning true on the first match; an empty list
     * gives false.
     */
    public boolean contieneContacto(long id){
        for(CatalogBean item : datos)
            if(item.getId() == id)
                return true;
        return false;
    }
}
