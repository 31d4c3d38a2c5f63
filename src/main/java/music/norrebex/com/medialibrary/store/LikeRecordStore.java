/*
 * Keeps the user's liked videos as a list of records persisted to a file in the app's files
 * directory through an rxstore ListStore. One instance is shared, and ensureStore opens the
 * file-backed store lazily on the first post or read. postLikeRecord turns an action code into an
 * add, a replace or a remove keyed by videoId, and getRecords reads the list back synchronously.
 */
package music.norrebex.com.medialibrary.store;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.List;

import music.norrebex.com.medialibrary.util.PathUtils;

public class LikeRecordStore extends BaseStore {

    private static LikeRecordStore instance;

    private au.com.gridstone.rxstore.ListStore<LikeRecord> store;
    private final String fileName = "LIKE_RECORD_FILE";

    private LikeRecordStore(Context context) {
        super(context, 1);
    }

    /**
     * Only the context from the first call is kept; later callers get the same instance whatever
     * context they pass.
     */
    public synchronized static LikeRecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new LikeRecordStore(context);
        }
        return instance;
    }

    /**
     * Returning on a null videoId keeps every record written here with a non-null id, which the
     * matchers rely on when they call equals on stored records.
     */
    public void postLikeRecord(String videoId, String title, long playTime, int actionType) {
        if (videoId == null) {
            return;
        }
        ensureStore();
        LikeRecord record = new LikeRecord();
        record.videoId = videoId;
        record.name = title;
        record.time = playTime;
        switch (actionType) {
            // An insert ignores playTime and stamps the current time; it adds without checking
            // whether the videoId is already stored.
            case 0:// insert 新增喜欢
                record.time = System.currentTimeMillis();
                Log.d("postLikeRecord_insert", "name=" + title);
                store.add(record);
                break;
            // An update keeps the given playTime unless it is 0, then replaces the stored record
            // with the same videoId or adds one.
            case 1:// update 修改信息
                if (record.time == 0) {
                    record.time = System.currentTimeMillis();
                }
                Log.d("postLikeRecord_update", "name=" + title);
                store.addOrReplace(record, (it)->matchesForUpdate(record, it));
                break;
            case 2:// delete 取消喜欢
                Log.d("postLikeRecord_delete", "id=" + videoId);
                store.remove(it -> matchesForDelete(record, it));
                break;
            default:
                break;
        }
    }

    private static boolean matchesForUpdate(LikeRecord record, LikeRecord it) {
        return it.videoId.equals(record.videoId);
    }

    private static boolean matchesForDelete(LikeRecord record, LikeRecord it) {
        return it.videoId.equals(record.videoId);
    }

    public List<LikeRecord> getRecords() {
        ensureStore();
        return store.blockingGet();
    }

    private void ensureStore() {
        if (store == null) {
            String filePath = PathUtils.getFilesDirPath(context) + File.separator + fileName;
            store = au.com.gridstone.rxstore.RxStore.list(new File(filePath), new au.com.gridstone.rxstore.converters.GsonConverter(), LikeRecord.class);
        }
    }


    public static class LikeRecord {
        public String videoId;
        public String name;
        public long time;
    }
}
