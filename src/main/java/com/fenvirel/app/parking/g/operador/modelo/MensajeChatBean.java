/*
 * Holds one message, with its text, an internal text, its title and its time, plus the contact it
 * belongs to as a nested CatalogBean. It also has read and from-me flags. The bean is filled from
 * broker payloads by Gson in MqttService, stored through ChatDao and sent to activities as an
 * Intent extra. Parceling writes the nine fields in a fixed order, and the Parcel constructor
 * reads them back in the same order.
 */
package com.fenvirel.app.parking.g.operador.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat message or notification. tipo is "1" for notifications and "2" for chat messages;
 * generado is the time in epoch milliseconds; origen is the contact the conversation belongs to and
 * origenNombre the sender's name. Passed between screens under TAG.
 */
public class MensajeChatBean implements Parcelable {

    /**
     * Key under which the bean travels in an Intent or Bundle.
     */
    public static final String TAG = "MensajeChatBean";

    private String tipo;
    private String titulo;
    private String mensaje;
    private String mensajeInterno;
    private long generado;
    /**
     * May be null; writeParcelable and readParcelable carry a null through.
     */
    private CatalogBean origen;
    private String origenNombre;
    /**
     * Both flags are false on a new bean. MqttService sets fromMe to false explicitly for messages
     * it receives from the broker.
     */
    private boolean leer;
    private boolean fromMe;

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getMensajeInterno() {
        return mensajeInterno;
    }

    public void setMensajeInterno(String mensajeInterno) {
        this.mensajeInterno = mensajeInterno;
    }

    public long getGenerado() {
        return generado;
    }

    public void setGenerado(long generado) {
        this.generado = generado;
    }

    public CatalogBean getOrigen() {
        return origen;
    }

    public void setOrigen(CatalogBean origen) {
        this.origen = origen;
    }

    public String getOrigenNombre() {
        return origenNombre;
    }

    public void setOrigenNombre(String origenNombre) {
        this.origenNombre = origenNombre;
    }

    public boolean isLeer() {
        return leer;
    }

    public void setLeer(boolean leer) {
        this.leer = leer;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format; the Parcel constructor reads the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tipo);
        dest.writeString(this.titulo);
        dest.writeString(this.mensaje);
        dest.writeString(this.mensajeInterno);
        dest.writeLong(this.generado);
        // writeParcelable writes the class name before the contents, so the reader can rebuild the
        // right type, or a null.
        dest.writeParcelable(this.origen, flags);
        dest.writeString(this.origenNombre);
        // Each boolean goes as a single byte, 1 for true and 0 for false; the constructor treats
        // any non-zero byte as true.
        dest.writeByte(this.leer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fromMe ? (byte) 1 : (byte) 0);
    }

    public MensajeChatBean() {
    }

    protected MensajeChatBean(Parcel in) {
        this.tipo = in.readString();
        this.titulo = in.readString();
        this.mensaje = in.readString();
        this.mensajeInterno = in.readString();
        this.generado = in.readLong();
        // The app's class loader lets the Parcel find CatalogBean; the framework's default loader
        // does not see app classes.
        this.origen = in.readParcelable(CatalogBean.class.getClassLoader());
        this.origenNombre = in.readString();
        this.leer = in.readByte() != 0;
        this.fromMe = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MensajeChatBean> CREATOR = new Parcelable.Creator<MensajeChatBean>() {
        @Override
        public MensajeChatBean createFromParcel(Parcel source) {
            return new MensajeChatBean(source);
        }

        @Override
        public MensajeChatBean[] newArray(int size) {
            return new MensajeChatBean[size];
        }
    };
}
