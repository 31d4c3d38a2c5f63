/*
 * Mutable holder for one playable item's title, address, duration in unspecified units, tags,
 * playing flag and position.
 */
package com.norrebex.music.model;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {

    /**
     * No setter exists in this class, so this stays null unless set by other means.
     */
    private String title;

    private String url;

    private int duration;

    /**
     * Starts empty, never null; getTags hands out this same list, so callers edit it in place.
     */
    private List<String> tags = new ArrayList<>();

    private boolean playing;

    private int position;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<String> getTags() {
        return tags;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
