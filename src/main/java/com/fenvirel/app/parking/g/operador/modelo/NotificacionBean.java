package com.fenvirel.app.parking.g.operador.modelo;

/**
 * Reply to taking a transit offer: whether it succeeded and the message to show.
 */
public class NotificacionBean {

    private boolean success;
    private String mensaje;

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
}
