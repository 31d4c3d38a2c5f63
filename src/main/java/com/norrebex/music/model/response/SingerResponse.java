/*
 * Gson model for a reply holding a status and a list of singers, each carrying only a name.
 */
package com.norrebex.music.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SingerResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("singers")
    private List<Singer> singers;

    public String getStatus() {
        return status;
    }

    public List<Singer> getSingers() {
        return singers;
    }

    /**
     * One object per element of the "singers" array; only its "name" key is read.
     */
    public static class Singer {
        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }
}
