/*
 * Converts MediaInfo items into music_usage rows and inserts them on the RxJava io scheduler
 * through the shared AppDatabase's DAO. Building a repository opens the database.
 */
package com.norrebex.music.data.repository.media;

import android.content.Context;
import android.text.TextUtils;

import com.norrebex.music.model.MediaInfo;

import io.reactivex.Observable;

public class MusicUsageRepository {
    private static MusicUsageRepository instance;

    private Context context;

    private MusicUsageDao musicUsageDao;

    public static synchronized MusicUsageRepository getInstance(Context context){
        if(instance == null){
            instance = new MusicUsageRepository(context);
        }

        return instance;
    }

    public MusicUsageRepository(Context context){
        this.context = context;
        this.musicUsageDao = AppDatabase.getDatabase(context).musicUsageDao();
    }

    /**
     * Returns at once. The insert happens later on an io thread, so callers get no row id back.
     */
    public void saveMusicUsage(MediaInfo item) {
        Observable.just(item)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(x -> {
                    insertUsage(item, x);
                }).subscribe();
    }

    private void insertUsage(MediaInfo item, MediaInfo data){
        // The class-wide lock makes inserts from different repository objects run one at a time.
        synchronized (MusicUsageRepository.class){
            musicUsageDao.insert(toEntity(item));
        }
    }

    private MusicUsageEntity toEntity(MediaInfo info){
        MusicUsageEntity entity = new MusicUsageEntity();
        // A title that is set must be a decimal number: "12" gives id 12, and any other text makes
        // parseLong throw. An empty or null title leaves the id at 0, so a new id is assigned.
        if(!TextUtils.isEmpty(info.getTitle())){
            entity.setId(Long.parseLong(info.getTitle()));
        }
        entity.setName(info.getUrl());
        if(info.getTags() != null) {
            // Tags are joined with commas, so pop and live give "pop,live". Null tags leave attrs
            // null.
            entity.setAttrs(TextUtils.join(",", info.getTags()));
        }
        entity.setType(info.getDuration());
        entity.setSeqno(info.getPosition());
        entity.setDefaultType(info.isPlaying());
        return entity;
    }
}
