/*
 * Exposes a bound-service interface through which other components hand playback entries and
 * control codes to the media playback side. Entries sent in are kept in a list owned by the
 * service. Each entry and each recognised control code is relayed as a local broadcast, but only
 * while MediaService is running. Every binder method locks on the stub object, so calls arriving
 * on binder threads run one at a time, and reads return the same list that writes append to.
 */
package com.norrebex.music;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.norrebex.music.media.MediaService;
import com.norrebex.music.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import music.norrebex.com.messaging.ActionCode;
import music.norrebex.com.messaging.MessageCenter;
import music.norrebex.com.messaging.PlaybackInfo;

public class AIDLService extends Service {
    public final String tag = this.getClass().getSimpleName();

    /**
     * Shared by onCreate and the binder methods; this class only ever appends to it, so it grows
     * for the life of the service.
     */
    private List<PlaybackInfo> playList = new ArrayList<>();
    private final MessageCenter.Stub binder = new MessageCenter.Stub() {

        @Override
        public List<PlaybackInfo> getMessages() {
            // The lock is the stub instance, not the service, and it serialises access to
            // playList; the list returned is the live one, not a copy.
            synchronized (this) {
                Log.e(tag, "getInfo invoking getInfo() method , now the list is : " + playList.toString());
                if (playList != null) {
                    return playList;
                }
                return new ArrayList<>();
            }
        }

        @Override
        public void sendMessage(PlaybackInfo info) {
            // A null entry is replaced by a default PlaybackInfo, so the list never gains null. An
            // entry already present, as judged by PlaybackInfo.equals, is not added twice, but it
            // is still broadcast below.
            synchronized (this) {
                if (playList == null) {
                    playList = new ArrayList<>();
                }
                if (info == null) {
                    Log.e(tag, "message is null in In");
                    info = new PlaybackInfo();
                }
                if (!playList.contains(info)) {
                    playList.add(info);
                }
                // When MediaService is not running, the entry is only stored and no broadcast is
                // sent for it.
                if (SystemUtils.isServiceRunning(getApplicationContext(), MediaService.class)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("info", info);
                    intent.putExtras(bundle);
                    intent.setAction("ACTION_PLAY_LIST");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }

        }

        @Override
        public void sendActionCode(ActionCode control) {
            synchronized (this) {
                // A null control becomes a default ActionCode, whose code then decides which
                // branch below runs, if any.
                if (control == null) {
                    Log.e(tag, "control is null");
                    control = new ActionCode();
                }
                if (SystemUtils.isServiceRunning(getApplicationContext(), MediaService.class)) {
                    // Codes 1 to 6 each send one action string, in the order shown; any other
                    // code, or a stopped MediaService, sends nothing.
                    switch (control.getActionCode()) {
                        case 1:
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_VOLUME_RAISE"));
                            break;
                        case 2:
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_VOLUME_LOW"));
                            break;
                        case 3:
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_NEXT"));
                            break;
                        case 4:
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_PRE"));
                            break;
                        case 5:
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_TOGGLE"));
                            break;
                        case 6:
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_CLOSE"));
                            break;
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        // The entry is added before super.onCreate, so a client's first getMessages call already
        // sees one default entry.
        PlaybackInfo info = new PlaybackInfo();
        playList.add(info);
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same stub, so all clients share one playList.
        Log.e(this.getClass().getSimpleName(), String.format("on bind,intent = %s", intent.toString()));
        return binder;
    }
}
