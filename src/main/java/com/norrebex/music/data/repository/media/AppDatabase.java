package com.norrebex.music.data.repository.media;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.norrebex.music.R;
import com.norrebex.music.model.MediaInfo;
import com.norrebex.music.model.MediaTypeList;
import com.norrebex.music.model.MediaTypeList.MediaTypeItem;

import io.reactivex.h_2;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Single database holding the music_usage table; obtain it through getDatabase rather than
 * building another.
 */
public abstract class AppDatabase extends android.arch.b.b.f {
    public static final String TAG = AppDatabase.class.getSimpleName();

    private static AppDatabase instance;

    public static AppDatabase getDatabase(final Context context) {
        if(instance == null){
            Log.d(TAG, "getDatabase null");
            // Built on the application context so the database does not pin a caller's Activity.
            instance = android.arch.b.b.e.a(context.getApplicationContext(),
                        AppDatabase.class, "user.db")
                    .a(new android.arch.b.b.f.b() {
                        @Override
                        public void a(android.arch.b.a.b db) {
                            super.a(db);
                            // Seeding uses the context given to the first getDatabase call that
                            // found no instance.
                            createInitialMedia(context);
                        }
                    })
                    .a();
            instance.e();
        }

        return instance;
    }

    private static void createInitialMedia(final Context context){
        Log.i(TAG, "createInitialMedia");
        h_2.a(context)
                .a(io.reactivex.h.a_2.c())
                .a((io.reactivex.c.f<Context>) c -> {
                    populateMediaTypes(c);
                }).k();
    }

    /**
     * Each item in the raw media_type JSON, read as UTF-8, becomes one row: name from the item,
     * defaultType true, type 0 and seqno from the item's seqno.
     */
    private static void populateMediaTypes(Context context) throws UnsupportedEncodingException {
        MusicUsageRepository repo = MusicUsageRepository.getInstance(context.getApplicationContext());
        InputStream inputStream = context.getResources().openRawResource(R.raw.media_type);
        InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");

        Gson gson = new Gson();
        List<MediaTypeItem> items = gson.fromJson(reader, MediaTypeList.class).getItems();
        for (MediaTypeItem item : items){
            MediaInfo info = new MediaInfo();
            // MediaInfo fields carry the row columns; see toEntity for the mapping.
            info.setUrl(item.getName());
            info.setPlaying(true);
            info.setDuration(0);
            info.setPosition(item.getSeqno());
            repo.saveMusicUsage(info);
        }
    }

    public abstract MusicUsageDao musicUsageDao();

}
