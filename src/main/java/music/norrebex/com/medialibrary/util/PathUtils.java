/*
 * Gives the absolute path of the app's private files directory.
 */
package music.norrebex.com.medialibrary.util;

import android.content.Context;

public class PathUtils {

    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
