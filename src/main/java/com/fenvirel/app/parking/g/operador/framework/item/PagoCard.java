/*
 * Fills a list row with one payment record: an icon for the vehicle type, then plate, receipt id,
 * entry and exit dates, space name and formatted total as text. The bound PagoBean is kept for
 * getPagoBean. Any failure during binding is caught and logged, never thrown to the adapter.
 */
package com.fenvirel.app.parking.g.operador.framework.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.modelo.PagoBean;
import com.fenvirel.app.parking.g.operador.modelo.TipoVehiculo;
import com.fenvirel.app.parking.g.operador.utils.Utils;

public class PagoCard extends RecyclerView.ViewHolder {

    public final static String TAG = PagoCard.class.getSimpleName();

    private TextView txtRecibo;
    private TextView txtFechaEntrada;
    private TextView txtCubiculo;
    private TextView txtFechaSalida;
    private ImageView imgTipoVehiculo;
    private TextView txtPlaca;
    private TextView txtValor;

    private PagoBean pagoBean;

    public PagoCard(View itemView) {
        super(itemView);

        imgTipoVehiculo = itemView.findViewById(R.id.imgTipoVehiculo);
        txtPlaca = itemView.findViewById(R.id.txtPlaca);
        txtRecibo = itemView.findViewById(R.id.txtRecibo);
        txtFechaEntrada = itemView.findViewById(R.id.txtFechaEntrada);
        txtCubiculo = itemView.findViewById(R.id.txtCubiculo);
        txtFechaSalida = itemView.findViewById(R.id.txtFechaSalida);
        txtValor = itemView.findViewById(R.id.txtValor);
    }

    public void bindPagoBean(PagoBean pagoBean) {
        try {
            // Kept first, so getPagoBean reflects this payment even when a later step fails. With
            // a null bean the field becomes null, the switch throws, and every view of the row
            // stays unchanged.
            this.pagoBean = pagoBean;

            // Only the three vehicle types have an icon; any other id leaves the image from the
            // previously bound payment.
            switch (pagoBean.getVehiculoTipoId()) {
                case TipoVehiculo.BICICLETA:
                    imgTipoVehiculo.setImageResource(R.drawable.ic_imagen_tipo_vehiculo_1);
                    break;
                case TipoVehiculo.MOTO:
                    imgTipoVehiculo.setImageResource(R.drawable.ic_imagen_tipo_vehiculo_2);
                    break;
                case TipoVehiculo.CARRO:
                    imgTipoVehiculo.setImageResource(R.drawable.ic_imagen_tipo_vehiculo_3);
                    break;
            }

            // Each value goes through String.valueOf so that, if a getter returns an int, TextView
            // does not read it as a string resource id. If any getter throws, the fields after it
            // keep the previous payment's values.
            txtPlaca.setText(String.valueOf(pagoBean.getIdentificacion()));
            txtRecibo.setText(String.valueOf(pagoBean.getId()));
            txtFechaEntrada.setText(String.valueOf(pagoBean.getFechaInicial()));
            txtCubiculo.setText(String.valueOf(pagoBean.getCubiculoNombre()));
            txtFechaSalida.setText(String.valueOf(pagoBean.getFechaFinal()));
            txtValor.setText(String.valueOf(pagoBean.getTotalFormateado()));
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }

    public PagoBean getPagoBean() {
        return this.pagoBean;
    }
}
