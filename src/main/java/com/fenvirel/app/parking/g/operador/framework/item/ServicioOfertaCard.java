/*
 * Shows an offered service (operator, date, parking lot name and address) with a button to take
 * it. The click listener is installed once in the constructor and forwards the last bound
 * ServicioOfertaBean to whatever OnServicioOfertaListener was set through setListener. Binding and
 * listener assignment can therefore happen in either order.
 */
package com.fenvirel.app.parking.g.operador.framework.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.listener.OnServicioOfertaListener;
import com.fenvirel.app.parking.g.operador.modelo.ServicioOfertaBean;
import com.fenvirel.app.parking.g.operador.utils.Utils;

public class ServicioOfertaCard extends RecyclerView.ViewHolder {

    public final static String TAG = ServicioOfertaCard.class.getSimpleName();

    private OnServicioOfertaListener listener;

    private Button btnTomarServicio;

    private TextView txtNombreParqueadero;
    private TextView txtDireccion;
    private TextView txtFecha;
    private TextView txtOperario;

    private ServicioOfertaBean servicioOfertaBean;

    public ServicioOfertaCard(View itemView) {
        super(itemView);

        this.txtOperario = itemView.findViewById(R.id.txtOperario);
        this.txtNombreParqueadero = itemView.findViewById(R.id.txtNombreParqueadero);
        this.txtDireccion = itemView.findViewById(R.id.txtDireccion);
        this.txtFecha = itemView.findViewById(R.id.txtFecha);

        this.btnTomarServicio = itemView.findViewById(R.id.btnTomarServicio);
        // Reads listener and servicioOfertaBean at click time, not at construction. A click with
        // no listener set is ignored, and a click before any bind passes null.
        this.btnTomarServicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTomarServicio(servicioOfertaBean);
                }
            }
        });
    }

    public void bindServicioOfertaBean(ServicioOfertaBean servicioOfertaBean) {
        try {

            // Stored first so the button forwards this offer even if filling a text view below
            // fails.
            this.servicioOfertaBean = servicioOfertaBean;

            txtOperario.setText(String.valueOf(servicioOfertaBean.getOperario()));
            txtFecha.setText(servicioOfertaBean.getFecha());
            txtNombreParqueadero.setText(servicioOfertaBean.getParqueadero());
            txtDireccion.setText(servicioOfertaBean.getDireccion());
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }

    /**
     * Can be called again to replace the listener, or with null to stop forwarding clicks.
     */
    public void setListener(OnServicioOfertaListener listener) {
        this.listener = listener;
    }

    public ServicioOfertaBean getServicioOfertaBean() {
        return servicioOfertaBean;
    }
}
