/*
 * load takes the start position as a string, getState returns an int code, and release ends the
 * player.
 */
package music.norrebex.com.medialibrary;

import android.view.View;

import music.norrebex.com.medialibrary.playlist.PlaylistResponse;

/**
 * A player MediaControl2 plays its tracks through.
 */
public interface MediaControl {
    void load(PlaylistResponse.VideoItem item, String startSeconds);

    View getView();

    void play();

    void pause();

    boolean isPlaying();

    int getState();

    void release();
}
