/*
 * Keeps the user's liked music types as a JSON list in a file under the app's files directory,
 * behind one shared repository instance. postMusicType adds or removes a type by action code, and
 * getMusicTypes reads the whole list. Both open the file-backed store lazily on first use.
 */
package com.norrebex.music.data.repository.media;

import android.content.Context;
import android.util.Log;

import com.norrebex.music.data.repository.BaseRepository;
import com.norrebex.music.util.AppFiles;

import java.io.File;
import java.util.List;

public class LikeMusicTypeRepository extends BaseRepository {

    private static LikeMusicTypeRepository instance;

    private au.com.gridstone.rxstore.ListStore<LikeMusicTypeRecord> store;

    private final String key = "LIKE_MUSIC_TYPE_FILE";

    private LikeMusicTypeRepository(Context context){
        super(context, 1);
    }

    public static synchronized LikeMusicTypeRepository getInstance(Context context){
        if(instance == null){
            instance = new LikeMusicTypeRepository(context);
        }
        return instance;
    }

    /**
     * Action 0 adds the type, replacing an equal entry so each value appears once; for example,
     * posting rock twice leaves one rock record. Action 2 removes every entry equal to the type.
     * Action 1 and any other code change nothing.
     */
    public void postMusicType(String likeMusicType, int action){
        if(likeMusicType == null){
            return;
        }
        ensureStore();
        LikeMusicTypeRecord r = new LikeMusicTypeRecord();
        r.value = likeMusicType;
        switch (action){
            case 0:
                Log.d("postMusicType_insert", "type="+likeMusicType);
                store.addOrReplace(r, (item) -> isSameType(r, item));
                break;
            case 1:
                break;
            case 2:
                Log.d("postMusicType_delete", "type="+likeMusicType);
                store.remove(item -> isSameTypeForDelete(r, item));
                break;
            default:
        }
    }

    /**
     * Matching is exact, case-sensitive string equality. Records written by this class never hold
     * null, because null types are rejected before a record is built.
     */
    private static boolean isSameType(LikeMusicTypeRecord r, LikeMusicTypeRecord x){
        return x.value.equals(r.value);
    }

    private static boolean isSameTypeForDelete(LikeMusicTypeRecord r, LikeMusicTypeRecord x){
        return x.value.equals(r.value);
    }

    public List<LikeMusicTypeRecord> getMusicTypes(){
        ensureStore();
        return store.blockingGet();
    }

    /**
     * The store is created only once, and it is bound to the file named by key under the app's
     * files path.
     */
    private void ensureStore(){
        if(store == null){
            String path = AppFiles.getFilesPath(context)+File.separator+key;
            File file = new File(path);
            store = au.com.gridstone.rxstore.RxStore.list(file, new au.com.gridstone.rxstore.converters.GsonConverter(), LikeMusicTypeRecord.class);
        }
    }

    public static class LikeMusicTypeRecord {
        public String value;
    }
}
