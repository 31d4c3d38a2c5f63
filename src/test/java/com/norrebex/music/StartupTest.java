/*
 * Covers app start: SplashActivity's intro and agreement links, PermissionActivity's chain of
 * checks, and SplashPresenter's state queries. The checks run in order: network, account creation,
 * version, then the overlay permission. Network and overlay state are set through Robolectric
 * shadows, while account and version outcomes are steered through the server's fields. The prefs
 * keys "aaa", "ab" and "t" are read back to see what the app saved. Tests see which screen came
 * next through the shadow's queue of started intents, and getNextStartedActivity removes each
 * entry it returns.
 */
package com.norrebex.music;

import static com.norrebex.music.TestSupport.text;
import static com.norrebex.music.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrebex.music.activity.about.WebViewActivity;
import com.norrebex.music.activity.media.MediaActivity;
import com.norrebex.music.activity.setting.SettingActivity;
import com.norrebex.music.activity.splash.PermissionActivity;
import com.norrebex.music.activity.splash.SplashActivity;
import com.norrebex.music.activity.splash.SplashPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestCase {

    /**
     * Overlay drawing is allowed by default, so only the test that turns it off reaches the
     * overlay step.
     */
    @Before
    public void setUp() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * on sets a connected Wi-Fi NetworkInfo as the active network; off clears it, so the app finds
     * no connection.
     */
    private void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (on) {
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    /**
     * Registers the account on the server under region "TW" and stores the same pair in prefs
     * "aaa" and "ab", so the account step passes and the checks go straight on to the version.
     */
    private void knownAccount() {
        synchronized (server) {
            server.accounts.put("acc-known", "TW");
        }
        prefs.edit().putString("aaa", "acc-known").putString("ab", "TW").commit();
    }

    /** Takes the activities started so far and tells whether one of them is the given one. */
    static boolean started(Activity from, Class<?> target) {
        // Every intent polled here is taken off the queue, including those before a match. Called
        // again inside waitUntil, it looks only at intents started since the previous call.
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The intro is over once lin_center becomes visible; only then are the version text, the start
     * button and the agreement checked.
     */
    @Test
    public void splashPlaysTheIntroThenShowsTheAgreementAndStartButton() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("intro end", () -> splash.findViewById(R.id.lin_center).getVisibility() == View.VISIBLE);

        assertEquals("體驗版 v1.0.2", text(splash, R.id.tv_version));
        Button start = splash.findViewById(R.id.btn);
        assertEquals("開始", start.getText().toString());
        assertEquals(View.VISIBLE, start.getVisibility());
        // tv_state carries clickable spans: the first opens the privacy page and the second the
        // terms page, each through WebViewActivity with the address in the "url" extra.
        Spanned agreement = (Spanned) ((TextView) splash.findViewById(R.id.tv_state)).getText();
        ClickableSpan[] links = agreement.getSpans(0, agreement.length(), ClickableSpan.class);
        assertEquals("隱私權政策", agreement.subSequence(agreement.getSpanStart(links[0]), agreement.getSpanEnd(links[0])).toString());
        links[0].onClick(null);
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("http://www.app-site.example/privacy", privacy.getStringExtra("url"));
        links[1].onClick(null);
        assertEquals("http://www.app-site.example/terms", shadowOf(splash).getNextStartedActivity().getStringExtra("url"));
    }

    /**
     * Starts with no network and the overlay denied, so the activity has to pass through every
     * step one after another.
     */
    @Test
    public void permissionScreenWalksNetworkAccountVersionAndOverlayChecks() throws Exception {
        setNetwork(false);
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        // While the network stays off, the button only shows a toast asking to turn the network
        // on.
        waitUntil("no-network screen", () -> text(activity, R.id.tv_content).equals("請開啟網路後\n再使用本服務"));
        Button button = activity.findViewById(R.id.btn_enter);
        assertEquals("已開啟", button.getText().toString());
        button.performClick();
        waitUntil("toast", () -> "請開啟網路".equals(ShadowToast.getTextOfLatestToast()));

        setNetwork(true);
        // The 600 ms sleeps let the button's click throttle pass, as in TestSupport.click;
        // otherwise performClick would be swallowed.
        Thread.sleep(600);
        // With the network on, the account is created on the server and saved under "aaa" and "ab"
        // before the overlay screen shows.
        button.performClick();
        waitUntil("overlay screen", () -> text(activity, R.id.tv_title).equals("取得懸浮視窗權限"));
        assertTrue(server.accounts.containsKey(prefs.getString("aaa", "")));
        assertEquals("TW", prefs.getString("ab", ""));

        Thread.sleep(600);
        button.performClick();
        waitUntil("settings opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The button sends the user to the system overlay-permission settings instead of
        // finishing.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // Granting the permission and then pausing and resuming makes the activity check again,
        // and it finishes once every check has passed.
        controller.pause().resume();
        waitUntil("finish", activity::isFinishing);
    }

    /**
     * With server.userAvailable false the account cannot be created, so the retry screen shows and
     * "aaa" stays empty until a retry succeeds.
     */
    @Test
    public void permissionScreenRetriesAFailedAccountCreation() throws Exception {
        server.userAvailable = false;
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        waitUntil("retry screen", () -> text(activity, R.id.tv_content).equals("發生問題\n請稍後再試"));
        assertEquals("", prefs.getString("aaa", ""));

        server.userAvailable = true;
        ((Button) activity.findViewById(R.id.btn_enter)).performClick();
        waitUntil("account saved and checks passed", activity::isFinishing);
        assertTrue(server.accounts.containsKey(prefs.getString("aaa", "")));
    }

    /**
     * For a known account, the same userAvailable switch makes the version check fail. The button
     * then rechecks only the version.
     */
    @Test
    public void permissionScreenShowsTheVersionErrorAndRechecks() throws Exception {
        knownAccount();
        server.userAvailable = false;
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        waitUntil("version error", () -> text(activity, R.id.tv_content).equals("網路異常(網路不順)"));
        Button recheck = activity.findViewById(R.id.btn_enter);
        assertEquals("請點我重新檢查版本", recheck.getText().toString());

        server.userAvailable = true;
        recheck.performClick();
        waitUntil("checks passed", activity::isFinishing);
    }

    /**
     * With forceUpdate set and version code "20" on the server, the app must update. The button
     * opens the Play Store listing for the app's package, and the activity stays open.
     */
    @Test
    public void permissionScreenForcesTheUpdateThroughTheStore() throws Exception {
        knownAccount();
        server.forceUpdate = true;
        server.latestVersionCode = "20";
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        waitUntil("update screen", () -> text(activity, R.id.tv_content).equals("已有新版本\n請更新後再使用"));

        ((Button) activity.findViewById(R.id.btn_enter)).performClick();
        waitUntil("store opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=com.norrebex.music", store.getDataString());
        assertFalse(activity.isFinishing());
    }

    /**
     * Runs the whole first-run path. Results between activities are delivered by hand with
     * receiveResult, and PermissionActivity is built from the very intent the splash asked for.
     */
    @Test
    public void firstRunGoesThroughChecksAndSettingsToSignInAndTheMediaScreen() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        waitUntil("start button", () -> splash.findViewById(R.id.btn).getVisibility() == View.VISIBLE
                && splash.findViewById(R.id.lin_center).getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.btn).performClick();
        waitUntil("checks requested", () -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        Intent checks = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(PermissionActivity.class.getName(), checks.getComponent().getClassName());

        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, checks).setup().get();
        waitUntil("checks passed", permission::isFinishing);
        shadowOf(splash).receiveResult(checks, Activity.RESULT_OK, null);
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // sets=1 makes the setup begin on the favourite-singer page.
        assertEquals(1, settings.getIntExtra("sets", 0));

        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
        // A RESULT_OK from the settings clears FIRST_INIT, so later launches skip the start
        // button.
        assertFalse(prefs.getBoolean("FIRST_INIT", true));
        // Pausing and resuming lets the splash log in and go on. The token stored under "t" is the
        // one the server issues for the saved account.
        controller.pause().resume();
        waitUntil("media screen", () -> started(splash, MediaActivity.class));
        assertTrue(prefs.getString("t", "").startsWith("token-" + prefs.getString("aaa", "") + "-"));
    }

    /**
     * With a known account and FIRST_INIT false, the splash goes straight to MediaActivity and
     * never shows the start button.
     */
    @Test
    public void laterLaunchSkipsTheStartButton() throws Exception {
        knownAccount();
        prefs.edit().putBoolean("FIRST_INIT", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("media screen", () -> started(splash, MediaActivity.class));
        assertEquals(View.GONE, splash.findViewById(R.id.btn).getVisibility());
    }

    /**
     * Each case gives the force flag (or FAIL for a failing user endpoint), the server's version
     * code and the expected outcome. In the table, "20" counts as newer than the app and "10" does
     * not, and a failure is reported as an error, not as a required update.
     */
    @Test
    public void versionOutcomeFollowsTheFlagTheCodeAndTheStatus() throws Exception {
        knownAccount();
        String[][] cases = {{"TRUE", "20", "force"}, {"TRUE", "10", "ok"}, {"FALSE", "20", "ok"}, {"FAIL", "1", "error"}};
        for (String[] c : cases) {
            // freshStart drops the SplashPresenter singleton, so getInstance builds a presenter
            // that holds no result from the previous case.
            TestSupport.freshStart();
            server.forceUpdate = c[0].equals("TRUE");
            server.latestVersionCode = c[1];
            server.userAvailable = !c[0].equals("FAIL");
            SplashPresenter presenter = SplashPresenter.getInstance(app);
            presenter.checkVersion(state -> { });
            waitUntil("version checked", presenter::isVersionChecked);
            // The message c[0] + c[1], such as "TRUE20", names the case that failed.
            assertEquals(c[0] + c[1], c[2].equals("force"), presenter.isUpdateRequired());
            assertEquals(c[0] + c[1], c[2].equals("error"), presenter.isVersionError());
        }
    }

    /**
     * Here checkAccountState answers without any wait. saveAccount rejects an empty account and
     * accepts a non-empty one, after which the account no longer counts as missing.
     */
    @Test
    public void accountIsMissingUntilOneIsSaved() {
        SplashPresenter presenter = SplashPresenter.getInstance(app);
        presenter.checkAccountState(state -> { });
        assertTrue(presenter.isAccountMissing());
        assertFalse(presenter.saveAccount("", "TW"));
        assertTrue(presenter.saveAccount("acc7", "TW"));
        presenter.checkAccountState(state -> { });
        assertFalse(presenter.isAccountMissing());
    }

    /**
     * "nobody" is unknown to the server, so login is refused. The callback still runs, the
     * presenter no longer reports itself as not logged in, and no token is saved under "t".
     */
    @Test
    public void aRefusedLoginStillGoesOnWithoutAToken() throws Exception {
        prefs.edit().putString("aaa", "nobody").commit();
        SplashPresenter presenter = SplashPresenter.getInstance(app);
        boolean[] called = {false};
        presenter.login(() -> called[0] = true);
        waitUntil("login answered", () -> called[0]);
        assertFalse(presenter.isNotLoggedIn());
        assertEquals("", prefs.getString("t", ""));
    }
}
