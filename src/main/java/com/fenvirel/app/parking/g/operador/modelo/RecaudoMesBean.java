/*
 * Carries one collection entry, a parking lot name, a date string and a formatted total, plus a
 * success flag. It implements Parcelable so it can travel on its own or inside
 * RespuestaRecaudoMes, whose list is rebuilt through this class's CREATOR. The write and read
 * sides mirror each other field by field.
 */
package com.fenvirel.app.parking.g.operador.modelo;

import android.os.Parcel;
import android.os.Parcelable;

public class RecaudoMesBean implements Parcelable {
    private boolean success;
    private String parqueaderoNombre;
    private String fecha;
    private String totalFormateado;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getParqueaderoNombre() {
        return parqueaderoNombre;
    }

    public void setParqueaderoNombre(String parqueaderoNombre) {
        this.parqueaderoNombre = parqueaderoNombre;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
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
        // The boolean goes out as a byte, 1 or 0, and comes back as true for any nonzero value.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.parqueaderoNombre);
        dest.writeString(this.fecha);
        dest.writeString(this.totalFormateado);
    }

    public RecaudoMesBean() {
    }

    /**
     * The read order must match writeToParcel: success, name, date, total. RespuestaRecaudoMes
     * decodes its entries with this constructor, so changing the layout here also changes how that
     * list decodes.
     */
    protected RecaudoMesBean(Parcel in) {
        this.success = in.readByte() != 0;
        this.parqueaderoNombre = in.readString();
        this.fecha = in.readString();
        this.totalFormateado = in.readString();
    }

    public static final Parcelable.Creator<RecaudoMesBean> CREATOR = new Parcelable.Creator<RecaudoMesBean>() {
        @Override
        public RecaudoMesBean createFromParcel(Parcel source) {
            return new RecaudoMesBean(source);
        }

        @Override
        public RecaudoMesBean[] newArray(int size) {
            return new RecaudoMesBean[size];
        }
    };
}
