/*
 * Checks MusicDataManager against the test server. A keyword search returns the catalogue's
 * playlists in order, with the first playlist's items. The second argument picks which playlist's
 * cover the first song shows. A failing status yields null. First use seeds music_usage from the
 * raw media_type resource exactly once.
 */
package com.norrebex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrebex.music.data.MusicDataManager;
import com.norrebex.music.model.MediaTypeList;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import music.norrebex.com.medialibrary.playlist.PlaylistResponse;

@RunWith(RobolectricTestRunner.class)
public class DataTest extends AppTestCase {

    @Test
    public void searchReturnsTheCataloguePlaylistsForAKeyword() {
        // With a null second argument the items come from the first playlist, so the first video
        // is jay01v1.
        PlaylistResponse result = MusicDataManager.getInstance(app).searchMusic("周杰倫", null, null);

        List<String> etags = new ArrayList<>();
        for (PlaylistResponse.Playlist p : result.getPlaylists()) {
            etags.add(p.getEtag());
        }
        assertEquals(List.of("jay01", "jay02"), etags);
        assertEquals("jay01v1", result.getItems().get(0).getVideoId());
    }

    @Test
    public void theFirstSongShowsTheCoverOfThePlaylistTheEtagChose() {
        PlaylistResponse result = MusicDataManager.getInstance(app).searchMusic("周杰倫", "jay02", null);

        assertEquals("https://test.youtube.musicservice.example:8485/thumb/jay02.png", result.getItems().get(0).getThumbnail());
    }

    @Test
    public void aFailingStatusGivesNull() {
        // With YouTube marked unavailable the server answers with a failing status, which
        // searchMusic turns into null.
        server.youtubeAvailable = false;
        assertNull(MusicDataManager.getInstance(app).searchMusic("周杰倫", null, null));
    }

    @Test
    public void firstUseSeedsEveryMediaTypeOnce() throws Exception {
        // getInstance alone starts the seeding, and the test waits for it. The expected rows are
        // read from the same raw resource the app seeds from.
        MusicDataManager.getInstance(app);
        MediaTypeList expected = new Gson().fromJson(new InputStreamReader(
                app.getResources().openRawResource(R.raw.media_type), StandardCharsets.UTF_8), MediaTypeList.class);

        // Read the file itself: only a database that getDatabase opened exists and is seeded.
        File file = app.getDatabasePath("user.db");
        // Waits until the file exists and holds at least one row per media type. The sleep then
        // gives any second seeding pass time to add duplicates before the exact count is checked.
        TestSupport.waitUntil("seeded rows", () -> file.exists() && count(file) >= expected.getMediaTypes().size());
        Thread.sleep(200);
        assertEquals(expected.getMediaTypes().size(), count(file));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        for (MediaTypeList.MediaTypeItem item : expected.getMediaTypes()) {
            // Each media type must have a row with its number as seqno, defaultType 1 and type 0.
            try (Cursor c = db.rawQuery("SELECT seqno, defaultType, type FROM music_usage WHERE name = ?",
                    new String[]{item.getName()})) {
                c.moveToFirst();
                assertEquals(item.getNumber(), c.getInt(0));
                assertEquals(1, c.getInt(1));
                assertEquals(0, c.getInt(2));
            }
        }
    }

    /**
     * Opens the file read-only on its own connection. A missing table or other SQLite error counts
     * as 0 rows, so waitUntil keeps polling instead of failing.
     */
    private static int count(File file) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM music_usage", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            db.close();
        }
    }
}
