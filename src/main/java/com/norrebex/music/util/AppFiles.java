/*
 * Returns the absolute path of the app's private internal files directory.
 */
package com.norrebex.music.util;

import android.content.Context;

public class AppFiles {
    public static String getFilesPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
