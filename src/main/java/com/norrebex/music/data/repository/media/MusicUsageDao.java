/*
 * Declares the single insert of a music_usage row, which returns its row id.
 */
package com.norrebex.music.data.repository.media;

public interface MusicUsageDao {

    public long insert(MusicUsageEntity entity);

}
