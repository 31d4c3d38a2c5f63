/*
 * Robolectric tests of MediaActivity and its pages against the test server, each starting with
 * first-run setup skipped and one liked singer. Helpers find home sections by title in
 * rv_type_list, tiles in each section's rv, and song titles in rv_list. open keeps the
 * ActivityController so a test can push the same activity through pause, stop, start and resume.
 * The tests cover reloading after settings change, the error view and its retry, search, likes,
 * favourites with reorder and undo, the drawer, the about page and WebViewActivity. Waits poll
 * because sections and lists load off the main thread.
 */
package com.norrebex.music;

import static com.norrebex.music.TestSupport.click;
import static com.norrebex.music.TestSupport.liked;
import static com.norrebex.music.TestSupport.rows;
import static com.norrebex.music.TestSupport.text;
import static com.norrebex.music.TestSupport.textOf;
import static com.norrebex.music.TestSupport.titles;
import static com.norrebex.music.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norrebex.music.activity.about.WebViewActivity;
import com.norrebex.music.activity.media.MediaActivity;
import com.norrebex.music.activity.setting.SettingActivity;
import com.norrebex.music.data.repository.media.LikeSingersRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import music.norrebex.com.medialibrary.MediaControl2;
import music.norrebex.com.medialibrary.store.LikeRecordStore;

@RunWith(RobolectricTestRunner.class)
public class MediaTest extends AppTestCase {

    @Before
    public void setUp() throws Exception {
        // commit writes synchronously, so the flag is in place before the activity reads it on
        // start.
        prefs.edit().putBoolean("FIRST_INIT", false).commit();
        LikeSingersRepository.getInstance(app).postLikeSingers("周杰倫", 0);
    }

    /**
     * Set by open so that tests can drive lifecycle transitions on the activity it returned.
     */
    private ActivityController<MediaActivity> controller;

    private MediaActivity open() throws InterruptedException {
        controller = Robolectric.buildActivity(MediaActivity.class, new Intent(app, MediaActivity.class)).setup();
        MediaActivity activity = controller.get();
        // Waits for at least four sections, not an exact count, because some tests add singers
        // that lengthen the list.
        waitUntil("home sections", () -> sectionTitles(activity).size() >= 4);
        return activity;
    }

    static List<String> sectionTitles(MediaActivity activity) {
        return titles(activity.findViewById(R.id.rv_type_list), R.id.txv_title);
    }

    /**
     * Matches on exact title text and fails the test when no section has that title.
     */
    static View section(MediaActivity activity, String title) {
        for (View row : rows(activity.findViewById(R.id.rv_type_list))) {
            if (textOf(row, R.id.txv_title).equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no section " + title);
    }

    static List<String> tiles(View section) {
        // Tiles show their label in txv_name, while list rows use txv_title.
        return titles(section.findViewById(R.id.rv), R.id.txv_name);
    }

    static List<String> listTitles(MediaActivity activity) {
        return titles(activity.findViewById(R.id.rv_list), R.id.txv_title);
    }

    private void like(String id, String name) {
        // Adds a like straight to the store, without going through the UI.
        LikeRecordStore.getInstance(app).postLikeRecord(id, name, 0L, 0);
    }

    private void openAlbum(MediaActivity activity) throws InterruptedException {
        // Taps the first tile of the liked singer's section and waits until the album page shows
        // its three songs.
        click(rows(section(activity, "周杰倫").findViewById(R.id.rv)).get(0));
        waitUntil("album page", () -> activity.findViewById(R.id.rv_list) != null
                && activity.findViewById(R.id.rv_list).isShown() && listTitles(activity).size() == 3);
    }

    @Test
    public void homeShowsSectionsReloadsAfterSettingsAndATileOpensItsAlbum() throws Exception {
        MediaActivity activity = open();
        assertEquals(List.of("最近播放", "我的收藏", "周杰倫", "華語", "西洋"), sectionTitles(activity));
        assertEquals(List.of("周杰倫 經典情歌", "周杰倫 節奏快歌"), tiles(section(activity, "周杰倫")));
        assertEquals(List.of("我的收藏"), tiles(section(activity, "我的收藏")));

        // A new singer plus FINISH_SETTING_SINGER imitates coming back from singer settings. The
        // next start must reload the sections with the new singer in place and clear the flag.
        LikeSingersRepository.getInstance(app).postLikeSingers("五月天", 0);
        prefs.edit().putBoolean("FINISH_SETTING_SINGER", true).commit();
        // pause, stop, start and resume is the lifecycle of returning from another activity, which
        // is when the reload is expected.
        controller.pause().stop().start().resume();
        waitUntil("reloaded sections", () -> sectionTitles(activity).contains("五月天"));
        assertEquals(List.of("最近播放", "我的收藏", "周杰倫", "五月天", "華語", "西洋"), sectionTitles(activity));
        assertFalse(prefs.getBoolean("FINISH_SETTING_SINGER", true));

        // With both flags set at once, the list must still hold each section once after both
        // reloads finish and the progress view hides.
        prefs.edit().putBoolean("FINISH_SETTING_SINGER", true).putBoolean("FINISH_SETTING_MUSIC_TYPE", true).commit();
        controller.pause().stop().start().resume();
        View progress = activity.findViewById(R.id.lin_pb);
        waitUntil("both reloads", () -> !progress.isShown() && activity.getSections().size() >= 6);
        assertEquals(List.of("最近播放", "我的收藏", "周杰倫", "五月天", "華語", "西洋"), sectionTitles(activity));

        openAlbum(activity);
        assertEquals("周杰倫 經典情歌", text(activity, R.id.txv_album_name));
        assertEquals("3首", text(activity, R.id.txv_song_count));
        assertEquals(List.of("周杰倫 經典情歌 第1首", "周杰倫 經典情歌 第2首", "周杰倫 經典情歌 第3首"), listTitles(activity));
    }

    @Test
    public void homeShowsTheErrorViewOnABackendErrorAndItsTapReloads() throws Exception {
        // The server fails only the search for this keyword, and that one section's failure is
        // enough to replace home with the error view.
        server.failingKeyword = "華語";
        controller = Robolectric.buildActivity(MediaActivity.class, new Intent(app, MediaActivity.class)).setup();
        MediaActivity activity = controller.get();
        View error = activity.findViewById(R.id.lin_error);
        waitUntil("error view", error::isShown);
        assertEquals("伺服器出問題請稍後再試", text(activity, R.id.txv_error));

        // Once the failure is cleared, tapping the error view must reload all five sections.
        server.failingKeyword = null;
        click(error);
        waitUntil("sections", () -> sectionTitles(activity).size() >= 5);
        assertEquals(List.of("最近播放", "我的收藏", "周杰倫", "華語", "西洋"), sectionTitles(activity));
    }

    @Test
    public void aSectionThatFindsNothingLeavesTheHomePageLoaded() throws Exception {
        // A singer the catalogue has no match for still gets a section, with no tiles, and home
        // stays loaded.
        LikeSingersRepository.getInstance(app).postLikeSingers("無此歌手", 0);
        MediaActivity activity = open();
        assertEquals(List.of("最近播放", "我的收藏", "周杰倫", "無此歌手", "華語", "西洋"), sectionTitles(activity));
        assertEquals(List.of(), tiles(section(activity, "無此歌手")));
    }

    @Test
    public void searchShowsTheGridLogsTheKeywordAndRetriesOnError() throws Exception {
        MediaActivity activity = open();
        click(activity.findViewById(R.id.igv_enter));
        EditText keyword = activity.findViewById(R.id.edt_input);
        assertTrue(keyword.isShown());

        // A blank keyword is ignored: after the main looper idles, no progress view is shown.
        keyword.setText("   ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.lin_pb).isShown());

        keyword.setText("西洋");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("grid", () -> activity.findViewById(R.id.gv_album) != null && activity.findViewById(R.id.gv_album).isShown());
        GridView grid = activity.findViewById(R.id.gv_album);
        assertEquals(2, grid.getAdapter().getCount());
        // The searched keyword reaches Firebase Analytics, observed through Robolectric's captured
        // log.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("西洋"));

        // With the server down the search shows the error view. Tapping it after recovery retries
        // the same keyword, which has one album.
        server.down = true;
        keyword.setText("五月天");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View error = activity.findViewById(R.id.lin_error);
        waitUntil("error view", error::isShown);
        server.down = false;
        click(error);
        waitUntil("grid again", () -> activity.findViewById(R.id.gv_album).isShown()
                && ((GridView) activity.findViewById(R.id.gv_album)).getAdapter().getCount() == 1);
    }

    @Test
    public void albumLikeTogglesStoreTheSongAndATapPlaysFromIt() throws Exception {
        like("jay01v2", "周杰倫 經典情歌 第2首");
        MediaActivity activity = open();
        openAlbum(activity);
        List<View> songs = rows(activity.findViewById(R.id.rv_list));
        // Liked songs show full alpha and others 0.2; the second song was liked before the
        // activity opened.
        assertEquals(0.2f, songs.get(0).findViewById(R.id.lin_like).getAlpha(), 0.01);
        assertEquals(1f, songs.get(1).findViewById(R.id.lin_like).getAlpha(), 0.01);

        // Liking the first song adds it after the earlier like, since the liked list keeps the
        // order of liking. Tapping the already liked second song then removes it.
        songs.get(0).findViewById(R.id.lin_like).performClick();
        assertEquals(List.of("jay01v2", "jay01v1"), liked(app));
        assertEquals(1f, songs.get(0).findViewById(R.id.lin_like).getAlpha(), 0.01);
        songs.get(1).findViewById(R.id.lin_like).performClick();
        assertEquals(List.of("jay01v1"), liked(app));

        // Lets MediaService bind under Robolectric, so tapping a song can play it and the playing
        // bar shows the album name.
        TestSupport.bindableMediaService();
        click(songs.get(2));
        waitUntil("playing bar", () -> activity.findViewById(R.id.fl_playing_album).getVisibility() == View.VISIBLE
                || text(activity, R.id.txv_playing_name).length() > 0);
        assertEquals("周杰倫 經典情歌", text(activity, R.id.txv_playing_name));
        // A bound connection remains, so the activity stays bound to the service while it plays.
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void favouritesReorderRemoveWithUndoAndEmptyHint() throws Exception {
        like("a1", "第一首");
        Thread.sleep(5);
        like("b2", "第二首");
        MediaActivity activity = open();
        click(rows(section(activity, "我的收藏").findViewById(R.id.rv)).get(0));
        waitUntil("favourites", () -> activity.findViewById(R.id.rv_list) != null && activity.findViewById(R.id.rv_list).isShown()
                && listTitles(activity).size() == 2);
        assertEquals(List.of("第一首", "第二首"), listTitles(activity));
        assertEquals("2首", text(activity, R.id.txv_song_count));

        RecyclerView list = activity.findViewById(R.id.rv_list);
        ItemTouchHelper.Callback callback = touchCallback(activity);
        // Drags the first row onto the second and ends the drag. The store must then give b2 the
        // earlier time.
        callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        callback.clearView(list, list.findViewHolderForAdapterPosition(1));
        long[] times = new long[2];
        for (LikeRecordStore.LikeRecord r : LikeRecordStore.getInstance(app).getRecords()) {
            times[r.videoId.equals("a1") ? 0 : 1] = r.time;
        }
        assertTrue(times[1] < times[0]);

        // Unlike the first row, b2, and play before undo: the playlist holds only a1. After undo
        // b2 is first again and plays.
        rows(list).get(0).findViewById(R.id.lin_like).performClick();
        waitUntil("snackbar", () -> activity.findViewById(android.support.design.R.id.snackbar_action) != null);
        assertEquals(1, liked(app).size());
        TestSupport.bindableMediaService();
        click(rows(list).get(0));
        assertEquals("a1", MediaControl2.getInstance(app).getCurrentTrack().getVideoId());
        assertEquals(1, MediaControl2.getInstance(app).getPlaylist().getItems().size());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(2, liked(app).size());
        click(rows(list).get(0));
        assertEquals("b2", MediaControl2.getInstance(app).getCurrentTrack().getVideoId());
    }

    @Test
    public void favouritesWithoutLikesShowTheEmptyHint() throws Exception {
        MediaActivity activity = open();
        click(rows(section(activity, "我的收藏").findViewById(R.id.rv)).get(0));
        // With no likes, the favourites page shows the hint background instead of a list.
        waitUntil("empty hint", () -> activity.findViewById(R.id.lin_hint_bg) != null && activity.findViewById(R.id.lin_hint_bg).isShown());
    }

    /**
     * Finds the favourites fragment by its ItemTouchHelper field, whatever the field's name, and
     * reads the private mCallback. Fails when no fragment has such a field.
     */
    private static ItemTouchHelper.Callback touchCallback(MediaActivity activity) throws Exception {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Field field : f.getClass().getDeclaredFields()) {
                if (field.getType() == ItemTouchHelper.class) {
                    field.setAccessible(true);
                    Field cb = ItemTouchHelper.class.getDeclaredField("mCallback");
                    cb.setAccessible(true);
                    return (ItemTouchHelper.Callback) cb.get(field.get(f));
                }
            }
        }
        throw new AssertionError("no favourites list");
    }

    @Test
    public void drawerOpensSettingsPagesIntentsAndAbout() throws Exception {
        MediaActivity activity = open();
        NavigationView nav = activity.findViewById(R.id.nv);
        // getNextStartedActivity consumes started intents in order, so each check must follow its
        // own menu action.
        nav.getMenu().performIdentifierAction(R.id.singer, 0);
        Intent singer = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), singer.getComponent().getClassName());
        // The sets extra chooses the settings page: 1 for singers, 2 for music types.
        assertEquals(1, singer.getIntExtra("sets", 0));
        nav.getMenu().performIdentifierAction(R.id.music_type, 0);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("sets", 0));
        // The contact, store, social and policy entries each start an external intent, or
        // WebViewActivity with a url extra.
        nav.getMenu().performIdentifierAction(R.id.nav_email, 0);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:support@musicservice.example?cc=&subject="));
        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());
        nav.getMenu().performIdentifierAction(R.id.nav_fb, 0);
        assertEquals("fb://page/1000000000", shadowOf(activity).getNextStartedActivity().getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        assertEquals("http://www.musicapp.example/privacy", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        nav.getMenu().performIdentifierAction(R.id.nav_service, 0);
        assertEquals("http://www.musicapp.example/terms", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // The version row is an action view, and its text must match the app version.
        View version = nav.getMenu().findItem(R.id.nav_version).getActionView();
        assertEquals("1.0.2", ((TextView) version.findViewById(R.id.txv_menu_version)).getText().toString());

        openAlbum(activity);
        // Opening favourites from the album page pushes a page, so back returns to the album and
        // then to home.
        nav.getMenu().performIdentifierAction(R.id.favor, 0);
        waitUntil("favourites page", () -> text(activity, R.id.txv_bar_title).equals("我的收藏"));
        activity.onBackPressed();
        waitUntil("album again", () -> listTitles(activity).size() == 3);
        activity.onBackPressed();
        waitUntil("home again", () -> sectionTitles(activity).size() == 5);
        // On home the first back only shows the exit toast, and the activity finishes on the
        // second back.
        activity.onBackPressed();
        assertEquals("再按一次離開", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsVersionTeamAndPolicyPages() throws Exception {
        MediaActivity activity = open();
        ((NavigationView) activity.findViewById(R.id.nv)).getMenu().performIdentifierAction(R.id.about, 0);
        // The about page is found by its shown text, since only its container lin_main is looked
        // up by id.
        waitUntil("about page", () -> activity.findViewById(R.id.lin_main) != null && findText(activity.getWindow().getDecorView(), "1.0.2") != null);
        assertTrue(findText(activity.getWindow().getDecorView(), "關於團隊") != null);
        for (String entry : List.of("1.0.2", "團隊介紹", "服務條款", "隱私權政策")) {
            TextView text = (TextView) findText(activity.findViewById(R.id.lin_main), entry);
            // Each entry's text colour must differ from the nearest solid background behind it.
            assertNotEquals(entry, colourBehind(text), text.getCurrentTextColor());
        }
        View privacy = findText(activity.getWindow().getDecorView(), "隱私權政策");
        // Walks up from the label to its first clickable ancestor, which holds the click handler.
        while (!privacy.isClickable()) {
            privacy = (View) privacy.getParent();
        }
        click(privacy);
        waitUntil("web page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The about page's policy link opens WebViewActivity with its own URL, which differs from
        // the drawer's policy entry.
        assertEquals("http://www.vendor.example/privacy", page.getStringExtra("url"));
    }

    /** The colour of the nearest background behind the view. */
    private static int colourBehind(View view) {
        // Assumes that some ancestor has a ColorDrawable background, and returns the colour of the
        // nearest one.
        while (!(view.getBackground() instanceof ColorDrawable)) {
            view = (View) view.getParent();
        }
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Depth-first search that returns the first shown TextView whose whole text matches. Hidden
     * views are skipped, so pages that are not shown cannot match.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void webPageLoadsTitlesRefreshesAndShowsTheCheckTextOffline() throws Exception {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "http://www.vendor.example/terms");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView web = page.findViewById(R.id.wv);
        // The page loads the url extra, and the toolbar shows that known page's title.
        assertEquals("http://www.vendor.example/terms", shadowOf(web).getLastLoadedUrl());
        assertEquals("服務條款", ((TextView) page.findViewById(R.id.txv_toolbar)).getText().toString());
        assertEquals(View.VISIBLE, web.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a refresh hides the WebView and shows the check text instead of
        // reloading.
        shadowOf(cm).setActiveNetworkInfo(null);
        android.support.v4.widget.SwipeRefreshLayout srl = page.findViewById(R.id.srl);
        // SwipeRefreshLayout keeps its listener in a private field, so it is read by reflection
        // and invoked directly.
        Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.txv_check).getVisibility());

        // The home button finishes the page.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());

        intent = new Intent(app, WebViewActivity.class).putExtra("url", "http://www.app-site.example/privacy");
        WebViewActivity unnamed = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // A URL that is not one of the known pages still gets a non-empty toolbar title.
        assertFalse(((TextView) unnamed.findViewById(R.id.txv_toolbar)).getText().toString().isEmpty());
    }
}
