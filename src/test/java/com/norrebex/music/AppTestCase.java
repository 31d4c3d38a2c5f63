/*
 * Base for Robolectric tests. Before each test it resets the app through TestSupport.freshStart,
 * keeps the returned BackendServer so tests can switch its failure flags, and exposes the
 * application and its default preferences.
 */
package com.norrebex.music;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norrebex.music.stub.BackendServer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** A test of the app on the backend stand-in, from a clean slate of the app's singletons. */
public abstract class AppTestCase {
    protected BackendServer server;
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void startFresh() throws Exception {
        server = TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }
}
