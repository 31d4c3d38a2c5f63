/*
 * Exercises the record stores and like repositories through their post and add methods, where the
 * last int picks the action. As the tests show, 0 adds, 1 updates or adds by key, 2 removes, and
 * another code changes nothing. Each test reads back both the in-memory list and, where it writes
 * one, the file in the app's files directory. ErrorReporter is checked for the message it picks
 * for each kind of exception.
 */
package com.norrebex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrebex.music.data.repository.media.LikeMusicTypeRepository;
import com.norrebex.music.data.repository.media.LikeSingersRepository;
import com.norrebex.music.error.ErrorReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import music.norrebex.com.medialibrary.store.LikeRecordStore;
import music.norrebex.com.medialibrary.store.RecentPlayStore;

/** The stores' rules, read back from their files, and the error messages per exception type. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends AppTestCase {

    /**
     * Decodes the whole file as UTF-8, so the Chinese names written by the stores can be found in
     * the text.
     */
    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    /**
     * A null video id is ignored. Action 0 stamps the current time even when given 5, which is why
     * the first time ends up above 5. Action 1 updates v1 and keeps the given time of 42, while
     * for the new v3 it adds a row with the current time. Action 2 deletes v2, and action 7 leaves
     * v1 unchanged.
     */
    @Test
    public void likeRecordsInsertUpdateAndDeleteByVideoId() throws Exception {
        LikeRecordStore store = LikeRecordStore.getInstance(app);
        store.postLikeRecord(null, "ignored", 0L, 0);
        store.postLikeRecord("v1", "一", 5L, 0);
        store.postLikeRecord("v2", "二", 0L, 0);
        assertTrue(store.getRecords().get(0).time > 5L);

        store.postLikeRecord("v1", "一改", 42L, 1);
        store.postLikeRecord("v3", "三", 0L, 1);
        store.postLikeRecord("v2", "", 0L, 2);
        store.postLikeRecord("v1", "", 0L, 7);

        List<String> rows = new ArrayList<>();
        for (LikeRecordStore.LikeRecord r : store.getRecords()) {
            // Times are reduced to "42", "now" or "0", so the result does not depend on the clock.
            rows.add(r.videoId + ":" + r.name + ":" + (r.time == 42L ? "42" : r.time > 0 ? "now" : "0"));
        }
        assertEquals(List.of("v1:一改:42", "v3:三:now"), rows);
        assertTrue(read(app.getFilesDir(), "LIKE_RECORD_FILE").contains("一改"));
    }

    @Test
    public void recentPlaysKeepTheNewestTen() {
        RecentPlayStore store = RecentPlayStore.getInstance(app);
        for (int i = 1; i <= 12; i++) {
            store.addRecentPlay("e" + i, "n" + i, "s", "t", 0);
        }
        store.addRecentPlay("ignored", "n", "s", "t", 1);
        List<RecentPlayStore.RecentPlayRecord> records = store.getRecords();
        assertEquals(10, records.size());
        assertEquals("e3", records.get(0).videoId);
        assertEquals("e12", records.get(9).videoId);
    }

    @Test
    public void singersAndMusicTypesAddOrReplaceAndRemoveByName() throws Exception {
        LikeSingersRepository singers = LikeSingersRepository.getInstance(app);
        singers.postLikeSingers("周杰倫", 0);
        singers.postLikeSingers("周杰倫", 0);
        singers.postLikeSingers("蔡依林", 0);
        singers.postLikeSingers("", 0);
        singers.postLikeSingers("蔡依林", 1);
        singers.postLikeSingers("周杰倫", 2);
        assertEquals(1, singers.getLikeSingers().size());
        assertEquals("蔡依林", singers.getLikeSingers().get(0).value);
        assertTrue(read(app.getFilesDir(), "LIKE_SINGERS_FILE").contains("蔡依林"));

        LikeMusicTypeRepository types = LikeMusicTypeRepository.getInstance(app);
        types.postMusicType("華語", 0);
        types.postMusicType("西洋", 0);
        types.postMusicType("華語", 0);
        types.postMusicType("西洋", 2);
        assertEquals(1, types.getMusicTypes().size());
        assertEquals("華語", types.getMusicTypes().get(0).value);
        assertTrue(read(app.getFilesDir(), "LIKE_MUSIC_TYPE_FILE").contains("華語"));
    }

    @Test
    public void errorMessagesFollowTheExceptionType() throws Exception {
        ErrorReporter reporter = new ErrorReporter();
        List<String> messages = new ArrayList<>();
        reporter.reportError(new ConnectException(), messages::add);
        reporter.reportError(new RuntimeException(new UnknownHostException()), messages::add);
        reporter.reportError(new retrofit2.adapter.rxjava2.HttpException(
                retrofit2.Response.error(503, okhttp3.ResponseBody.create(null, ""))), messages::add);
        reporter.reportError(new IllegalStateException(), messages::add);
        assertEquals(List.of("伺服器出問題請稍後再試", "請檢查網路是否連線", "伺服器出問題請稍後再試", "暫時無法提供服務"), messages);
    }
}
