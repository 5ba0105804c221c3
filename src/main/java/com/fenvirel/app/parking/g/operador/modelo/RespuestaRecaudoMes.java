/*
 * Wraps a reply with a success flag, mensaje and a list of RecaudoMesBean entries. It implements
 * Parcelable so the whole result can move between Android components. The list is written last,
 * and each entry is encoded by RecaudoMesBean itself.
 */
package com.fenvirel.app.parking.g.operador.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RespuestaRecaudoMes implements Parcelable {
    private boolean success;
    private String mensaje;
    private ArrayList<RecaudoMesBean> listaRecaudos;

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

    public ArrayList<RecaudoMesBean> getListaRecaudos() {
        return listaRecaudos;
    }

    public void setListaRecaudos(ArrayList<RecaudoMesBean> listaRecaudos) {
        this.listaRecaudos = listaRecaudos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.mensaje);
        // Writes a length and then each entry through RecaudoMesBean.writeToParcel. It must stay
        // the last write because the constructor reads the list last.
        dest.writeTypedList(this.listaRecaudos);
    }

    public RespuestaRecaudoMes() {
    }

    protected RespuestaRecaudoMes(Parcel in) {
        this.success = in.readByte() != 0;
        this.mensaje = in.readString();
        // Rebuilds entries through RecaudoMesBean.CREATOR; a null list round-trips as null, not as
        // an empty list.
        this.listaRecaudos = in.createTypedArrayList(RecaudoMesBean.CREATOR);
    }

    public static final Parcelable.Creator<RespuestaRecaudoMes> CREATOR = new Parcelable.Creator<RespuestaRecaudoMes>() {
        @Override
        public RespuestaRecaudoMes createFromParcel(Parcel source) {
            return new RespuestaRecaudoMes(source);
        }

        @Override
        public RespuestaRecaudoMes[] newArray(int size) {
            return new RespuestaRecaudoMes[size];
        }
    };
}
