// Stand-in for the reading Parcelable of the ETI BlueTherm thermometer service (a device app; no registry serves it).
package uk.co.etiltd.bluetooth.service;

import android.os.Parcel;
import android.os.Parcelable;

/** One probe reading: e the temperature in Celsius, m the probe's serial number, o the probe's name. */
public class bluethermReport implements Parcelable {

    public double e;
    public String m;
    public String o;

    public bluethermReport() {
    }

    protected bluethermReport(Parcel in) {
        e = in.readDouble();
        m = in.readString();
        o = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(e);
        dest.writeString(m);
        dest.writeString(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<bluethermReport> CREATOR = new Creator<bluethermReport>() {
        @Override
        public bluethermReport createFromParcel(Parcel in) {
            return new bluethermReport(in);
        }

        @Override
        public bluethermReport[] newArray(int size) {
            return new bluethermReport[size];
        }
    };
}
