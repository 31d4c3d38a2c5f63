/*
 * Wraps one message string for sending across a binder. writeToParcel writes it, and the Parcel
 * constructor, reached through CREATOR, reads it back. equals and hashCode both use only the
 * message, so equal copies hash alike, and two null messages are equal.
 */
package music.norrebex.com.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Parcelable message passed through MessageCenter. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
public class PlaybackInfo implements Parcelable {
    private String message;

    public PlaybackInfo() {
    }

    /**
     * Reads the single string writeToParcel wrote. A new field must be written and read at the
     * same position in both methods.
     */
    public PlaybackInfo(Parcel in) {
        message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(message);
    }

    public static final Creator<PlaybackInfo> CREATOR = new Creator<PlaybackInfo>() {
        @Override
        public PlaybackInfo createFromParcel(Parcel in) {
            return new PlaybackInfo(in);
        }

        @Override
        public PlaybackInfo[] newArray(int size) {
            return new PlaybackInfo[size];
        }
    };

    /**
     * Two messages are equal when they carry the same text, so the same message sent again over
     * the binder, which arrives as a new object, is found in a list.
     */
    @Override
    public boolean equals(Object other) {
        return this == other
            || other instanceof PlaybackInfo && Objects.equals(message, ((PlaybackInfo) other).message);
    }

    @Override
    public int hashCode() {
        // Matches equals: Objects.hashCode gives 0 for a null message.
        return Objects.hashCode(message);
    }

    @Override
    public String toString() {
        return "message : " + message;
    }
}
