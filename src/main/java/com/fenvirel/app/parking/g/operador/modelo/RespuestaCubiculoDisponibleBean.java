/*
 * Holds a reply listing available cubicles as CubiculoBean items, with the tarifa label and price
 * as text and the lot name. It also carries a success flag and a mensaje. It is a plain holder and
 * does not implement Parcelable.
 */
package com.fenvirel.app.parking.g.operador.modelo;

import java.util.ArrayList;

public class RespuestaCubiculoDisponibleBean {

    private boolean success;
    private String tarifaLabel;
    private String tarifaPrecio;
    private String mensaje;

    /**
     * Null until set. The getter returns the same list reference, so any change a caller makes to
     * the list is seen by every other holder of this bean.
     */
    private ArrayList<CubiculoBean> listaCubiculos;

    private String nombreParqueadero;


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTarifaLabel() {
        return tarifaLabel;
    }

    public void setTarifaLabel(String tarifaLabel) {
        this.tarifaLabel = tarifaLabel;
    }

    public String getTarifaPrecio() {
        return tarifaPrecio;
    }

    public void setTarifaPrecio(String tarifaPrecio) {
        this.tarifaPrecio = tarifaPrecio;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public ArrayList<CubiculoBean> getListaCubiculos() {
        return listaCubiculos;
    }

    public void setListaCubiculos(ArrayList<CubiculoBean> listaCubiculos) {
        this.listaCubiculos = listaCubiculos;
    }

    public String getNombreParqueadero() {
        return nombreParqueadero;
    }

    public void setNombreParqueadero(String nombreParqueadero) {
        this.nombreParqueadero = nombreParqueadero;
    }
}
