/*
 * Helpers shared by the Robolectric tests. freshStart puts the BackendServer's switches back to
 * their defaults and clears the app's singletons by reflection. start and bindableMediaService set
 * up components, and click, rows and the text helpers drive and read the UI. waitUntil advances
 * the main looper until a condition holds, giving background work time to finish.
 */
package com.norrebex.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrebex.music.media.MediaService;
import com.norrebex.music.stub.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import music.norrebex.com.medialibrary.store.LikeRecordStore;

/**
 * Test helpers: the shared backend stand-in, a clean slate of the app's singletons (Robolectric
 * keeps static fields between tests, while each test gets a new application), and waiting for the
 * app's background work.
 */
public final class TestSupport {
    /**
     * Each class listed here has to keep its instance in a static field of its own type, or
     * freshStart leaves it alone. A misspelt name makes Class.forName throw, which fails
     * freshStart.
     */
    private static final String[] SINGLETONS = {
            "music.norrebex.com.medialibrary.MediaControl2",
            "music.norrebex.com.medialibrary.store.RecentPlayStore",
            "music.norrebex.com.medialibrary.store.SettingsStore",
            "music.norrebex.com.medialibrary.store.LikeRecordStore",
            "music.norrebex.com.medialibrary.volume.VolumeController",
            "com.norrebex.music.activity.splash.SplashPresenter",
            "com.norrebex.music.data.repository.PreferenceStore",
            "com.norrebex.music.data.repository.media.AppDatabase",
            "com.norrebex.music.data.repository.media.MusicUsageRepository",
            "com.norrebex.music.data.repository.media.LikeSingersRepository",
            "com.norrebex.music.data.repository.media.LikeMusicTypeRepository",
            "com.norrebex.music.data.MusicDataManager",
            "com.norrebex.music.service.firebase.FirebaseTracker",
            "com.norrebex.music.service.LogReporter",
    };

    private TestSupport() {
    }

    /** Starts the backend stand-in once, puts its settings back, and drops the app's singletons. */
    public static BackendServer freshStart() throws Exception {
        // The same server is shared by all tests, so every switch a test may flip is set back:
        // version code "1", no forced update, user and youtube endpoints up, server not down, no
        // failing keyword.
        BackendServer server = BackendServer.shared();
        server.latestVersionCode = "1";
        server.forceUpdate = false;
        server.userAvailable = true;
        server.youtubeAvailable = true;
        server.down = false;
        server.failingKeyword = null;
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                // Only static fields typed as the class itself are cleared. Constants and other
                // static fields keep their values.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    // A Room database is closed before its field is cleared, so its connection is
                    // not left open while the next test builds a new database.
                    if (field.get(null) instanceof android.arch.persistence.room.RoomDatabase) {
                        ((android.arch.persistence.room.RoomDatabase) field.get(null)).close();
                    }
                    field.set(null, null);
                }
            }
        }
        return server;
    }

    public static Activity start(Class<? extends Activity> type, Intent intent) {
        // setup runs the activity through create, start, resume and visible before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Plays the host's part in binding MediaService: the bind is handed the service's binder. */
    public static MediaService bindableMediaService() {
        // The service is created but not bound. Its binder from onBind(null) is registered with
        // the shadow application, so a bindService call for MediaService connects to this very
        // instance.
        MediaService service = Robolectric.buildService(MediaService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaService.class), service.onBind(null));
        return service;
    }

    /** Clicks once the click throttle has passed, and runs what the click posted. */
    public static void click(View view) throws InterruptedException {
        // Waits 550 ms of real time so the click throttle lets the click through, then idles the
        // main looper so the work the click posted has run when this returns.
        Thread.sleep(550);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list rows a RecyclerView shows now. */
    public static List<View> rows(RecyclerView rv) {
        // Measures and lays the list out at 1080 by 4000 pixels so its rows are bound even without
        // a real window. Only rows that fit in that height are returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    /** The texts of the views with the given id in the list's rows; none while the list is not shown. */
    public static List<String> titles(RecyclerView rv, int id) {
        List<String> titles = new ArrayList<>();
        // A null or hidden list gives an empty result instead of stale rows.
        if (rv != null && rv.isShown()) {
            for (View row : rows(rv)) {
                titles.add(textOf(row, id));
            }
        }
        return titles;
    }

    /** The text of the activity's view with the given id. */
    public static String text(Activity activity, int id) {
        // Searches the decor view, so it finds any view in the activity's window.
        return textOf(activity.getWindow().getDecorView(), id);
    }

    /** The video ids of the liked songs, in stored order. */
    public static List<String> liked(Context context) {
        List<String> ids = new ArrayList<>();
        for (LikeRecordStore.LikeRecord r : LikeRecordStore.getInstance(context).getRecords()) {
            ids.add(r.videoId);
        }
        return ids;
    }

    /** The text of a row's view with the given id. */
    public static String textOf(View row, int id) {
        // The view must exist and be a TextView; otherwise this throws a NullPointerException or a
        // ClassCastException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, its clock going on, until the condition holds, while background work goes on. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds of wall-clock time. Each round advances the main looper's
        // clock by 50 ms, so delayed posts run, then checks the condition and sleeps 20 ms of real
        // time to let background threads progress.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Checks the condition once more after the deadline, and the failure message names what
        // was being waited for.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
