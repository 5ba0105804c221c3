package com.fenvirel.app.parking.g.operador.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Generic catalogue entry. For a chat contact, description is the name, value the photo URL and
 * type the colour/state string; origen tells where the contact came from (0 from the contact list).
 * Parcelable because it travels inside MensajeChatBean.
 */
public class CatalogBean implements Parcelable {

    private long id;
    private String description;
    private String value;
    private String type;
    private int origen;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrigen() {
        return origen;
    }

    public void setOrigen(int origen) {
        this.origen = origen;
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
        dest.writeLong(this.id);
        dest.writeString(this.description);
        dest.writeString(this.value);
        dest.writeString(this.type);
        dest.writeInt(this.origen);
    }

    public CatalogBean() {
    }

    protected CatalogBean(Parcel in) {
        this.id = in.readLong();
        this.description = in.readString();
        this.value = in.readString();
        this.type = in.readString();
        this.origen = in.readInt();
    }

    public static final Parcelable.Creator<CatalogBean> CREATOR = new Parcelable.Creator<CatalogBean>() {
        @Override
        public CatalogBean createFromParcel(Parcel source) {
            return new CatalogBean(source);
        }

        @Override
        public CatalogBean[] newArray(int size) {
            return new CatalogBean[size];
        }
    };
}
