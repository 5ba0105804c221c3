package com.fenvirel.app.parking.g.operador.listener;

import com.fenvirel.app.parking.g.operador.modelo.ServicioOfertaBean;

/**
 * Called when the user takes a service offer from the list.
 */
public interface OnServicioOfertaListener {
    void onTomarServicio(ServicioOfertaBean servicioOfertaBean);
}
