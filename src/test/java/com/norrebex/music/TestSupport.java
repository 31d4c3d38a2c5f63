package com.norrebex.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norrebex.music.stub.BackendServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the shared backend stand-in, a clean slate of the app's singletons (Robolectric
 * keeps static fields between tests, while each test gets a new application), and waiting for the
 * app's background work.
 */
public final class TestSupport {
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
        BackendServer server = BackendServer.shared();
        server.latestVersionCode = "1";
        server.forceUpdate = false;
        server.userAvailable = true;
        server.youtubeAvailable = true;
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        return server;
    }

    /** Runs the main looper, its clock going on, until the condition holds, while background work goes on. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
