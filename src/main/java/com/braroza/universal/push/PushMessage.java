/*
 * Carries one chat message between components, either as a Parcelable or through Java
 * serialization. Its fields are public and set directly, for example by FetchResponse.
 */
package com.braroza.universal.push;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PushMessage implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;
    public int type;
    public String body;
    public long time;
    public String uid;
    public String icon;
    public String nickName;
    public int serverId;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to rebuild instances. It reads the fields in exactly the
     * order writeToParcel writes them.
     */
    public static Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            PushMessage pm = new PushMessage();
            pm.type = source.readInt();
            pm.body = source.readString();
            pm.time = source.readLong();
            pm.uid = source.readString();
            pm.icon = source.readString();
            pm.nickName = source.readString();
            pm.serverId = source.readInt();
            return pm;
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    /**
     * The write order is int, string, long, three strings, int. It must stay matched with
     * createFromParcel, or fields come back shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(body);
        dest.writeLong(time);
        dest.writeString(uid);
        dest.writeString(icon);
        dest.writeString(nickName);
        dest.writeInt(serverId);
    }
}
