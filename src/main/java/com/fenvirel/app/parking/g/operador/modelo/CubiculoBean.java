/*
 * Holds one parking space as it moves between screens inside an Intent or Bundle. It carries the
 * space id, its label and, for an occupied space, the vehicle's identification, entry time,
 * vehicle type name, an image link and the QR message. Android rebuilds the bean through CREATOR
 * and the Parcel constructor, and those read the fields in the order writeToParcel writes them. No
 * field is checked or parsed, so a bean can be sent with any subset of its fields set.
 */
package com.fenvirel.app.parking.g.operador.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parking space: the free ones for check-in, the occupied ones (with the vehicle and its QR
 * message) for checkout. Returned from ListaCubiculoActivity under TAG.
 */
public class CubiculoBean implements Parcelable {

    /**
     * Key under which the bean travels in an Intent or Bundle.
     */
    public static final String TAG = "CubiculoBean";

    private long cubiculoId;
    private String cubiculoDescripcion;
    private String identificacion;
    /**
     * Kept as the text it arrived as; nothing here parses it, so its format is whatever the sender
     * used.
     */
    private String fechaEntrada;
    private String vehiculoTipoNombre;
    private String linkImagen;
    private String mensajeQr;

    public long getCubiculoId() {
        return cubiculoId;
    }

    public void setCubiculoId(long cubiculoId) {
        this.cubiculoId = cubiculoId;
    }

    public String getCubiculoDescripcion() {
        return cubiculoDescripcion;
    }

    public void setCubiculoDescripcion(String cubiculoDescripcion) {
        this.cubiculoDescripcion = cubiculoDescripcion;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public String getFechaEntrada() {
        return fechaEntrada;
    }

    public void setFechaEntrada(String fechaEntrada) {
        this.fechaEntrada = fechaEntrada;
    }

    public String getVehiculoTipoNombre() {
        return vehiculoTipoNombre;
    }

    public void setVehiculoTipoNombre(String vehiculoTipoNombre) {
        this.vehiculoTipoNombre = vehiculoTipoNombre;
    }

    public String getLinkImagen() {
        return linkImagen;
    }

    public void setLinkImagen(String linkImagen) {
        this.linkImagen = linkImagen;
    }

    public String getMensajeQr() {
        return mensajeQr;
    }

    public void setMensajeQr(String mensajeQr) {
        this.mensajeQr = mensajeQr;
    }

    /**
     * Zero because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format; the Parcel constructor reads the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString carry a null as null, so any text field may be unset and
        // still come back unchanged.
        dest.writeLong(this.cubiculoId);
        dest.writeString(this.cubiculoDescripcion);
        dest.writeString(this.identificacion);
        dest.writeString(this.fechaEntrada);
        dest.writeString(this.vehiculoTipoNombre);
        dest.writeString(this.linkImagen);
        dest.writeString(this.mensajeQr);
    }

    public CubiculoBean() {
    }

    /**
     * Each read must line up with a write at the same position. Adding a field to only one of the
     * two methods shifts every later value, so identificacion would be read into fechaEntrada, and
     * so on.
     */
    protected CubiculoBean(Parcel in) {
        this.cubiculoId = in.readLong();
        this.cubiculoDescripcion = in.readString();
        this.identificacion = in.readString();
        this.fechaEntrada = in.readString();
        this.vehiculoTipoNombre = in.readString();
        this.linkImagen = in.readString();
        this.mensajeQr = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild the bean from a Parcel, for example
     * when an extra stored under TAG is read back; newArray serves typed arrays.
     */
    public static final Parcelable.Creator<CubiculoBean> CREATOR = new Parcelable.Creator<CubiculoBean>() {
        @Override
        public CubiculoBean createFromParcel(Parcel source) {
            return new CubiculoBean(source);
        }

        @Override
        public CubiculoBean[] newArray(int size) {
            return new CubiculoBean[size];
        }
    };
}
