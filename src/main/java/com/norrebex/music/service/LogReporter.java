/*
 * Builds a JSON report from a message, a throwable's string form, or a category/action/label
 * triple. send then stamps it with the cached account and the current time and posts its text from
 * RxJava's IO scheduler. The singleton keeps only the application context, so the static field
 * does not hold an activity alive.
 */
package com.norrebex.music.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.norrebex.music.CacheHelper;
import com.norrebex.music.data.remote.ApiClient;

import io.reactivex.Observable;

/**
 * Sends reports to the backend's common endpoint as JSON, off the main thread.
 */
public class LogReporter {

    @SuppressLint("StaticFieldLeak")
    private static LogReporter instance;

    private Context context;

    private LogReporter(Context context) {
        this.context = context;
    }

    /**
     * synchronized so that two first callers cannot both create an instance; later calls ignore
     * their context.
     */
    public static synchronized LogReporter getInstance(Context context) {
        if (instance == null) {
            instance = new LogReporter(context.getApplicationContext());
        }
        return instance;
    }

    public void reportMessage(String message) {
        JsonObject report = new JsonObject();
        report.addProperty("message", message);
        send(report);
    }

    public void reportThrowable(Throwable throwable) {
        JsonObject report = new JsonObject();
        // String.valueOf gives the throwable's toString, or "null" for a null throwable; no stack
        // trace is included.
        report.addProperty("message", String.valueOf(throwable));
        send(report);
    }

    public void reportLog(int category, int action, String label) {
        JsonObject report = new JsonObject();
        report.addProperty("category", category);
        report.addProperty("action", action);
        report.addProperty("label", label);
        send(report);
    }

    @SuppressLint("CheckResult")
    private void send(JsonObject report) {
        // Added after the caller's fields, so every report carries them, and a caller field with
        // the same name is overwritten.
        report.addProperty("account", CacheHelper.getAccount(context));
        report.addProperty("timestamp", System.currentTimeMillis());
        // observeOn moves the post onto an IO thread. A failure is only logged, and the returned
        // subscription is not kept.
        Observable.just(report.toString())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(json -> ApiClient.getInstance().postCommon(json),
                        e -> Log.w("LogReporter", "report not sent", e));
    }
}
