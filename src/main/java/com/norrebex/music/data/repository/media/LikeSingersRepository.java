/*
 * Keeps the user's liked singers as a JSON list in a file named by key under the app's files
 * directory, behind one shared repository instance. The store is opened on the first post or read.
 */
package com.norrebex.music.data.repository.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norrebex.music.data.repository.BaseRepository;
import com.norrebex.music.util.AppFiles;

import java.io.File;
import java.util.List;

public class LikeSingersRepository  extends BaseRepository {

    private static LikeSingersRepository instance;

    private au.com.gridstone.rxstore.ListStore<SingerRecord> store;

    private final String key = "LIKE_SINGERS_FILE";

    private LikeSingersRepository(Context context){
        super(context, 1);
    }

    public static synchronized LikeSingersRepository getInstance(Context context){
        if(instance == null){
            instance = new LikeSingersRepository(context);
        }
        return instance;
    }

    /**
     * Null and empty names are dropped. Action 0 adds the singer, replacing an equal entry so
     * names stay unique. Action 2 removes all equal entries. Action 1 and other codes do nothing.
     */
    public void postLikeSingers(String singer, int action){
        if(TextUtils.isEmpty(singer)){
            return;
        }
        ensureStore();
        SingerRecord r = new SingerRecord();
        r.value = singer;
        switch (action){
            case 0:
                Log.d("postLikeSingers_insert", "name="+singer);
                store.addOrReplace(r, (item) -> isSameSinger(r, item));
                break;
            case 1:
                break;
            case 2:
                Log.d("postLikeSingers_delete", "name="+singer);
                store.remove(item -> isSameSingerForDelete(r, item));
                break;
            default:
        }
    }

    /**
     * Comparison is case-sensitive, so Adele and adele are kept as two separate records.
     */
    private static boolean isSameSinger(SingerRecord r, SingerRecord x){
        return x.value.equals(r.value);
    }

    private static boolean isSameSingerForDelete(SingerRecord r, SingerRecord x){
        return x.value.equals(r.value);
    }

    public List<SingerRecord> getLikeSingers(){
        ensureStore();
        // blockingGet holds the calling thread until the stored list has been read from the file.
        return store.blockingGet();
    }

    private void ensureStore(){
        if(store == null){
            String path = AppFiles.getFilesPath(context)+ File.separator+key;
            File file = new File(path);
            store = au.com.gridstone.rxstore.RxStore.list(file, new au.com.gridstone.rxstore.converters.GsonConverter(), SingerRecord.class);
        }
    }

    public static class SingerRecord {
        public String value;
    }
}
