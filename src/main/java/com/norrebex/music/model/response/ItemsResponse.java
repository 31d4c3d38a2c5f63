/*
 * Gson model for a reply with a status string and a list of string items; the list stays null if
 * absent.
 */
package com.norrebex.music.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemsResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("items")
    private List<String> items;

    public String getStatus() {
        return status;
    }

    public List<String> getItems() {
        return items;
    }
}
