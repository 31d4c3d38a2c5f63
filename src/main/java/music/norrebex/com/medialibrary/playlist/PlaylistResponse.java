/*
 * Gson model for a playlist response: a top-level etag, name and description, a list of video
 * entries and a list of playlist summaries, each nested type holding only strings. Gson fills the
 * fields directly through @SerializedName, so the JSON keys come from the annotations and not from
 * the Java field names. The getters and setters only read and write the fields.
 */
package music.norrebex.com.medialibrary.playlist;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaylistResponse {
    @SerializedName("etag")
    private String etag;
    @SerializedName("name")
    private String name;
    @SerializedName("desc")
    private String desc;
    /**
     * Stays null, not an empty list, when the JSON has no "items" key, since no default is
     * assigned.
     */
    @SerializedName("items")
    private List<VideoItem> items;
    /**
     * Like items, this is left null when the "playlists" key is absent.
     */
    @SerializedName("playlists")
    private List<Playlist> playlists;

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the held list itself, so changes made through it alter this response.
     */
    public List<VideoItem> getItems() {
        return items;
    }

    public void setItems(List<VideoItem> items) {
        this.items = items;
    }

    public List<Playlist> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(List<Playlist> playlists) {
        this.playlists = playlists;
    }

    /**
     * One playlist summary inside "playlists"; its etag and thumbnail are plain strings that are
     * passed through as read.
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

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getSinger() {
            return singer;
        }

        public void setSinger(String singer) {
            this.singer = singer;
        }

        public String getEtag() {
            return etag;
        }

        public void setEtag(String etag) {
            this.etag = etag;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    /**
     * One video entry inside "items", identified by videoId, with a display title and a thumbnail
     * string.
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

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public String getVideoTitle() {
            return videoTitle;
        }

        public void setVideoTitle(String videoTitle) {
            this.videoTitle = videoTitle;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

}
