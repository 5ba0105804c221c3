/*
 * Shows one occupied parking space in a list row: space description, vehicle identification, entry
 * time and vehicle type name as text, plus the vehicle photo loaded from the bean's image link
 * through Picasso at 150 by 150. The last bound bean is kept and returned by getCubiculoBean so
 * callers can map the row back to its data.
 */
package com.fenvirel.app.parking.g.operador.framework.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.ParkingGOperadorApp;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.modelo.CubiculoBean;
import com.fenvirel.app.parking.g.operador.utils.Utils;
import com.squareup.picasso.Picasso;

public class CubiculoCard extends RecyclerView.ViewHolder {

    public final static String TAG = CubiculoCard.class.getSimpleName();

    private TextView txtCubiculo;
    private TextView txtIdentificacionVehiculo;
    private TextView txtFechaEntrada;
    private ImageView imgFoto;
    private TextView txtTipoVehiculo;

    private CubiculoBean cubiculoBean;

    public CubiculoCard(View itemView) {
        super(itemView);

        imgFoto = itemView.findViewById(R.id.imgFoto);
        txtCubiculo = itemView.findViewById(R.id.txtCubiculo);
        txtIdentificacionVehiculo = itemView.findViewById(R.id.txtIdentificacionVehiculo);
        txtFechaEntrada = itemView.findViewById(R.id.txtFechaEntrada);
        txtTipoVehiculo = itemView.findViewById(R.id.txtTipoVehiculo);
    }

    public void bindCubiculoBean(CubiculoBean cubiculoBean) {
        try {
            // Stored before any view is touched, so getCubiculoBean returns this bean even if a
            // getter below throws. A null bean is stored as null, and the resulting exception is
            // only logged.
            this.cubiculoBean = cubiculoBean;

            txtCubiculo.setText(String.valueOf(cubiculoBean.getCubiculoDescripcion()));
            txtIdentificacionVehiculo.setText(cubiculoBean.getIdentificacion());
            txtFechaEntrada.setText(cubiculoBean.getFechaEntrada());
            txtTipoVehiculo.setText(cubiculoBean.getVehiculoTipoNombre());

            // The loading drawable shows while the photo downloads, and the error drawable
            // replaces it if the load fails.
            Picasso
                    .with(ParkingGOperadorApp.getContext())
                    .load(cubiculoBean.getLinkImagen())
                    .placeholder(R.drawable.ic_imagen_foto_vehiculo_cargando)
                    .error(R.drawable.ic_imagen_foto_vehiculo_error)
                    .resize(150, 150)
                    .into(imgFoto);
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }

    public CubiculoBean getCubiculoBean() {
        return cubiculoBean;
    }
}
