/*
 * Renders one chat message as a bubble with the text and its generation time, formatted by
 * Utils.dateToFechaSinSeg. The bubble's side and background are chosen by isFromMe. Unlike the
 * other cards, it keeps no reference to the bound message.
 */
package com.fenvirel.app.parking.g.operador.framework.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.modelo.MensajeChatBean;
import com.fenvirel.app.parking.g.operador.utils.Utils;

public class MensajeCard extends RecyclerView.ViewHolder {

    public final static String TAG = MensajeCard.class.getSimpleName();

    private Context mContext;
    private RelativeLayout layoutMensaje;
    private LinearLayout layoutContenedorMensaje;
    private TextView txtMensaje;
    private TextView txtFecha;

    public MensajeCard(Context mContext, View itemView) {
        super(itemView);

        this.mContext = mContext;

        layoutMensaje = itemView.findViewById(R.id.layoutMensaje);
        layoutContenedorMensaje = itemView.findViewById(R.id.layoutContenedorMensaje);
        txtMensaje = itemView.findViewById(R.id.txtMensaje);
        txtFecha = itemView.findViewById(R.id.txtFecha);
    }

    public void bindMensajeChatBean(MensajeChatBean mensajeChatBean) {
        try {
            // A null message is logged as an exception and leaves the row showing whatever it last
            // displayed.
            if (mensajeChatBean != null) {
                txtMensaje.setText(mensajeChatBean.getMensaje());
                txtFecha.setText(Utils.dateToFechaSinSeg(mensajeChatBean.getGenerado()));

                // Both branches set background and gravity, so a recycled row never keeps the side
                // of the previous message. Own messages get the outgoing shape on the right;
                // others get the incoming shape on the left.
                if (mensajeChatBean.isFromMe()) {
                    layoutContenedorMensaje.setBackgroundResource(R.drawable.shape_outcoming_message);
                    layoutMensaje.setGravity(Gravity.RIGHT);
                } else {
                    layoutContenedorMensaje.setBackgroundResource(R.drawable.shape_incoming_message);
                    layoutMensaje.setGravity(Gravity.LEFT);
                }

            } else {
                Utils.log(TAG, new Exception("mensajeChatBean == null"));
            }

        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }
}
