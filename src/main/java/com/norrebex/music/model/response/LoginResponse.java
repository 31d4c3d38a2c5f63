/*
 * Gson target for a login reply: status, account and area are filled from the JSON keys of the
 * same names and are only read back through getters.
 */
package com.norrebex.music.model.response;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("account")
    private String account;

    @SerializedName("area")
    private String area;

    public String getStatus() {
        return status;
    }

    public String getAccount() {
        return account;
    }

    public String getArea() {
        return area;
    }
}
