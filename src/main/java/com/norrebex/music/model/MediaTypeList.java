/*
 * Gson model for a JSON object whose "music" array lists media types, each with a number and a
 * name.
 */
package com.norrebex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MediaTypeList {

    /**
     * The JSON key is "music"; when that key is missing, the list stays null.
     */
    @SerializedName("music")
    private List<MediaTypeItem> mediaTypes;

    public List<MediaTypeItem> getMediaTypes() {
        return mediaTypes;
    }

    public static class MediaTypeItem {

        @SerializedName("number")
        private int number;

        @SerializedName("name")
        private String name;

        public int getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }
    }
}
