/*
 * Gson model for an auth reply carrying a token and a status string.
 */
package com.norrebex.music.model.response;

import com.google.gson.annotations.SerializedName;

public class AuthResponse {

    @SerializedName("token")
    private String token;

    @SerializedName("status")
    private String status;

    public String getToken() {
        return token;
    }

    public String getStatus() {
        return status;
    }
}
