/*
 * Holds one payment record and makes it Parcelable so Android can carry it between components. The
 * record has two ids, an identification, start and end date strings, a cubicle name, a numeric
 * total and its formatted text. writeToParcel and the Parcel constructor work as a pair and must
 * write and read the same fields in the same order. CREATOR rebuilds instances for the framework,
 * and RespuestaPagoBean uses it to rebuild each element of its payment list.
 */
package com.fenvirel.app.parking.g.operador.modelo;

import android.os.Parcel;
import android.os.Parcelable;

public class PagoBean implements Parcelable {

    private boolean success;
    private int id;
    private int vehiculoTipoId;
    private String identificacion;
    private String fechaInicial;
    private String fechaFinal;
    private String cubiculoNombre;
    /**
     * Raw amount kept beside totalFormateado; the setters do not keep the two in step, so whoever
     * fills the bean must set both or they can disagree.
     */
    private double total;
    private String totalFormateado;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVehiculoTipoId() {
        return vehiculoTipoId;
    }

    public void setVehiculoTipoId(int vehiculoTipoId) {
        this.vehiculoTipoId = vehiculoTipoId;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public String getFechaInicial() {
        return fechaInicial;
    }

    public void setFechaInicial(String fechaInicial) {
        this.fechaInicial = fechaInicial;
    }

    public String getFechaFinal() {
        return fechaFinal;
    }

    public void setFechaFinal(String fechaFinal) {
        this.fechaFinal = fechaFinal;
    }

    public String getCubiculoNombre() {
        return cubiculoNombre;
    }

    public void setCubiculoNombre(String cubiculoNombre) {
        this.cubiculoNombre = cubiculoNombre;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getTotalFormateado() {
        return totalFormateado;
    }

    public void setTotalFormateado(String totalFormateado) {
        this.totalFormateado = totalFormateado;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as a byte, 1 for true and 0 for false, and the constructor turns any
        // nonzero byte back into true.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeInt(this.id);
        dest.writeInt(this.vehiculoTipoId);
        dest.writeString(this.identificacion);
        dest.writeString(this.fechaInicial);
        dest.writeString(this.fechaFinal);
        dest.writeString(this.cubiculoNombre);
        dest.writeDouble(this.total);
        dest.writeString(this.totalFormateado);
    }


    public PagoBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: success, id, vehiculoTipoId,
     * four strings, total, then totalFormateado. Parcel stores no field names, so adding or moving
     * a field on only one side shifts every later value and corrupts the rest of the record.
     */
    protected PagoBean(Parcel in) {
        this.success = in.readByte() != 0;
        this.id = in.readInt();
        this.vehiculoTipoId = in.readInt();
        this.identificacion = in.readString();
        this.fechaInicial = in.readString();
        this.fechaFinal = in.readString();
        this.cubiculoNombre = in.readString();
        this.total = in.readDouble();
        this.totalFormateado = in.readString();
    }

    public static final Parcelable.Creator<PagoBean> CREATOR = new Parcelable.Creator<PagoBean>() {
        @Override
        public PagoBean createFromParcel(Parcel source) {
            return new PagoBean(source);
        }

        @Override
        public PagoBean[] newArray(int size) {
            return new PagoBean[size];
        }
    };
}
