/*
 * Binds one chat contact, held as a CatalogBean, to a list row. Its description becomes the name,
 * its type is parsed as the row's background colour, and its value is loaded through Picasso as
 * the avatar image. The bound bean is kept so callers can read it back with getContacto.
 */
package com.fenvirel.app.parking.g.operador.framework.item;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.ParkingGOperadorApp;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.modelo.CatalogBean;
import com.fenvirel.app.parking.g.operador.utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactoChatCard extends RecyclerView.ViewHolder {

    public final static String TAG = ContactoChatCard.class.getSimpleName();

    private RelativeLayout layoutContacto;
    private TextView txtNombreContacto;
    private CircleImageView imgContacto;

    private CatalogBean contacto;

    public ContactoChatCard(View itemView) {
        super(itemView);

        layoutContacto = itemView.findViewById(R.id.layoutContacto);
        txtNombreContacto = itemView.findViewById(R.id.txtNombreContacto);
        imgContacto = itemView.findViewById(R.id.imgContacto);
    }

    public void bindContactoChat(CatalogBean contactoBean) {

        try {
            contacto = contactoBean;

            txtNombreContacto.setText(contactoBean.getDescription());
            // This has its own try so that a type Color.parseColor rejects is only logged and the
            // avatar below still loads; the background then keeps whatever colour the recycled row
            // already had.
            try { layoutContacto.setBackgroundColor(Color.parseColor(contactoBean.getType())); } catch (Exception ex) { Utils.log(TAG, ex); }

            Picasso
                    .with(ParkingGOperadorApp.getContext())
                    .load(contactoBean.getValue())
                    .placeholder(R.drawable.chico)
                    .resize(50, 50)
                    .error(R.drawable.chico)
                    .into(imgContacto);
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }
    public CatalogBean getContacto() {
        return contacto;
    }

    /**
     * Replaces the stored bean without touching the views, so the row can end up showing a
     * different contact than the one getContacto returns.
     */
    public void setContacto(CatalogBean contactoBean) {
        this.contacto = contactoBean;
    }
}
