/*
 * Static helpers that check whether a service class is running, run a callback on the main thread
 * and check network connectivity.
 */
package com.norrebex.music.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.Objects;

public class SystemUtils {

    public static boolean isServiceRunning(Context context, Class<?> cls) {
        ActivityManager manager = (ActivityManager) Objects.requireNonNull(
                context.getSystemService(Context.ACTIVITY_SERVICE));
        // Integer.MAX_VALUE puts no limit on the services returned. A service matches by its fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("CheckResult")
    public static void runOnMainThread(Consumer run) {
        // On the main thread the callback runs at once and its exceptions are only printed. On any
        // other thread it is scheduled to run later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                run.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // subscribeOn makes just(1) emit on the main thread, so the callback runs there. The
            // returned Disposable is discarded.
            Observable
                    .just(1)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> acceptValue(run, s))
            ;
        }
    }

    /**
     * Ignores the emitted 1 and calls the callback with null.
     */
    private static void acceptValue(Consumer run, Integer s) throws Exception {
        run.accept(null);
    }

    // 檢查網路是否可用
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm;
        NetworkInfo networkinfo;
        if ((cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)) != null) {
            Log.i("isNetworkAvailable", "cm != null");
            networkinfo = cm.getActiveNetworkInfo();
        } else {
            Log.i("isNetworkAvailable", "cm = null");
            networkinfo = null;
        }
        // Returns false when the service, the active network or its connection is missing.
        return networkinfo != null && networkinfo.isConnected();
    }
}
