/*
 * A Parcelable wrapper around one int action code, written to and read from a Parcel as that
 * single int. With no setter, an instance from the no-argument constructor holds 0; only the
 * Parcel constructor sets another value.
 */
package music.norrebex.com.messaging;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionCode implements Parcelable {
    private int actionCode;

    public int getActionCode() {
        return actionCode;
    }

    public ActionCode() {
    }

    public ActionCode(Parcel in) {
        actionCode = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(actionCode);
    }

    /**
     * Lets Binder and Parcel code rebuild instances from incoming parcels.
     */
    public static final Creator<ActionCode> CREATOR = new Creator<ActionCode>() {
        @Override
        public ActionCode createFromParcel(Parcel in) {
            return new ActionCode(in);
        }

        @Override
        public ActionCode[] newArray(int size) {
            return new ActionCode[size];
        }
    };

    @Override
    public String toString() {
        return "actionCode : " + actionCode;
    }

}
