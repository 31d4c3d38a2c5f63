/*
 * Static helpers for screen units and window setup: dp to pixel conversion, status bar height,
 * overlay window parameters and posting a callback to the Android main thread.
 */
package music.norrebex.com.medialibrary.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;


public class DisplayUtils {

    /**
     * Adds 0.5 before the int cast to round: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, so
     * 14; dpToPxFloor gives 13.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int dpToPxFloor(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * Looks up the platform dimen "status_bar_height" and returns 0 when it is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * API 26 and up uses TYPE_APPLICATION_OVERLAY, older releases TYPE_PHONE; only the type is
     * set.
     */
    public static WindowManager.LayoutParams createOverlayLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        return layoutParams;
    }

    /**
     * The callback runs later on the main thread, not inline, and receives null rather than the
     * emitted item; the subscription is not kept, hence the lint suppression.
     */
    @SuppressLint("CheckResult")
    public static void runOnMainThread(Consumer callback) {
        Observable.just(1)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(i -> invokeCallback(callback, i));
    }

    private static void invokeCallback(Consumer callback, Integer i) throws Exception {
        callback.accept(null);
    }
}
