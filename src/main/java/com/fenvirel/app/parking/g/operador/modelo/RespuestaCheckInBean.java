package com.fenvirel.app.parking.g.operador.modelo;

/**
 * Check-in reply. mensajeQr is the text of the ticket's QR code and fechaInicial the entry time shown
 * and printed; the footer texts may be null or empty, and the printer then uses its defaults.
 */
public class RespuestaCheckInBean {

    private boolean success;
    private String mensaje;
    private String mensajeQr;
    private String fechaInicial;
    private String footerTitulo;
    private String footerContenido;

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

    public String getMensajeQr() {
        return mensajeQr;
    }

    public void setMensajeQr(String mensajeQr) {
        this.mensajeQr = mensajeQr;
    }

    public String getFechaInicial() {
        return fechaInicial;
    }

    public void setFechaInicial(String fechaInicial) {
        this.fechaInicial = fechaInicial;
    }

    public String getFooterTitulo() {
        return footerTitulo;
    }

    public void setFooterTitulo(String footerTitulo) {
        this.footerTitulo = footerTitulo;
    }

    public String getFooterContenido() {
        return footerContenido;
    }

    public void setFooterContenido(String footerContenido) {
        this.footerContenido = footerContenido;
    }
}
