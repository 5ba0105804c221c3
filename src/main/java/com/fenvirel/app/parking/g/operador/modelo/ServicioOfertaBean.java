/*
 * Plain holder for one offered service, with no validation and no Parcelable support, so it is
 * passed to the listener as an object rather than through an Intent.
 */
package com.fenvirel.app.parking.g.operador.modelo;

/**
 * A pending transit service offer shown to the transit user; id is what transitoAtender sends.
 */
public class ServicioOfertaBean {

    /**
     * Zero when not set, as for any long field left untouched.
     */
    private long id;
    private String operario;
    private String fecha;
    private String parqueadero;
    private String direccion;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOperario() {
        return operario;
    }

    public void setOperario(String operario) {
        this.operario = operario;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getParqueadero() {
        return parqueadero;
    }

    public void setParqueadero(String parqueadero) {
        this.parqueadero = parqueadero;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }
}
