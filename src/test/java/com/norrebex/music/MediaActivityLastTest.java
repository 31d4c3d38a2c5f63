/*
 * Drives MediaActivityLast against the test server, with first-run setup skipped and one liked
 * singer. One test checks that home, search, album and liking all work inside the single activity.
 * The other checks that the favourites list can be reordered by drag, trimmed by unliking with
 * snackbar undo, and played from. Playback is checked through the shared MediaControl2 instance
 * after TestSupport makes the media service bindable.
 */
package com.norrebex.music;

import static com.norrebex.music.TestSupport.click;
import static com.norrebex.music.TestSupport.liked;
import static com.norrebex.music.TestSupport.rows;
import static com.norrebex.music.TestSupport.textOf;
import static com.norrebex.music.TestSupport.titles;
import static com.norrebex.music.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.norrebex.music.activity.media.MediaActivityLast;
import com.norrebex.music.data.repository.media.LikeSingersRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import music.norrebex.com.medialibrary.MediaControl2;
import music.norrebex.com.medialibrary.store.LikeRecordStore;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityLastTest extends AppTestCase {

    @Before
    public void setUp() throws Exception {
        // commit writes synchronously, so the first-run flag is off before the activity reads it
        // and opens on home.
        prefs.edit().putBoolean("FIRST_INIT", false).commit();
        // The one liked singer gives home a singer section, which makes the five sections that
        // open waits for.
        LikeSingersRepository.getInstance(app).postLikeSingers("周杰倫", 0);
    }

    private MediaActivityLast open() throws InterruptedException {
        MediaActivityLast activity = (MediaActivityLast) TestSupport.start(MediaActivityLast.class,
                new Intent(app, MediaActivityLast.class));
        // Sections load asynchronously, so open polls until all five titles are shown.
        waitUntil("home sections", () -> titles(activity.findViewById(R.id.rv_type_list), R.id.txv_title).size() == 5);
        return activity;
    }

    @Test
    public void homeSearchAlbumAndLikeInOneActivity() throws Exception {
        MediaActivityLast activity = open();
        assertEquals(List.of("最近播放", "我的收藏", "周杰倫", "華語", "西洋"),
                titles(activity.findViewById(R.id.rv_type_list), R.id.txv_title));

        // Opens the search input. The search is then triggered by the IME search action, as a
        // keyboard would send it.
        click(activity.findViewById(R.id.igv_enter));
        EditText keyword = activity.findViewById(R.id.edt_input);
        keyword.setText("周杰倫");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridView grid = activity.findViewById(R.id.gv_album);
        waitUntil("grid", () -> grid.isShown() && grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        // Taps the second album, whose songs are the jay02 playlist's, so liking the first song
        // stores jay02v1.
        click(grid.getAdapter().getView(1, null, grid).findViewById(R.id.lin_album_item));
        RecyclerView songs = activity.findViewById(R.id.rv_list);
        waitUntil("album", () -> titles(songs, R.id.txv_title).size() == 4);
        assertEquals("周杰倫 節奏快歌 第1首", titles(songs, R.id.txv_title).get(0));
        rows(songs).get(0).findViewById(R.id.lin_like).performClick();
        assertEquals(List.of("jay02v1"), liked(app));
    }

    @Test
    public void favouritesReorderRemoveAndUndo() throws Exception {
        // The short sleep gives the two likes different stored times, which puts a1 before b2 in
        // the list.
        LikeRecordStore.getInstance(app).postLikeRecord("a1", "第一首", 0L, 0);
        Thread.sleep(5);
        LikeRecordStore.getInstance(app).postLikeRecord("b2", "第二首", 0L, 0);
        MediaActivityLast activity = open();
        View favourites = null;
        for (View row : rows(activity.findViewById(R.id.rv_type_list))) {
            if (textOf(row, R.id.txv_title).equals("我的收藏")) {
                favourites = rows(row.findViewById(R.id.rv)).get(0);
            }
        }
        click(favourites);
        RecyclerView list = activity.findViewById(R.id.rv_list);
        waitUntil("favourites", () -> titles(list, R.id.txv_title).equals(List.of("第一首", "第二首")));

        // The drag callback is private, so it is read by reflection through the activity's
        // touchHelper field and then ItemTouchHelper's mCallback.
        Field helper = MediaActivityLast.class.getDeclaredField("touchHelper");
        helper.setAccessible(true);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) callback.get(helper.get(activity));
        // onMove swaps the first two rows and clearView ends the drag. Afterwards b2 must hold the
        // earlier time, so the new order is saved by rewriting the records' times.
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        drag.clearView(list, list.findViewHolderForAdapterPosition(1));
        long a = 0, b = 0;
        for (LikeRecordStore.LikeRecord r : LikeRecordStore.getInstance(app).getRecords()) {
            if (r.videoId.equals("a1")) a = r.time; else b = r.time;
        }
        assertTrue(b < a);

        // Unliking the first row, now b2, drops it from the store and the list at once and offers
        // undo in a snackbar.
        rows(list).get(0).findViewById(R.id.lin_like).performClick();
        waitUntil("snackbar", () -> activity.findViewById(android.support.design.R.id.snackbar_action) != null);
        assertEquals(List.of("a1"), liked(app));
        assertEquals(List.of("第一首"), titles(list, R.id.txv_title));
        // Playing before undo checks that the playlist is built from the list as it stands, with
        // one item.
        TestSupport.bindableMediaService();
        click(rows(list).get(0));
        assertEquals("a1", MediaControl2.getInstance(app).getCurrentTrack().getVideoId());
        assertEquals(1, MediaControl2.getInstance(app).getPlaylist().getItems().size());
        // Undo restores the like and puts b2 back first, so the next tap plays b2.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(2, liked(app).size());
        assertEquals(List.of("第二首", "第一首"), titles(list, R.id.txv_title));
        click(rows(list).get(0));
        assertEquals("b2", MediaControl2.getInstance(app).getCurrentTrack().getVideoId());
    }
}
