/*
 * Holds the result of a vehicle check-out as plain text fields ready to display or print. It
 * covers entry and exit times, plate, stay length, tarifa, recibo, subtotal, descuento, iva values
 * and total, together with the lot name, its nit and a footer. Unlike the payment beans it is not
 * Parcelable, so it cannot be put in an Intent or Bundle as is. No value is computed here; every
 * amount is a string set from outside, so the figures agree only if whoever fills them keeps them
 * consistent.
 */
package com.fenvirel.app.parking.g.operador.modelo;

public class RespuestaCheckOutBean {

    /**
     * success reports whether the check-out went through and mensaje carries the accompanying
     * text. Any field whose setter is never called stays null, or false for success, so readers
     * should expect null strings.
     */
    private boolean success;
    private String mensaje;

    private String horaEntrada;
    private String nombreParqueadero;
    /**
     * Already formatted text, not a number; adding it to subtotal, descuento or ivaPagar would
     * require parsing first.
     */
    private String totalPagar;
    private String nitParqueadero;
    private String horaSalida;
    private String placa;
    private String tiempoEstadia;
    private String tarifaLabel;
    private String tarifaPrecio;
    private String recibo;
    private String subtotal;
    private String descuento;
    private String footerTitulo;
    private String footerContenido;
    /**
     * iva and ivaPagar share one declaration but are independent strings with separate accessors.
     */
    private String iva, ivaPagar;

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

    public String getHoraEntrada() {
        return horaEntrada;
    }

    public void setHoraEntrada(String horaEntrada) {
        this.horaEntrada = horaEntrada;
    }

    public String getNombreParqueadero() {
        return nombreParqueadero;
    }

    public void setNombreParqueadero(String nombreParqueadero) {
        this.nombreParqueadero = nombreParqueadero;
    }

    public String getTotalPagar() {
        return totalPagar;
    }

    public void setTotalPagar(String totalPagar) {
        this.totalPagar = totalPagar;
    }

    public String getNitParqueadero() {
        return nitParqueadero;
    }

    public void setNitParqueadero(String nitParqueadero) {
        this.nitParqueadero = nitParqueadero;
    }

    public String getHoraSalida() {
        return horaSalida;
    }

    public void setHoraSalida(String horaSalida) {
        this.horaSalida = horaSalida;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getTiempoEstadia() {
        return tiempoEstadia;
    }

    public void setTiempoEstadia(String tiempoEstadia) {
        this.tiempoEstadia = tiempoEstadia;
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

    public String getRecibo() {
        return recibo;
    }

    public void setRecibo(String recibo) {
        this.recibo = recibo;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getDescuento() {
        return descuento;
    }

    public void setDescuento(String descuento) {
        this.descuento = descuento;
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

    public String getIva() {
        return iva;
    }

    public void setIva(String iva) {
        this.iva = iva;
    }

    public String getIvaPagar() {
        return ivaPagar;
    }

    public void setIvaPagar(String ivaPagar) {
        this.ivaPagar = ivaPagar;
    }

}
