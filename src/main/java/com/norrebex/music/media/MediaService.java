/*
 * Runs the floating player while an activity is bound to it. On creation it takes the shared
 * MediaControl2 instance and wires its item lookup, start handler and stop handler. It also
 * registers a local-broadcast receiver for the remote command actions and a system receiver for
 * connectivity changes. Bound clients reach the service through LocalBinder, and every playback
 * method forwards to that one MediaControl2. Closing, whether from the player's own stop or the
 * close command, tells the close callback first and then releases the player. onDestroy removes
 * both receivers before it tears the control down.
 */
package com.norrebex.music.media;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.norrebex.music.activity.media.MediaActivity;
import com.norrebex.music.data.MusicDataManager;
import com.norrebex.music.util.SystemUtils;

import io.reactivex.functions.Consumer;

import music.norrebex.com.medialibrary.MediaControl2;
import music.norrebex.com.medialibrary.playlist.PlaylistResponse;

/**
 * Bound service that owns the floating player (MediaControl2) while an activity plays music, and
 * carries out the remote commands that AIDLService relays as local broadcasts.
 */
public class MediaService extends Service {

    /**
     * onBind hands this to every client, and it always returns this same service instance, so all
     * bound activities drive one player.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Set in onCreate and used by every receiver and delegate without a null check, so all of them
     * rely on onCreate having run first.
     */
    private MediaControl2 mediaControl;
    /**
     * Stays null until a client sets it; closePlayer skips it when null.
     */
    private Consumer<String> closeCallback;

    public class LocalBinder extends Binder {
        public MediaService getService() {
            return MediaService.this;
        }
    }

    /**
     * Registered through LocalBroadcastManager in onCreate, so only broadcasts sent inside this
     * app's process reach it.
     */
    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // String.valueOf turns a null action into the text "null", which falls to the default
            // branch instead of throwing in the switch.
            switch (String.valueOf(intent.getAction())) {
                case "ACTION_VOLUME_RAISE":
                    mediaControl.volumeUp();
                    break;
                case "ACTION_VOLUME_LOW":
                    mediaControl.volumeDown();
                    break;
                case "ACTION_NEXT":
                    mediaControl.playNext();
                    break;
                case "ACTION_PRE":
                    mediaControl.playPrevious();
                    break;
                case "ACTION_TOGGLE":
                    mediaControl.togglePlayPause();
                    break;
                case "ACTION_CLOSE":
                    // closePlayer declares Exception because the callback is an RxJava Consumer.
                    // If the callback throws, the release in closePlayer is skipped, and the
                    // failure is only printed here.
                    try {
                        closePlayer(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state held when the receiver is registered is not a change.
            if (!isInitialStickyBroadcast()) {
                // On each later connectivity change, passes whether a network is now available to
                // the player.
                mediaControl.setYoutubeState(SystemUtils.isNetworkAvailable(context));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mediaControl = MediaControl2.getInstance(this);
        mediaControl.setQueueLocked(false);
        // The player asks this provider for a song's items. It searches the catalogue with albumId
        // as the keyword, and altName goes in the slot that DataTest fills with a playlist etag.
        mediaControl.setItemProvider(song -> MusicDataManager.getInstance(getApplicationContext())
                .searchMusic(song.albumId, song.altName, null));
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context, and
        // REORDER_TO_FRONT brings an existing MediaActivity forward instead of stacking a new one.
        mediaControl.setStartHandler(s -> startActivity(new Intent(this, MediaActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)));
        // The player's own stop also goes through closePlayer, so the close callback fires however
        // the player closes.
        mediaControl.setStopHandler(this::closePlayer);

        IntentFilter commands = new IntentFilter();
        // Must list exactly the strings the switch in commandReceiver compares; an action missing
        // here never reaches the receiver.
        for (String action : new String[]{"ACTION_VOLUME_RAISE", "ACTION_VOLUME_LOW", "ACTION_NEXT",
                "ACTION_PRE", "ACTION_TOGGLE", "ACTION_CLOSE"}) {
            commands.addAction(action);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, commands);
        // Registered on the context, not on LocalBroadcastManager, because connectivity changes
        // come from the system. The first delivery is the sticky current state, which the receiver
        // skips.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Loads the album and plays it from the song at index.
     */
    public void setPlayList(int index, PlaylistResponse album) {
        mediaControl.loadPlaylist(index, album);
    }

    /**
     * Replaces any earlier callback; passing null stops the notifications.
     */
    public void setCloseCallback(Consumer<String> callback) {
        closeCallback = callback;
    }

    /**
     * The callback runs before the release. An exception from it propagates out, and releasePlayer
     * is then not called.
     */
    private void closePlayer(String s) throws Exception {
        if (closeCallback != null) {
            closeCallback.accept(s);
        }
        mediaControl.releasePlayer(true);
    }

    /**
     * Lays the player out again for the current screen size, after a rotation.
     */
    public void refreshLayout() {
        mediaControl.refreshLayout();
    }

    public void toggleRepeat() {
        mediaControl.toggleRepeat();
    }

    public void toggleRepeatOne() {
        mediaControl.toggleRepeatOne();
    }

    /**
     * Opens the player with its list.
     */
    public void showPlayerWithList() {
        mediaControl.showPlayerWithList();
    }

    public boolean isRepeat() {
        return mediaControl.isRepeat();
    }

    public void setRepeat(boolean repeat) {
        mediaControl.setRepeat(repeat);
    }

    public boolean isRepeatOne() {
        return mediaControl.isRepeatOne();
    }

    public void setRepeatOne(boolean repeatOne) {
        mediaControl.setRepeatOne(repeatOne);
    }

    /**
     * Reshuffles the play order, as repeat was just turned off.
     */
    public void reshuffle() {
        mediaControl.reshuffle();
    }

    @Override
    public void onDestroy() {
        // Each receiver is unregistered from the same manager it was registered with. This happens
        // before mediaControl.onDestroy, so no command or network change reaches the control after
        // teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        unregisterReceiver(networkReceiver);
        mediaControl.onDestroy();
        super.onDestroy();
    }
}
