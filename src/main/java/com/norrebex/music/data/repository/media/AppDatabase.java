/*
 * Opens the app's single Room database file, user.db, and seeds it when the file is first created.
 * The first getDatabase call builds the database, registers a creation callback and opens it at
 * once. When the file is new, the callback starts a background job that reads the raw media_type
 * JSON and stores one music_usage row per item through MusicUsageRepository. Later calls return
 * the same instance.
 */
package com.norrebex.music.data.repository.media;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.norrebex.music.R;
import com.norrebex.music.model.MediaInfo;
import com.norrebex.music.model.MediaTypeList;
import com.norrebex.music.model.MediaTypeList.MediaTypeItem;

import io.reactivex.Observable;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.util.List;

public abstract class AppDatabase extends android.arch.persistence.room.RoomDatabase {
    public static final String TAG = AppDatabase.class.getSimpleName();

    private static AppDatabase instance;

    public static synchronized AppDatabase getDatabase(final Context context) {
        if(instance == null){
            Log.d(TAG, "getDatabase null");
            instance = android.arch.persistence.room.Room.databaseBuilder(context.getApplicationContext(),
                        AppDatabase.class, "user.db")
                    .addCallback(new android.arch.persistence.room.RoomDatabase.Callback() {
                        @Override
                        public void onCreate(android.arch.persistence.db.SupportSQLiteDatabase db) {
                            super.onCreate(db);
                            createInitialMedia(context);
                        }
                    })
                    .build();
            // Opening the writable database here forces creation, and with it the seeding
            // callback, to happen during this first call rather than at the first query.
            instance.getOpenHelper().getWritableDatabase();
        }

        return instance;
    }

    private static void createInitialMedia(final Context context){
        Log.i(TAG, "createInitialMedia");
        // Seeding runs on the RxJava io scheduler, so onCreate returns without waiting for the
        // JSON to be read and the rows inserted.
        Observable.just(context)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(c -> {
                    populateMediaTypes(c);
                }).subscribe();
    }

    /**
     * Each item in the raw media_type JSON, read as UTF-8, becomes one row: name from the item,
     * defaultType true, type 0 and seqno from the item's number.
     */
    private static void populateMediaTypes(Context context) throws IOException {
        // Both getInstance and getDatabase are synchronized, and the thread that triggered
        // creation holds its lock until it returns. This lookup therefore waits and reuses the
        // existing database instead of building a second one.
        MusicUsageRepository repo = MusicUsageRepository.getInstance(context.getApplicationContext());
        InputStream inputStream = context.getResources().openRawResource(R.raw.media_type);
        Gson gson = new Gson();
        List<MediaTypeItem> items;
        try (InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8")) {
            items = gson.fromJson(reader, MediaTypeList.class).getMediaTypes();
        }
        for (MediaTypeItem item : items){
            MediaInfo info = new MediaInfo();
            info.setUrl(item.getName());
            info.setPlaying(true);
            info.setDuration(0);
            // No title is set, so toEntity leaves the id at 0 and the insert gives each row a new
            // id.
            info.setPosition(item.getNumber());
            repo.saveMusicUsage(info);
        }
    }

    public abstract MusicUsageDao musicUsageDao();

}
