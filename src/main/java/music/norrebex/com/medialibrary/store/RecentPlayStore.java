/*
 * Records recently played videos in a file-backed rxstore list in the app's files directory, with
 * one lazily opened store behind the singleton. addRecentPlay appends a time-stamped record and
 * trims the list, and getRecords reads it back on the calling thread.
 */
package music.norrebex.com.medialibrary.store;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.List;

import music.norrebex.com.medialibrary.util.PathUtils;

public class RecentPlayStore extends BaseStore {
    private au.com.gridstone.rxstore.ListStore<RecentPlayRecord> store;

    private static RecentPlayStore instance;

    private final String fileName = "RECENT_PLAY_RECORD_FILE";

    private RecentPlayStore(Context context) {
        super(context, 1);
    }

    public synchronized static RecentPlayStore getInstance(Context context) {
        if (instance == null) {
            instance = new RecentPlayStore(context);
        }
        return instance;
    }

    /**
     * Only actionType 0 writes; any other value still opens the store but stores nothing.
     */
    public void addRecentPlay(String videoId, String name, String singer, String thumbnail, int actionType) {
        ensureStore();
        RecentPlayRecord record = new RecentPlayRecord();
        record.videoId = videoId;
        record.title = name;
        record.singer = singer;
        record.thumbnail = thumbnail;
        if (actionType == 0) {// insert
            record.playTime = System.currentTimeMillis();

            store.add(record);
            //保存近期播放历史数量为10条
            Log.d("postRecnetPlayRecord", "mRecentPlayRecord.size():" + store.blockingGet().size());
            // Trims by one entry at index 0: with 10 stored, an add makes 11, which is over 10, so
            // one is removed and 10 remain.
            if (store.blockingGet().size() > 10) {
                store.remove(0);
            }
        }
    }

    /**
     * blockingGet waits for the read to finish, so the calling thread blocks until the list is
     * loaded.
     */
    public List<RecentPlayRecord> getRecords() {
        ensureStore();
        return store.blockingGet();
    }

    private void ensureStore() {
        if (store == null) {
            String filePath = PathUtils.getFilesDirPath(context) + File.separator + fileName;
            store = au.com.gridstone.rxstore.RxStore.list(new File(filePath), new au.com.gridstone.rxstore.converters.GsonConverter(), RecentPlayRecord.class);
        }
    }

    public static class RecentPlayRecord {
        public String videoId;
        public String title;
        public String singer;
        public String thumbnail;
        public long playTime;
    }
}
