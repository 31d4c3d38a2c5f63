/*
 * Gson model for a playlist reply: a status, the playlist's own etag, name and description, its
 * video entries, and a list of further playlists. Each further playlist carries a name,
 * description, singer, etag and thumbnail. Any key missing from the JSON leaves its field null,
 * and an empty array gives an empty list. Only name and a video's thumbnail have setters, so these
 * two can be replaced after parsing while every other field is read-only.
 */
package com.norrebex.music.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaylistResponse {
    @SerializedName("etag")
    private String etag;

    @SerializedName("name")
    private String name;

    @SerializedName("status")
    private String status;

    @SerializedName("desc")
    private String desc;

    /**
     * Both lists stay null when their keys are absent, so callers must check before iterating.
     */
    @SerializedName("items")
    private List<VideoItem> items;

    @SerializedName("playlists")
    private List<Playlist> playlists;

    public String getEtag() {
        return etag;
    }

    public String getName() {
        return name;
    }

    /**
     * The only top-level setter, letting the parsed name be overwritten.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public List<VideoItem> getItems() {
        return items;
    }

    public List<Playlist> getPlaylists() {
        return playlists;
    }

    /**
     * One video entry; videoId and videoTitle come straight from the JSON, while thumbnail can
     * also be replaced after parsing.
     */
    public static class VideoItem {

        @SerializedName("videoId")
        private String videoId;

        @SerializedName("videoTitle")
        private String videoTitle;

        @SerializedName("thumbnail")
        private String thumbnail;

        public String getVideoId() {
            return videoId;
        }

        public String getVideoTitle() {
            return videoTitle;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    /**
     * Read-only summary of another playlist, mapped from JSON keys of the same names.
     */
    public static class Playlist {
        @SerializedName("name")
        private String name;

        @SerializedName("desc")
        private String desc;

        @SerializedName("singer")
        private String singer;

        @SerializedName("etag")
        private String etag;

        @SerializedName("thumbnail")
        private String thumbnail;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getSinger() {
            return singer;
        }

        public String getEtag() {
            return etag;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }
}
