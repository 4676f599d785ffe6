// Stand-in for the device maker's mapping SDK (com.ro.mapping.base.protocol.RsDevice), which this
// machine cannot have: an input device that the gamepad service holds.
package com.ro.mapping.base.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class RsDevice implements Parcelable {
    public String name;
    public int vendorId;
    public int productId;
    public int versionId;
    /** The service's handle of the opened device. */
    public int fd;

    public RsDevice(String name, int vendorId, int productId, int versionId, int fd) {
        this.name = name;
        this.vendorId = vendorId;
        this.productId = productId;
        this.versionId = versionId;
        this.fd = fd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(vendorId);
        dest.writeInt(productId);
        dest.writeInt(versionId);
        dest.writeInt(fd);
    }

    public static final Creator<RsDevice> CREATOR = new Creator<RsDevice>() {
        @Override
        public RsDevice createFromParcel(Parcel in) {
            return new RsDevice(in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public RsDevice[] newArray(int size) {
            return new RsDevice[size];
        }
    };
}
