/*
 * Gson target for a version check reply. All three values are kept as strings, so versionCode
 * arrives as text and is not converted to a number here.
 */
package com.norrebex.music.model.response;

import com.google.gson.annotations.SerializedName;

public class VersionResponse {

    @SerializedName("status")
    private String status;

    /**
     * "TRUE" when the latest version must be installed.
     */
    @SerializedName("updateFlag")
    private String updateFlag;

    @SerializedName("versionCode")
    private String versionCode;

    public String getStatus() {
        return status;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    public String getVersionCode() {
        return versionCode;
    }
}
