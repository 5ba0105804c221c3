package com.fenvirel.app.parking.g.operador.modelo;

/**
 * Reply to starting or ending a shift, to a transit request and to a profile edit. controlCajaId is the
 * cash-box id the server assigns when a shift starts.
 */
public class RespuestaJornadaBean {

    private boolean success;
    private String mensaje;
    private long controlCajaId;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public long getControlCajaId() {
        return controlCajaId;
    }

    public void setControlCajaId(long controlCajaId) {
        this.controlCajaId = controlCajaId;
    }
}
