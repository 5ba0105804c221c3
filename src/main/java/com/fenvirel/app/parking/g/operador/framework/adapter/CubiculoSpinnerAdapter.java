/*
 * Feeds CubiculoBean entries to a spinner, showing each entry's description both in the closed
 * spinner and in its drop-down list. Count, item and id lookups all read the list held in items.
 * Both view paths share createItemView and differ only in the layout they pass.
 */
package com.fenvirel.app.parking.g.operador.framework.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.modelo.CubiculoBean;

import java.util.ArrayList;

public class CubiculoSpinnerAdapter extends ArrayAdapter {

    private ArrayList<CubiculoBean> items;
    private Context mContext;

    public CubiculoSpinnerAdapter(@NonNull Context context, @NonNull ArrayList<CubiculoBean> objects) {
        // Resource ids of 0 are passed because views are built in createItemView rather than by
        // ArrayAdapter itself.
        super(context, 0,0,objects);
        mContext = context;
        this.items = objects;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The spinner reports the cubicle id as the item id, so getSelectedItemId yields that id
        // rather than the position.
        return items.get(position).getCubiculoId();
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent, R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent, R.layout.spinner_list_item);
    }

    private View createItemView(int position, View convertView, ViewGroup parent, int layout){

        ViewHolder viewHolder = new ViewHolder();
        CubiculoBean item = items.get(position);
        // A reused view carries its holder under a tag keyed by the layout id, so the closed and
        // drop-down layouts each keep their own holder; keyed setTag requires a resource id, which
        // a layout id is.
        View view = convertView;
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layout, null);
            viewHolder.text1 = view.findViewById(R.id.txtNombreCubiculo);
            view.setTag(layout, viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag(layout);
        }
        // A null entry leaves the text as it was, which on a reused view is the previous item's
        // description.
        if(item != null) {
            viewHolder.text1.setText(item.getCubiculoDescripcion());
        }
        return view;
    }

    static class ViewHolder {
        TextView text1;
    }
}
