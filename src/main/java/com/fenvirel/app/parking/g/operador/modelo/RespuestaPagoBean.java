/*
 * Wraps a payment listing reply: a success flag, mensaje, a recibo count, a saldo string and a
 * list of PagoBean records. Because it is Parcelable, the whole reply, list included, can be
 * handed between Android components. Each PagoBean is written and rebuilt through its own
 * writeToParcel and CREATOR.
 */
package com.fenvirel.app.parking.g.operador.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RespuestaPagoBean implements Parcelable {

    private boolean success;
    private String mensaje;
    /**
     * Set separately from listaPagos, so nothing here makes it equal the list's size.
     */
    private int numeroRecibos;
    private String saldo;

    private ArrayList<PagoBean> listaPagos;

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

    public int getNumeroRecibos() {
        return numeroRecibos;
    }

    public void setNumeroRecibos(int numeroRecibos) {
        this.numeroRecibos = numeroRecibos;
    }

    public String getSaldo() {
        return saldo;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public ArrayList<PagoBean> getListaPagos() {
        return listaPagos;
    }

    public void setListaPagos(ArrayList<PagoBean> listaPagos) {
        this.listaPagos = listaPagos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Here the list goes first and success last, unlike the field declaration order. The
        // constructor follows this same sequence, and only that match matters.
        dest.writeTypedList(this.listaPagos);
        dest.writeString(this.mensaje);
        dest.writeInt(this.numeroRecibos);
        dest.writeString(this.saldo);
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
    }

    public RespuestaPagoBean() {
    }

    protected RespuestaPagoBean(Parcel in) {
        // Rebuilds each element with PagoBean.CREATOR; a null list written by writeTypedList comes
        // back as null rather than as an empty list.
        this.listaPagos = in.createTypedArrayList(PagoBean.CREATOR);
        this.mensaje = in.readString();
        this.numeroRecibos = in.readInt();
        this.saldo = in.readString();
        this.success = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RespuestaPagoBean> CREATOR = new Parcelable.Creator<RespuestaPagoBean>() {
        @Override
        public RespuestaPagoBean createFromParcel(Parcel source) {
            return new RespuestaPagoBean(source);
        }

        @Override
        public RespuestaPagoBean[] newArray(int size) {
            return new RespuestaPagoBean[size];
        }
    };
}
