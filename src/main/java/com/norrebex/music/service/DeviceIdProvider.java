/*
 * Reads the device's ANDROID_ID from secure settings through the context's content resolver, with
 * the lint warning on hardware identifiers suppressed.
 */
package com.norrebex.music.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

public class DeviceIdProvider {

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
