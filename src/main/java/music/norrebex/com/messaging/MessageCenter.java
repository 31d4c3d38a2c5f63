/*
 * A Binder interface for passing playback messages and action codes between processes. Stub is the
 * receiving side: it registers itself under a fixed descriptor, and onTransact decodes each call
 * by transaction code, reads any Parcelable argument, runs the matching abstract method and writes
 * the reply. Subclasses supply getMessages, sendMessage and sendActionCode.
 */
package music.norrebex.com.messaging;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface MessageCenter extends IInterface {
    void sendActionCode(ActionCode actionCode);
    void sendMessage(PlaybackInfo payload);
    List<PlaybackInfo> getMessages();


    public static abstract class Stub extends Binder implements MessageCenter {


        /**
         * attachInterface lets queryLocalInterface return this object to callers in the same
         * process.
         */
        public Stub() {
            attachInterface(this, "music.omni4fun.com.testaidl1.MessageCenter");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the descriptor query so a caller can check which interface it reached.
                case INTERFACE_TRANSACTION : {
                    reply.writeString("music.omni4fun.com.testaidl1.MessageCenter");
                    return true;
                }
                // Code 1 writes the no-exception marker, then the message list as a typed list.
                case  1: {
                    // enforceInterface rejects a parcel whose interface token does not match the
                    // descriptor, so each call must be written with that token first.
                    data.enforceInterface( "music.omni4fun.com.testaidl1.MessageCenter");
                    List<PlaybackInfo> _result = this.getMessages();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case 2: {
                    data.enforceInterface("music.omni4fun.com.testaidl1.MessageCenter");
                    PlaybackInfo _arg0;
                    // A leading int of 0 marks a null argument; otherwise the PlaybackInfo follows
                    // in the parcel.
                    if (0 != data.readInt()) {
                        _arg0 = PlaybackInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.sendMessage(_arg0);
                    reply.writeNoException();
                    // After the call the argument is written back behind the same null flag, with
                    // flag 1 (PARCELABLE_WRITE_RETURN_VALUE), so the caller can read any changes
                    // sendMessage made.
                    if (_arg0 != null) {
                        reply.writeInt(1);
                        _arg0.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Code 3 uses the same null flag and write-back pattern for an ActionCode.
                case 3: {
                    data.enforceInterface("music.omni4fun.com.testaidl1.MessageCenter");
                    ActionCode _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = ActionCode.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.sendActionCode(_arg0);
                    reply.writeNoException();
                    if (_arg0 != null) {
                        reply.writeInt(1);
                        _arg0.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Other codes fall through to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

}
