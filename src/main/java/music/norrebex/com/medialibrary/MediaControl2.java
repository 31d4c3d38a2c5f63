/*
 * Drives playback of a playlist of video items through a lazily created YouTube player and a
 * MediaControlView, as one shared instance. The view's listener routes button presses, list clicks
 * and album selections back into this class, which loads a queue, builds a random order for it,
 * and moves through the tracks in list order or in that random order depending on the stored
 * repeat setting. The tracks list, shuffleOrder and currentTrack are shared by the navigation
 * methods, so loadQueue must run before playNext, playPrevious or item clicks. Two pause flags
 * tell a user pause apart from a pause made by the app, and onDestroy clears the singleton so the
 * next getInstance builds a fresh controller.
 */
package music.norrebex.com.medialibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import music.norrebex.com.medialibrary.player.MediaControlView;
import music.norrebex.com.medialibrary.playlist.PlaylistResponse;
import music.norrebex.com.medialibrary.store.LikeRecordStore;
import music.norrebex.com.medialibrary.store.RecentPlayStore;
import music.norrebex.com.medialibrary.store.SettingsStore;
import music.norrebex.com.medialibrary.volume.VolumeController;
import music.norrebex.com.medialibrary.youtube.YoutubeControl;

public class MediaControl2 {

    /**
     * Items of the loaded playlist; navigation indexes into this list, and it is null until
     * loadQueue runs.
     */
    private List<PlaylistResponse.VideoItem> tracks;
    /**
     * A random permutation of the indices 0..tracks.size()-1, rebuilt by shuffleTracks; the
     * non-repeat branches of playNext and playPrevious step through it slot by slot.
     */
    private List<Integer> shuffleOrder;

    /**
     * Track being played; getCurrentPosition finds it by video id, while playNext and playPrevious
     * find it with indexOf.
     */
    private PlaylistResponse.VideoItem currentTrack;
    private ItemProvider trackProvider;
    private MediaControlView player;
    private VolumeController volumeController;
    /**
     * Created by the first playTrack with mode 1 and set back to null by releasePlayer or an error
     * state, after which playTrack builds a new one.
     */
    private MediaControl youtubePlayer;
    private PlaylistResponse playlist;
    private Context context;


    /**
     * Set when pause(false) pauses playback, so setPaused(false) knows it may resume; cleared by
     * playTrack and after resuming.
     */
    private boolean wasPaused;
    /**
     * Set by a user pause; while it is true, setPaused(false) leaves playback paused.
     */
    private boolean userPaused;
    /**
     * Album-selection load in flight, cancelled by disposeLoad before a new load, on view state
     * changes and on release.
     */
    private Disposable pendingLoad;

    /**
     * When true, releasePlayer empties tracks.
     */
    private boolean queueLocked;

    /**
     * Repeat settings are read from and written to SettingsStore on each call rather than cached
     * in this object.
     */
    public void setRepeatOne(boolean isRepeatOne){
        SettingsStore.getInstance(context).getBoolean("SETS_REPEAT_ONE").set(isRepeatOne);
    }

    public void setRepeat(boolean isRepeat){
        SettingsStore.getInstance(context).getBoolean("SETS_REPEAT").set(isRepeat);
    }

    public boolean isRepeatOne(){
        return SettingsStore.getInstance(context).getBoolean("SETS_REPEAT_ONE").get();
    }

    public boolean isRepeat(){
        return SettingsStore.getInstance(context).getBoolean("SETS_REPEAT").get();
    }

    /**
     * Builds the view at once, so methods that use player without a null check rely on initPlayer
     * having run here.
     */
    private MediaControl2(Context context ){
        this.context = context;
        volumeController = VolumeController.getInstance(context);

        initPlayer();
    }

    /**
     * Locking the queue also switches the view's full-screen mode and makes releasePlayer clear
     * the tracks.
     */
    public void setQueueLocked(boolean queueLockedStatus){
        queueLocked = queueLockedStatus;
        player.setFullScreenMode(queueLockedStatus);
    }

    private static MediaControl2 instance;

    /**
     * Only the first context passed is kept; later calls return the existing controller and ignore
     * their argument until onDestroy clears instance.
     */
    public static MediaControl2 getInstance(Context context){
        if(instance == null){
            instance = new MediaControl2(context);
        }
        return instance;
    }

    /**
     * The default start, stop and orientation handlers call empty methods, so restore, close and
     * orientation events do nothing until setStartHandler or setStopHandler replace them; the
     * orientation handler has no setter.
     */
    private Consumer<String> onStart = s -> handleStart(s);

    private Consumer<String> onStop = s -> handleStop(s);

    private Consumer<Integer> onOrientationRequest = orientation -> handleOrientationRequest(orientation);

    private static void handleOrientationRequest(Integer orientation) {


    }

    private static void handleStop(String s) {


    }

    private static void handleStart(String s) {


    }

    /**
     * Creates the view with the device's maximum volume and wires its listener; each callback
     * forwards to a method of this controller or to a store.
     */
    private void initPlayer(){
        player = new MediaControlView(context, this);
        player.setMaxVolume(volumeController.getMaxVolume());

        player.setListener(new MediaControlView.MediaControlListener() {
            @Override
            public void onVolumeUp() {
                // The new volume level is pushed back to the view.
                MediaControl2.this.volumeUp();
                player.setVolumeLevel(volumeController.getCurrentVolume());

            }

            @Override
            public void onVolumeDown() {
                MediaControl2.this.volumeDown();
                player.setVolumeLevel(volumeController.getCurrentVolume());
            }

            @Override
            public void onNext() {
                MediaControl2.this.playNext();
            }

            @Override
            public void onPrevious() {
                MediaControl2.this.playPrevious();
            }

            @Override
            public void onTap() {
                MediaControl2.this.togglePlayPause();
            }

            @Override
            public void onItemClick(int position) {
                // A click on the track already playing is ignored; any other position plays from
                // "0" without reshuffling or refreshing the list view.
                if (position == getCurrentPosition()) {
                    return; // ignore
                }
                currentTrack = tracks.get(position);
                playTrack(1, currentTrack, "0");
            }

            @Override
            public void onRestore() {
                try {
                    // Handler exceptions are printed and swallowed so a failing handler cannot
                    // break the view's callback; the handlers always receive null.
                    onStart.accept(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClose() {
                try {
                    onStop.accept(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onOrientationRequest(int orientation) {
                try {
                    MediaControl2.this.onOrientationRequest.accept(orientation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onListRefresh() {
                // Reloads the liked records from LikeRecordStore into the view on each refresh.
                player.setFavoriteRecords(LikeRecordStore.getInstance(context).getRecords());
            }

            @Override
            public void onLike(String videoId, String name) {
                // Like and unlike both post a record; the two calls differ only in their final
                // argument.
                LikeRecordStore.getInstance(context).postLikeRecord(videoId, name, 0L, 0);
            }

            @Override
            public void onUnlike(String videoId, String name) {
                LikeRecordStore.getInstance(context).postLikeRecord(videoId, name, 0L, 2);
            }


            @Override
            public void onAlbumSongSelected(MediaControlView.SongItem song) {
                // Any earlier load is cancelled first, so only the latest selection can reach
                // onPlaylistLoaded.
                disposeLoad();
                // Shows the loading mode (8) on the main thread, asks trackProvider for the
                // playlist on an io thread, then shows the result on the main thread; any failure,
                // including one thrown by the provider, goes to onLoadError.
                pendingLoad = Observable.just(this)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnNext(this::showLoading)
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .map(config -> fetchPlaylist(song, config))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::onPlaylistLoaded, error -> onLoadError(song, error));

            }

            private void onPlaylistLoaded(PlaylistResponse result) {
                setPlaylistInPlayer(result);
            }

            // Retrying ignores the message and reruns the whole selection, including the cancel
            // and loading steps.
            private void retrySongClick(MediaControlView.SongItem song, String message) {
                onAlbumSongSelected(song);
            }


            private void showLoading(Object o) {
                setPlayerState(8);
            }

            // The provider is the one given to setItemProvider; the second argument is not used.
            private PlaylistResponse fetchPlaylist(MediaControlView.SongItem song, Object o) {
                return trackProvider.createPlaylist(song);
            }

            private void onLoadError(MediaControlView.SongItem song, Throwable error) {
                showErrorWithRetry(message -> retrySongClick(song, message));
            }

            @Override
            public void onItemPlay(int position, PlaylistResponse playlist) {
                // Makes the chosen playlist the new queue and starts at position.
                loadPlaylist(position, playlist);
            }

            @Override
            public void onViewStateChange() {
                // A view state change cancels any album load still in flight.
                disposeLoad();
            }
        });

    }


    public void volumeDown(){
        volumeController.decreaseVolume();
    }

    public void volumeUp(){
        volumeController.increaseVolume();
    }

    /**
     * Plays from the start, since loadQueue turns the null seek into "0".
     */
    public void loadPlaylist(int index, PlaylistResponse playlist){
        loadQueue(index, null, playlist);
    }


    /**
     * Pushes the whole playlist and the current position to the view.
     */
    private void refreshPlayer() {
        player.setPlaylistData(getPlaylist(), getCurrentPosition());
        player.showPlayingSong(getCurrentPosition());
    }

    /**
     * Requires a playlist with at least one item and a position inside its items. Example:
     * loadQueue(2, null, p) records p in RecentPlayStore with its first item's thumbnail, builds a
     * new random order over p's items, plays the third item from "0" and refreshes the list.
     */
    public void loadQueue(int position, String seek, final PlaylistResponse value){
        if (TextUtils.isEmpty(seek)) {
            seek = "0"; // automatically park to the beginning
        }

        RecentPlayStore.getInstance(context).addRecentPlay(value.getEtag(), value.getName(), value.getDesc(), value.getItems().get(0).getThumbnail(), 0);

        setPlaylist(value);
        tracks = value.getItems();

        // The shuffle order is built for the new tracks before the first track plays, so that
        // playNext and playPrevious can step through it once repeat is off.
        shuffleTracks();
        currentTrack = tracks.get(position);
        playTrack(1, currentTrack, seek);

        refreshPlayer();
    }

    /**
     * Only mode 1 creates the YouTube player, and only once; its view is added to the layout and
     * later calls reuse it. Each call resets both pause flags, so a newly loaded track never
     * counts as paused.
     */
    public void playTrack(int mode, PlaylistResponse.VideoItem track, String startAt) {
        if (mode == 1 && youtubePlayer == null) {
            youtubePlayer = new YoutubeControl(context, new YoutubeControl.PlaybackCallback() {

                @Override
                public void onPlaying() {
                    player.setPlayButtonVisibility(View.GONE);
                }

                @Override
                public void onPaused() {
                    player.setPlayButtonVisibility(View.VISIBLE);
                }

                @Override
                public void onEnded() {
                    // Repeat-one replays currentTrack from "0" instead of advancing; otherwise
                    // playNext picks the next track by the repeat setting.
                    if(MediaControl2.this.isRepeatOne()) {
                        // play it again
                        youtubePlayer.load(currentTrack, "0");
                        return;
                    }
                    playNext();
                }

                @Override
                public void onError() {
                }
            });
            player.addContentView(youtubePlayer.getView());
        }
        youtubePlayer.load(track, startAt);
        player.loadPlayerState();
        player.showPlayingSong(getCurrentPosition());
        userPaused = false;
        wasPaused = false;
    }


    public void setPlayerState(int state) {
        if (player != null) {
            player.setMode(state);
        }
    }

    /**
     * Fills shuffleOrder with 0..n-1, then swaps each position i with a random j from 0 to i-1,
     * never with itself. Example with three tracks: i=2 swaps with slot 0 or 1, then i=1 swaps
     * with slot 0. With zero or one track the order is left as built.
     */
    private void shuffleTracks() {
        shuffleOrder = new ArrayList<>();
        for(int j=0;j<tracks.size(); j++) {
            shuffleOrder.add(j);
        }
        Random random = new Random();
        for (int i = shuffleOrder.size() - 1; i >= 1; i--) {
            int j = random.nextInt(i);
            Collections.swap(shuffleOrder, i, j); //swap the elements
        }
    }

    /**
     * With repeat on, advances in list order and wraps to 0 after the last track; with repeat off,
     * moves to the next slot of shuffleOrder, wrapping to its first slot. Example: three tracks,
     * current index 2, repeat on: 2+1 is not below 3, so newIndex stays 0.
     */
    public void playNext() {
        int index = tracks.indexOf(currentTrack);
        int newIndex = 0;
        if(isRepeat()) {
            if (index + 1 < tracks.size())
                newIndex = index + 1;
        }
        else {
            // shuffle
            int shuffleIndex = shuffleOrder.indexOf(index);
            // A current track missing from tracks gives index -1, whose shuffle slot is also -1,
            // so this leads to slot 0 as well.
            if(shuffleIndex + 1 >= shuffleOrder.size()){
                shuffleIndex = 0;
            }
            else {
                shuffleIndex += 1;
            }
            newIndex = shuffleOrder.get(shuffleIndex);
        }


        currentTrack = tracks.get(newIndex);
        // A track the view reports as checked is skipped by calling playNext again from the newly
        // set currentTrack.
        if (player.isSongChecked(newIndex)) {
            playNext();
        } else {
            playTrack(1, currentTrack, "0");
        }
    }

    /**
     * Mirror of playNext: steps back in list order or in shuffleOrder, wrapping from the first
     * entry to the last, and skips checked tracks the same way. Example: current index 0 with
     * repeat on gives tracks.size()-1.
     */
    public void playPrevious() {
        int index = tracks.indexOf(currentTrack);
        int newIndex;

        if(isRepeat()) {
            if(index -1 < 0 ) {
                newIndex = tracks.size()-1;
            } else {
                newIndex = index - 1;
            }
        }
        else {
            int shuffleIndex = shuffleOrder.indexOf(index);
            if(shuffleIndex -1 < 0 ) {
                shuffleIndex = shuffleOrder.size() - 1;
            } else {
                shuffleIndex = shuffleIndex - 1;
            }
            newIndex = shuffleOrder.get(shuffleIndex);
        }
        currentTrack = tracks.get(newIndex);
        if (player.isSongChecked(newIndex)) {
            playPrevious();
        } else {
            playTrack(1, currentTrack, "0");
        }
    }

    /**
     * setPaused(true) does not pause playback; it only clears userPaused when a player exists. The
     * play button is refreshed in either case.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            if (youtubePlayer != null) {
                userPaused = false;
            }
        } else {
            // Playback resumes only if it was paused by pause(false) and not by a user
            // pause.
            if (youtubePlayer != null && wasPaused && !userPaused) {
                youtubePlayer.play();
                wasPaused = false;
            }
        }
        player.refreshPlayButton();
    }
    /**
     * byUser chooses the flag: true marks a user pause that setPaused(false) will not undo, false
     * marks an app pause that it will undo.
     */
    public void pause(boolean byUser) {
        if (byUser) {
            if (youtubePlayer != null) {
                userPaused = true;
                youtubePlayer.pause();
            }
        } else {
            if (youtubePlayer != null) {
                wasPaused = true;
                youtubePlayer.pause();
            }
        }
        player.refreshPlayButton();
    }

    /**
     * Does nothing until a player exists. Resuming here clears userPaused but leaves wasPaused as
     * it is.
     */
    public void togglePlayPause() {
        if (youtubePlayer != null) {
            if (youtubePlayer.isPlaying()) {
                pause(true);
            } else {
                userPaused = false;
                youtubePlayer.play();
            }
            player.refreshPlayButton();
        }
    }


    public boolean isYoutubePlaying() {
        return youtubePlayer != null && youtubePlayer.isPlaying();
    }

    /**
     * Returns -1 before any track has been chosen.
     */
    public int getCurrentIndex() {
        return currentTrack != null ? getCurrentPosition() : -1;
    }

    /**
     * The YouTube player's state (-1 while there is no player).
     */
    public int getPlayState() {
        return youtubePlayer != null ? youtubePlayer.getState() : -1;
    }

    public PlaylistResponse.VideoItem getCurrentTrack() {
        return currentTrack;
    }

    public PlaylistResponse getPlaylist() {
        return playlist;
    }

    public void setPlaylist(PlaylistResponse playlist) {
        this.playlist = playlist;

    }

    /**
     * Shows a fetched playlist in the view's mode 7 without changing the queue; the queue only
     * changes through loadPlaylist or loadQueue.
     */
    public void setPlaylistInPlayer(PlaylistResponse playlist){
        player.setMode(7);
        player.showPlaylist(playlist);
    }

    /**
     * Scans all tracks and returns the last index whose video id matches currentTrack, or 0 when
     * none matches or tracks is null; currentTrack must be set once tracks is.
     */
    public int getCurrentPosition() {
        if (tracks != null) {
            String videoId = currentTrack.getVideoId();
            int foundIndex = 0;
            for (int i=0; i<tracks.size(); i++) {
                if (tracks.get(i).getVideoId().equals(videoId)) {
                    foundIndex = i;
                }
            }
            return foundIndex;
        }
        return 0;
    }

    public void refreshLayout() {
        player.applyMode();
    }

    public void showPlayerWithList(){
        player.setMode(3);
    }

    public void setItemProvider(ItemProvider provider) {
        trackProvider = provider;
    }

    public void setStartHandler(Consumer<String> handler) {
        onStart = handler;
    }

    public void setStopHandler(Consumer<String> handler) {
        onStop = handler;
    }

    /**
     * Flips the value stored under the same key that setRepeat and isRepeat use.
     */
    public void toggleRepeat() {
        boolean setting =  !SettingsStore.getInstance(context).getBoolean("SETS_REPEAT").get();
        SettingsStore.getInstance(context).getBoolean("SETS_REPEAT").set(setting);
    }

    public void toggleRepeatOne() {
        boolean setting =  !SettingsStore.getInstance(context).getBoolean("SETS_REPEAT_ONE").get();
        SettingsStore.getInstance(context).getBoolean("SETS_REPEAT_ONE").set(setting);
    }

    /**
     * Builds a new random order over the current tracks, so tracks must already be loaded.
     */
    public void reshuffle(){
        shuffleTracks();
    }

    /**
     * With true, makes sure a YouTube player exists and plays the current track; with false, only
     * the error bar changes.
     */
    public void setYoutubeState(boolean useYoutubePlayer) {
        if(useYoutubePlayer) {
            if (youtubePlayer != null) {
                int state = youtubePlayer.getState();
                // -1 reloads the current track from "0", and 1 or 3 resume playback. STATE_ERROR drops
                // the player, so playTrack builds a new one. Any other state leaves playback as it is.
                switch (state) {
                    case -1:
                        playTrack(1, this.currentTrack, "0");
                        break;
                    case 1:
                    case 3:
                        youtubePlayer.play();
                        break;
                    case YoutubeControl.STATE_ERROR:
                        youtubePlayer = null;
                        playTrack(1, this.currentTrack, "0");
                        break;
                    default:
                        // ignore
                }
            } else {
                // Without a player, playTrack creates one and loads the current track from "0".
                youtubePlayer = null;
                playTrack(1, this.currentTrack, "0");
            }
        }
        // The error bar is updated for both true and false: using YouTube hides it.
        if(player != null) {
            player.setErrorBarVisible(!useYoutubePlayer);
        }
    }

    /**
     * forever also hides the main view and detaches the player's view first; in both cases the
     * player is released and set to null, so the next playTrack builds a new one.
     */
    public void releasePlayer(boolean forever){
        disposeLoad();
        // A locked queue has its tracks list emptied in place.
        if(queueLocked && tracks !=null) {
            tracks.clear();
        }

        if(forever) {
            player.hideMainView();
            if (youtubePlayer != null) {
                player.removeContentView(youtubePlayer.getView());
            }
        }
        if (youtubePlayer != null) {
            youtubePlayer.release();
            youtubePlayer = null;
        }
    }

    private void disposeLoad() {
        if (pendingLoad != null) {
            pendingLoad.dispose();
            pendingLoad = null;
        }
    }

    /**
     * Releases the view, then the YouTube player without touching the view's layout, and finally
     * clears context and the singleton so getInstance creates a new controller.
     */
    public void onDestroy() {
        Log.d("ttt", "MediaControl onDestroy");

        player.release();
        releasePlayer(false);

        context = null;
        MediaControl2.instance = null;

    }

    /**
     * Hands retry to the view, which calls it when the user asks to retry.
     */
    public void showErrorWithRetry(Consumer<String> retry) {
        player.showErrorWithRetry(retry);
    }

    /**
     * Supplies the playlist for a selected album song; onAlbumSongSelected calls it on an io
     * thread.
     */
    public interface ItemProvider {
        PlaylistResponse createPlaylist(MediaControlView.SongItem song);
    }

}
