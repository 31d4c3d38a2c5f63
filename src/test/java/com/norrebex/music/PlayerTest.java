/*
 * Drives the music app's floating player end to end under Robolectric: tests either open the album
 * page and let a song click bind MediaService, or create the service directly, then act on the
 * player through MediaControl2 and read its private views by reflection. The YouTube page never
 * runs; tests read the video id out of the HTML last handed to the WebView and fake the page's
 * state callbacks by invoking its JavaScript bridge. Almost every step idles the main looper
 * afterwards, because the player posts its UI and playback work there and an earlier assertion
 * would see stale state. Remote control is exercised through raw binder transactions against
 * AIDLService.
 */
package com.norrebex.music;

import static com.norrebex.music.TestSupport.click;
import static com.norrebex.music.TestSupport.rows;
import static com.norrebex.music.TestSupport.textOf;
import static com.norrebex.music.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrebex.music.activity.media.MediaActivity;
import com.norrebex.music.data.MusicDataManager;
import com.norrebex.music.data.repository.media.LikeSingersRepository;
import com.norrebex.music.media.MediaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import music.norrebex.com.medialibrary.MediaControl2;
import music.norrebex.com.medialibrary.player.MediaControlView;
import music.norrebex.com.medialibrary.playlist.PlaylistResponse;
import music.norrebex.com.medialibrary.store.LikeRecordStore;
import music.norrebex.com.medialibrary.store.RecentPlayStore;
import music.norrebex.com.medialibrary.store.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestCase {
    private MediaService service;

    /**
     * Runs before each test: clearing FIRST_INIT keeps the app off its first-run path, and a liked
     * singer is posted under the same keyword that openAlbumPage looks up as a home section and
     * the album searches use.
     */
    @Before
    public void setUp() throws Exception {
        prefs.edit().putBoolean("FIRST_INIT", false).commit();
        LikeSingersRepository.getInstance(app).postLikeSingers("周杰倫", 0);
    }

    /**
     * getDeclaredField looks only at the owner's runtime class, not its superclasses, so an
     * inherited field fails; reflective failures become an AssertionError so tests fail without
     * declaring checked exceptions.
     */
    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private MediaControl2 control() {
        return MediaControl2.getInstance(app);
    }

    /**
     * view, main and web re-read the reflective chain on every call, so they return the objects
     * the player holds at that moment rather than ones captured earlier.
     */
    private MediaControlView view() {
        return (MediaControlView) field(control(), "player");
    }

    private View main() {
        return (View) field(view(), "mainView");
    }

    /**
     * The YouTube player is read as a MediaControl and its view cast to WebView so the shadow can
     * report loaded pages, registered bridges and evaluated JavaScript.
     */
    private WebView web() {
        return (WebView) ((music.norrebex.com.medialibrary.MediaControl) field(control(), "youtubePlayer")).getView();
    }

    /** The video id of the page the YouTube player loaded last. */
    private String video() {
        // Slices the id out of the last loaded page: 9 is the length of the videoId:' marker, so
        // at lands on the id's first character and the id runs to the next single quote; for a
        // page holding videoId:'jay01v2' the result is jay01v2. The marker must be present.
        String page = shadowOf(web()).getLastLoadDataWithBaseURL().data;
        int at = page.indexOf("videoId:'") + 9;
        return page.substring(at, page.indexOf('\'', at));
    }

    /** Plays YouTube's part: the page reports a player state through its bridge. */
    private void youtube(int state) throws Exception {
        // The bridge's class is not visible here, so onStateChange is found and invoked
        // reflectively; idling afterwards lets the player's reaction, such as loading the next
        // song, reach the WebView before the caller asserts.
        Object bridge = shadowOf(web()).getJavascriptInterface("Bridge");
        bridge.getClass().getMethod("onStateChange", int.class).invoke(bridge, state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast, shown in the toast layout. */
    private static String toastText() {
        // Works only for toasts inflated from the layout holding txv_msg, and sees only the most
        // recent toast.
        return ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txv_msg)).getText().toString();
    }

    private void touch(View target, float x1, float y1, float x2, float y2) {
        // The three events share one down time so the view reads them as a single gesture, 50 ms
        // apart; the first test uses near-zero moves as taps, horizontal drags to change song and
        // a vertical drag to change volume.
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view's top edge in its window, after layout. */
    private static int top(View view) {
        // getLocationInWindow fills x then y, so index 1 is the top edge; tests compare it with
        // another view's top plus height to check one view sits fully below the other.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    private PlaylistResponse album(String keyword, String etag) {
        // The etag picks the fixture playlist; the tests below treat jay01 as three songs and
        // jay02 as four.
        return MusicDataManager.getInstance(app).searchMusic(keyword, etag, null);
    }

    /** MediaService as the host starts it for a bind, playing the album from the given song. */
    private void play(PlaylistResponse album, int index) {
        // The service is created with no activity and no bind, then given the album and start
        // index; idling lets the player load that song's page before the caller reads video().
        service = Robolectric.buildService(MediaService.class).create().get();
        service.setPlayList(index, album);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Kept so the activity built by openAlbumPage stays reachable for the rest of the test.
     */
    private ActivityController<MediaActivity> controller;

    /** The album page of the first 周杰倫 playlist, with MediaService ready to be bound. */
    private MediaActivity openAlbumPage() throws Exception {
        // setup() takes the activity through create, start and resume. The home must show five
        // sections, and clicking the first row of the singer's section must open a three-song
        // list; only then is a bindable MediaService prepared, so the bind a later song click
        // starts can reach it.
        controller = Robolectric.buildActivity(MediaActivity.class, new Intent(app, MediaActivity.class)).setup();
        MediaActivity activity = controller.get();
        waitUntil("home sections", () -> MediaTest.sectionTitles(activity).size() == 5);
        click(rows(MediaTest.section(activity, "周杰倫").findViewById(R.id.rv)).get(0));
        waitUntil("album page", () -> activity.findViewById(R.id.rv_list) != null
                && activity.findViewById(R.id.rv_list).isShown() && MediaTest.listTitles(activity).size() == 3);
        service = TestSupport.bindableMediaService();
        return activity;
    }

    /**
     * The wait ends once the control's youtubePlayer field is set, after which web() and video()
     * have a WebView to read.
     */
    private MediaActivity playFromAlbumPage(int index) throws Exception {
        MediaActivity activity = openAlbumPage();
        click(rows(activity.findViewById(R.id.rv_list)).get(index));
        waitUntil("playing", () -> field(control(), "youtubePlayer") != null);
        return activity;
    }

    @Test
    public void playingAnAlbumShowsTheFloatingPlayerAndFollowsTheUsersGestures() throws Exception {
        // Row 1 is the second song, so the page loads v2, while the first recent-play record holds
        // the album-level id jay01.
        MediaActivity activity = playFromAlbumPage(1);
        assertEquals(1, view().getMode());
        assertEquals(View.VISIBLE, main().getVisibility());
        assertTrue(main().isAttachedToWindow());
        assertEquals("jay01v2", video());
        assertEquals("周杰倫 經典情歌", ((android.widget.TextView) activity.findViewById(R.id.txv_playing_name)).getText().toString());
        assertEquals("jay01", RecentPlayStore.getInstance(app).getRecords().get(0).videoId);

        // Reporting state 1 then 0 through the bridge makes the player move on from v2 to v3.
        youtube(1);
        youtube(0);
        assertEquals("jay01v3", video());

        View touchLayer = main().findViewById(music.norrebex.com.medialibrary.R.id.fl_touch);
        // A tap switches the player to mode 2. A leftward drag then goes from v3 to v1, wrapping
        // forward past the end of the three songs, and a rightward drag goes from v1 back to v3,
        // wrapping backward.
        touch(touchLayer, 10, 10, 10, 10);
        waitUntil("player opened", () -> view().getMode() == 2);
        touch(touchLayer, 300, 100, 100, 110);
        assertEquals("jay01v1", video());
        touch(touchLayer, 100, 100, 300, 110);
        assertEquals("jay01v3", video());
        // With state 1 reported, a two-pixel move still counts as a tap and pauses through
        // evaluated JavaScript; dragging upward from y 300 to 100 raises the music stream volume.
        youtube(1);
        touch(touchLayer, 50, 50, 52, 52);
        assertEquals("player.pauseVideo();", shadowOf(web()).getLastEvaluatedJavascript());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        touch(touchLayer, 100, 300, 100, 100);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);

        // With no touches for eleven seconds the player falls back to mode 1 by itself, so its
        // timeout must be shorter than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, view().getMode());

        // In mode 3 the album panel shows the album name and song count and lies wholly below the
        // video container.
        view().setMode(3);
        shadowOf(Looper.getMainLooper()).idle();
        View albumPanel = main().findViewById(music.norrebex.com.medialibrary.R.id.fl_playing_album);
        View video = main().findViewById(music.norrebex.com.medialibrary.R.id.fl_container_view);
        assertTrue(albumPanel.isShown());
        assertEquals("周杰倫 經典情歌", textOf(albumPanel, music.norrebex.com.medialibrary.R.id.txv_playing_name));
        assertEquals("3首", textOf(albumPanel, music.norrebex.com.medialibrary.R.id.txv_playing_count));
        assertTrue(top(albumPanel) >= top(video) + video.getHeight());
        RecyclerView list = main().findViewById(music.norrebex.com.medialibrary.R.id.rv_list);
        View first = rows(list).get(0);
        // Liking the first row records v1 and a second click removes it, so the like button
        // toggles rather than adding duplicates.
        first.findViewById(music.norrebex.com.medialibrary.R.id.igv_like).performClick();
        assertEquals("jay01v1", LikeRecordStore.getInstance(app).getRecords().get(0).videoId);
        first.findViewById(music.norrebex.com.medialibrary.R.id.igv_like).performClick();
        assertTrue(LikeRecordStore.getInstance(app).getRecords().isEmpty());
        // The full-screen button flips between modes 4 and 3 and stays visible in mode 4.
        click(main().findViewById(music.norrebex.com.medialibrary.R.id.igv_fullScreen));
        assertEquals(4, view().getMode());
        assertTrue(video.isShown());
        assertTrue(main().findViewById(music.norrebex.com.medialibrary.R.id.igv_fullScreen).isShown());
        click(main().findViewById(music.norrebex.com.medialibrary.R.id.igv_fullScreen));
        assertEquals(3, view().getMode());
        // In mode 7 the album panel must lie wholly below the toolbar instead of the video.
        view().setMode(7);
        shadowOf(Looper.getMainLooper()).idle();
        View toolbar = main().findViewById(music.norrebex.com.medialibrary.R.id.csl_tool_bar);
        assertTrue(top(albumPanel) >= top(toolbar) + toolbar.getHeight());

        // Dropping the active network and broadcasting a connectivity change shows the error bar;
        // restoring the saved NetworkInfo and broadcasting the same intent again hides it and
        // resumes playback through playVideo.
        Intent offline = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(offline);
        shadowOf(Looper.getMainLooper()).idle();
        View errorBar = main().findViewById(music.norrebex.com.medialibrary.R.id.fl_error_bar);
        assertEquals(View.VISIBLE, errorBar.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(offline);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, errorBar.getVisibility());
        assertEquals("player.playVideo();", shadowOf(web()).getLastEvaluatedJavascript());

        // The activity is told of landscape through onConfigurationChanged instead of being
        // recreated, so the same player view must stretch its width to the display's width.
        view().setMode(2);
        RuntimeEnvironment.setQualifiers("+land");
        activity.onConfigurationChanged(app.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Point size = new android.graphics.Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        assertEquals(size.x, main().getLayoutParams().width);

        // Closing hides the floating player and the activity's playing bar and unbinds the service
        // connection.
        click(main().findViewById(music.norrebex.com.medialibrary.R.id.fl_close));
        assertEquals(View.GONE, main().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_playing_album).getVisibility());
        assertTrue(shadowOf(app).getUnboundServiceConnections().size() > 0);
    }

    @Test
    public void rotatingAndPlayingAgainWhileTheBindIsPendingWaitForTheService() throws Exception {
        // Both rows are clicked before any queued task runs, so the second request arrives while
        // the first bind is still pending.
        MediaActivity activity = openAlbumPage();
        List<View> songs = rows(activity.findViewById(R.id.rv_list));
        List<Throwable> errors = new ArrayList<>();
        // Errors RxJava cannot deliver go to this global handler instead of crashing, so they are
        // collected and asserted empty; the finally block resets the handler so other tests keep
        // the default.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(errors::add);
        try {
            songs.get(0).performClick();
            songs.get(1).performClick();
            // Running one task at a time stops as soon as the activity holds a service connection,
            // so the configuration change lands before the remaining queued work.
            while (field(activity, "mServiceConnection") == null) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            activity.onConfigurationChanged(app.getResources().getConfiguration());
            waitUntil("playing", () -> field(control(), "youtubePlayer") != null);
        } finally {
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(null);
        }
        // List.of() equals any empty list, so this passes only when no error was reported; the
        // expected v1 is row 0's song, so the click made during the pending bind does not replace
        // the first.
        assertEquals(List.of(), errors);
        assertEquals("jay01v1", video());
    }

    @Test
    public void repeatButtonsToggleRepeatAndRepeatOne() throws Exception {
        // SETS_REPEAT starts true and repeat-one starts dimmed at half alpha. Each repeat click
        // flips the setting and its icon, and turning repeat off leaves a shuffleOrder on the
        // control; repeat-one shows its state only through alpha, 1 when on and 0.5 when off.
        MediaActivity activity = playFromAlbumPage(0);
        ImageView repeat = activity.findViewById(R.id.igv_repeat);
        ImageView repeatOne = activity.findViewById(R.id.igv_repeat_one);
        assertTrue(SettingsStore.getInstance(app).getBoolean("SETS_REPEAT").get());
        assertEquals(0.5f, repeatOne.getAlpha(), 0.01);

        repeat.performClick();
        assertFalse(SettingsStore.getInstance(app).getBoolean("SETS_REPEAT").get());
        assertEquals(R.drawable.baseline_shuffle_white_24, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        assertEquals("隨機播放", toastText());
        assertTrue(field(control(), "shuffleOrder") != null);
        repeat.performClick();
        assertTrue(SettingsStore.getInstance(app).getBoolean("SETS_REPEAT").get());
        assertEquals(R.drawable.baseline_repeat_white_24, shadowOf(repeat.getDrawable()).getCreatedFromResId());

        repeatOne.performClick();
        assertTrue(SettingsStore.getInstance(app).getBoolean("SETS_REPEAT_ONE").get());
        assertEquals(1f, repeatOne.getAlpha(), 0.01);
        assertEquals("單曲循環開啟", toastText());
        repeatOne.performClick();
        assertEquals(0.5f, repeatOne.getAlpha(), 0.01);
    }

    @Test
    public void nextAndPreviousFollowListOrderWithRepeatAndWrap() throws Exception {
        // From index 0 of the four-song list, previous wraps to index 3 (v4), and next wraps back
        // to v1 and then v2, so with repeat on songs follow list order.
        play(album("周杰倫", "jay02"), 0);
        control().playPrevious();
        assertEquals("jay02v4", video());
        assertEquals(3, control().getCurrentIndex());
        control().playNext();
        assertEquals("jay02v1", video());
        control().playNext();
        assertEquals("jay02v2", video());
    }

    @Test
    public void withRepeatOffNextAndPreviousStepThroughTheShuffledOrder() throws Exception {
        // With repeat off, shuffleOrder must move every index, as the loop checks. Navigation
        // steps by position in that order: for [2,3,1,0], index 0 sits at 3, next plays order[0]+1
        // = v3, and two previous reach position (3+3)%4 = 2, playing order[2]+1 = v2; adding 3
        // instead of subtracting 1 keeps the modulo non-negative.
        SettingsStore.getInstance(app).getBoolean("SETS_REPEAT").set(false);
        play(album("周杰倫", "jay02"), 0);
        @SuppressWarnings("unchecked")
        List<Integer> order = new ArrayList<>((List<Integer>) field(control(), "shuffleOrder"));
        for (int i = 0; i < order.size(); i++) {
            assertNotEquals(i, (int) order.get(i));
        }
        int at = order.indexOf(0);
        control().playNext();
        assertEquals("jay02v" + (order.get((at + 1) % 4) + 1), video());
        control().playPrevious();
        control().playPrevious();
        assertEquals("jay02v" + (order.get((at + 3) % 4) + 1), video());
    }

    @Test
    public void aLibraryCallerCanOpenTheListAndTurnRepeatOffRightAfterLoading() throws Exception {
        // The list is loaded without any service, then opened and given an explicit measure and
        // layout, because scrollBy moves a RecyclerView only after it has been laid out.
        control().loadPlaylist(0, album("周杰倫", "jay02"));
        view().setMode(3);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main().findViewById(music.norrebex.com.medialibrary.R.id.rv_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100);
        list.scrollBy(0, 50);

        // Turning repeat off right after loading and scrolling must still let next load a jay02
        // song other than v1.
        control().setRepeat(false);
        control().playNext();
        assertNotEquals("jay02v1", video());
        assertTrue(video().startsWith("jay02v"));
    }

    @Test
    public void skippedSongsArePassedOverAndTheLastOneCannotBeSkipped() throws Exception {
        // Skipping row 1 makes next go from v1 straight to v3. Skipping rows 0 and 2 as well would
        // leave no song, so the last skip is refused: isSongChecked(2) stays false and a toast
        // explains why.
        play(album("周杰倫", "jay01"), 0);
        view().setMode(3);
        RecyclerView list = main().findViewById(music.norrebex.com.medialibrary.R.id.rv_list);
        rows(list).get(1).findViewById(music.norrebex.com.medialibrary.R.id.igv_skip).performClick();
        control().playNext();
        assertEquals("jay01v3", video());
        rows(list).get(0).findViewById(music.norrebex.com.medialibrary.R.id.igv_skip).performClick();
        rows(list).get(2).findViewById(music.norrebex.com.medialibrary.R.id.igv_skip).performClick();
        assertFalse(view().isSongChecked(2));
        assertEquals("已無法再略過歌曲", toastText());
    }

    @Test
    public void repeatOneReplaysTheEndedSong() throws Exception {
        // With repeat-one on, ending v2 reloads v2 instead of moving on, and the play state then
        // reads -1.
        SettingsStore.getInstance(app).getBoolean("SETS_REPEAT_ONE").set(true);
        play(album("周杰倫", "jay01"), 1);
        youtube(1);
        youtube(0);
        assertEquals("jay01v2", video());
        assertEquals(-1, control().getPlayState());
    }

    private IBinder remote() {
        // Creates AIDLService and returns the binder it gives a binding client.
        return Robolectric.buildService(AIDLService.class).create().get().onBind(new Intent());
    }

    /** A call from another app: the argument arrives as a new object read from the parcel. */
    private static void transact(IBinder binder, int transaction, java.util.function.Consumer<Parcel> argument) throws Exception {
        // The interface token must match what the stub checks. The int 1 is the marker AIDL writes
        // before a non-null parcelable, so the service reads a new object from the parcel instead
        // of sharing one; readException rethrows any exception the service wrote to the reply.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("music.omni4fun.com.testaidl1.MessageCenter");
        data.writeInt(1);
        argument.accept(data);
        binder.transact(transaction, data, reply, 0);
        reply.readException();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sendActionCode(IBinder binder, int code) throws Exception {
        // Transaction 3 carries one int action code after the marker.
        transact(binder, 3, data -> data.writeInt(code));
    }

    private void serviceRunning(boolean running) {
        // Sets what ActivityManager reports as running: nothing when false, or one entry naming
        // MediaService; the remote actions below act only once that entry is present.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, MediaService.class);
            services.add(info);
        }
        shadowOf(am).setServices(services);
    }

    @Test
    public void remoteControlKeepsMessagesAndDrivesTheRunningPlayer() throws Exception {
        // The center starts with one message, and after two identical sends it holds two.
        IBinder binder = remote();
        music.norrebex.com.messaging.MessageCenter center = (music.norrebex.com.messaging.MessageCenter)
                binder.queryLocalInterface("music.omni4fun.com.testaidl1.MessageCenter");
        assertEquals(1, center.getMessages().size());
        transact(binder, 2, data -> data.writeString("下一首"));
        transact(binder, 2, data -> data.writeString("下一首"));
        assertEquals(2, center.getMessages().size());

        // Code 3 leaves v1 playing until the service is reported running. Then 3 and 4 step next
        // and back, 1 and 2 raise and lower the volume by one step, 5 pauses, the page is still v1
        // after 9, and 6 runs the service's close callback and hides the player.
        play(album("周杰倫", "jay01"), 0);
        sendActionCode(binder, 3);
        assertEquals("jay01v1", video());
        serviceRunning(true);
        sendActionCode(binder, 3);
        assertEquals("jay01v2", video());
        sendActionCode(binder, 4);
        assertEquals("jay01v1", video());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        sendActionCode(binder, 1);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        sendActionCode(binder, 2);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        youtube(1);
        sendActionCode(binder, 5);
        assertEquals("player.pauseVideo();", shadowOf(web()).getLastEvaluatedJavascript());
        sendActionCode(binder, 9);
        assertEquals("jay01v1", video());
        boolean[] closed = {false};
        service.setCloseCallback(s -> closed[0] = true);
        sendActionCode(binder, 6);
        assertTrue(closed[0]);
        assertEquals(View.GONE, main().getVisibility());
    }

    @Test
    public void lockedQueueGivesTheFourButtonToolbarWithFavouritesAndTheAlbumGrid() throws Exception {
        // Two liked songs, an item provider that searches by a song's albumId and altName, and a
        // locked queue set before loading give the mode-2 toolbar five visible buttons with
        // distinct labels.
        LikeRecordStore.getInstance(app).postLikeRecord("jay02v1", "收藏的歌", 0L, 0);
        LikeRecordStore.getInstance(app).postLikeRecord("jay02v2", "收藏的歌2", 0L, 0);
        control().setItemProvider(song -> MusicDataManager.getInstance(app).searchMusic(song.albumId, song.altName, null));
        control().setQueueLocked(true);
        control().loadPlaylist(0, album("周杰倫", null));
        shadowOf(Looper.getMainLooper()).idle();
        view().setMode(2);
        Set<String> labels = new HashSet<>();
        for (int button : new int[]{music.norrebex.com.medialibrary.R.id.lin_tb_favor, music.norrebex.com.medialibrary.R.id.lin_tb_list,
                music.norrebex.com.medialibrary.R.id.lin_tb_control, music.norrebex.com.medialibrary.R.id.lin_tb_home,
                music.norrebex.com.medialibrary.R.id.lin_tb_mini}) {
            assertTrue(main().findViewById(button).isShown());
            labels.add(((TextView) ((ViewGroup) main().findViewById(button)).getChildAt(1)).getText().toString());
        }
        assertEquals(5, labels.size());
        // The favourites mode lists the liked songs, and unliking a row removes it at once until
        // the store is empty; the list and control buttons switch to modes 3 and 2.
        click(main().findViewById(music.norrebex.com.medialibrary.R.id.lin_tb_favor));
        assertEquals(5, view().getMode());
        RecyclerView list = main().findViewById(music.norrebex.com.medialibrary.R.id.rv_list);
        assertEquals("收藏的歌", textOf(rows(list).get(0), music.norrebex.com.medialibrary.R.id.txv_title));
        rows(list).get(0).findViewById(music.norrebex.com.medialibrary.R.id.igv_like).performClick();
        assertEquals(1, rows(list).size());
        assertEquals("收藏的歌2", textOf(rows(list).get(0), music.norrebex.com.medialibrary.R.id.txv_title));
        rows(list).get(0).findViewById(music.norrebex.com.medialibrary.R.id.igv_like).performClick();
        assertTrue(LikeRecordStore.getInstance(app).getRecords().isEmpty());
        click(main().findViewById(music.norrebex.com.medialibrary.R.id.lin_tb_list));
        assertEquals(3, view().getMode());
        click(main().findViewById(music.norrebex.com.medialibrary.R.id.lin_tb_control));
        assertEquals(2, view().getMode());

        // With the fake server down, the home grid still offers two albums, but opening the second
        // leads to mode 9; once the server is back, the error view retries and reaches mode 7 with
        // that album's four songs.
        server.down = true;
        click(main().findViewById(music.norrebex.com.medialibrary.R.id.lin_tb_home));
        assertEquals(6, view().getMode());
        GridView grid = main().findViewById(music.norrebex.com.medialibrary.R.id.gv_album);
        assertEquals(2, grid.getAdapter().getCount());
        // The cell is built through the adapter, so its click does not depend on the grid having
        // laid out children.
        View cell = grid.getAdapter().getView(1, null, grid);
        click(cell.findViewById(music.norrebex.com.medialibrary.R.id.lin_album_item));
        waitUntil("error view", () -> view().getMode() == 9);
        server.down = false;
        click(main().findViewById(music.norrebex.com.medialibrary.R.id.lin_error));
        waitUntil("album songs", () -> view().getMode() == 7);
        assertEquals("周杰倫 節奏快歌 第1首", textOf(rows(list).get(0), music.norrebex.com.medialibrary.R.id.txv_title));
        assertEquals(4, rows(list).size());
    }
}
