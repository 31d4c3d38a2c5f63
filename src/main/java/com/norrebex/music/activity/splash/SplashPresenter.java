/*
 * Runs the splash screen's startup checks as a process-wide singleton: a server version check,
 * permission queries, a stored-account check, a background upload of account info and a token
 * login. Version and login work run on the io scheduler and are tracked in one
 * CompositeDisposable. The version result arrives on the main thread, while the login callback
 * runs on the io thread. State fields record each step's outcome, so the screen can query them
 * afterwards through the is... methods. release() disposes tracked work and drops the singleton
 * and its Context, so a later getInstance builds a fresh one.
 */
package com.norrebex.music.activity.splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.norrebex.music.CacheHelper;
import com.norrebex.music.data.remote.ApiClient;
import com.norrebex.music.data.repository.PreferenceStore;
import com.norrebex.music.model.response.AuthResponse;
import com.norrebex.music.model.response.VersionResponse;
import com.norrebex.music.service.DeviceIdProvider;
import com.norrebex.music.service.LogReporter;
import com.norrebex.music.util.SystemUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashPresenter{

    /**
     * These version outcomes are stored in versionState and passed to VersionCallback.
     * VERSION_UPDATE is returned both when the server sets no update flag and when the local code
     * is above the server's.
     */
    private static final int VERSION_UPDATE = 1;
    private static final int VERSION_FORCE = 2;
    private static final int VERSION_ERROR = 3;

    /**
     * accountState holds 0, which matches neither value, until checkAccountState or saveAccount
     * runs.
     */
    private static final int ACCOUNT_MISSING = 1;
    private static final int ACCOUNT_SAVED = 2;

    /**
     * loginState moves from LOGIN_PENDING to LOGIN_DONE after any login attempt, whether it
     * succeeded or not.
     */
    private static final int LOGIN_PENDING = 0;
    private static final int LOGIN_DONE = 1;

    /**
     * Keeps the Context passed to the first getInstance call until release() clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private static SplashPresenter mInstance;

    private final String[] mRequiredPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * getStoragePermissions returns this array itself, so every caller shares it.
     */
    private final String[] mStoragePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Base list for getPhonePermissions, which puts two more permissions in front on API 26 and
     * later.
     */
    private final String[] mPhonePermissions = new String[] {
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Set only once a result has reached the callback, so it stays false while a check is in
     * flight or after the check was disposed.
     */
    private boolean versionChecked;
    private boolean accountChecked;
    private int versionState;
    private int loginState = LOGIN_PENDING;

    private int accountState;

    private Context context;

    private io.reactivex.disposables.CompositeDisposable disposables;


    /**
     * The context argument is used only when no instance exists. Later calls get the existing
     * instance with its original context until release().
     */
    public static synchronized SplashPresenter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SplashPresenter(context);
        }
        return mInstance;
    }

    private SplashPresenter(Context context) {
        this.context = context;
    }

    public boolean isEnvironmentReady() {
        return SystemUtils.isNetworkAvailable(context);
    }

    public boolean isVersionChecked() {
        return versionChecked;
    }

    /**
     * Any earlier tracked work, including a pending login, is disposed first, so only the latest
     * check reports back. The network call runs on an io thread and the callback on the main
     * thread.
     */
    public void checkVersion(final VersionCallback callback) {
        clearDisposables();

        addDisposable(
                Observable.just(this)
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .map(new Function<SplashPresenter, Integer>() {

                            @Override
                            public Integer apply(SplashPresenter presenter) {
                                return fetchVersionState(presenter);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {

                            @Override
                            public void accept(Integer state) {

                                onVersionResult(callback, state);
                            }
                        })
        );

    }

    private Integer fetchVersionState(SplashPresenter presenter) {
        ApiClient apiClient = ApiClient.getInstance();
        try {
            // The local version sent to the server is fixed here rather than read from the
            // package.
            String version = "1.0.2";
            int versionCode = 18;
            VersionResponse versionResponse = apiClient.checkAppVersion(version, String.valueOf(versionCode));

            // Only a response with status "OK" yields a result. A null response or any other
            // status is reported and falls through to VERSION_ERROR, as does any exception, such
            // as a non-numeric version code.
            if (versionResponse != null &&  versionResponse.getStatus().equals("OK")) {
                if (versionResponse.getUpdateFlag().equals("TRUE")) {
                    int code = Integer.parseInt(versionResponse.getVersionCode());
                    Log.d("ttt", "code=" + code + "versionCode=" + versionCode);
                    // With the local code of 18, a server code of 20 or 18 gives VERSION_FORCE,
                    // while 10 gives VERSION_UPDATE.
                    return versionCode > code
                            ? VERSION_UPDATE
                            : VERSION_FORCE;
                } else {
                    return VERSION_UPDATE;
                }
            }
            LogReporter.getInstance(context).reportMessage("requestVersionCorrect not ok");
        } catch (Exception e) {
            e.printStackTrace();
            LogReporter.getInstance(context).reportThrowable(e);
        }
        return VERSION_ERROR;
    }

    /**
     * Runs on the main thread. The state is stored before the callback, so isVersionError and
     * isUpdateRequired already reflect it inside the callback.
     */
    private void onVersionResult(VersionCallback callback, Integer state) {
        versionState = state;
        versionChecked = true;
        callback.done(versionState);
    }

    public boolean isVersionError() {
        return versionState == VERSION_ERROR;
    }

    public boolean isUpdateRequired() {
        return versionState == VERSION_FORCE;
    }

    public String[] getStoragePermissions() {
        return mStoragePermissions;
    }

    /**
     * On API 26 and later the result has six entries: the two newer permissions followed by the
     * four base ones. Below that it holds only the base four.
     */
    public String[] getPhonePermissions() {
        final List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
            permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
        }
        permissions.addAll(Arrays.asList(mPhonePermissions));
        return permissions.toArray(mPhonePermissions);
    }

    /**
     * Checks every entry without stopping early, and an empty array returns true. Below API 23
     * permissions are granted at install, so no check is made.
     */
    public boolean hasPermissions(String[] permissions) {
        if (android.os.Build.VERSION.SDK_INT < 23) {
            return true;
        }

        boolean hasAllPermissions = true;
        for (String permission : permissions) {
            int result = android.support.v4.app.ActivityCompat.checkSelfPermission(context, permission);
            hasAllPermissions = hasAllPermissions && (result == PackageManager.PERMISSION_GRANTED);
        }
        return hasAllPermissions;
    }

    /**
     * Uses the context passed in rather than the stored one. Below API 23 no overlay grant is
     * needed.
     */
    public boolean hasOverlayPermission(Context context) {
        return android.os.Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    /**
     * The container is created lazily because clearDisposables discards it. Disposables added
     * after a clear go into the new container.
     */
    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        if (disposables == null) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /**
     * Disposing stops tracked subscriptions from delivering further results. The container is
     * dropped so that the next add starts a fresh one.
     */
    public void clearDisposables() {
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }

    /**
     * Runs synchronously on the caller's thread. A missing preference and an empty stored value
     * both give ACCOUNT_MISSING; any other value gives ACCOUNT_SAVED.
     */
    public void checkAccountState(SplashPresenter.AccountStateCallback callback) {
        accountChecked = true;
        String account = null;
        com.f2prefs.rx_preferences2.Preference<String> accountPref = PreferenceStore.getInstance(context).getString("aaa");
        if (accountPref == null) {
            accountState = ACCOUNT_MISSING;
        }
        else {
            account = accountPref.get();
            if (TextUtils.isEmpty(account)) {
                accountState = ACCOUNT_MISSING;
            }
            else {
                accountState = ACCOUNT_SAVED;
            }
        }
        callback.done(accountState);
    }

    /**
     * The subscription is not added to the tracked container, so neither clearDisposables nor
     * release stops it.
     */
    public void startUpdateAccount() {
        Observable.just(this).observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(new Consumer<SplashPresenter>() {

                    @Override
                    public void accept(SplashPresenter presenter) {
                        updateAccount(presenter);
                    }
                })
                .subscribe();
    }

    /**
     * Does nothing when the phone permissions for this API level are missing or no account is
     * cached. Errors are printed and swallowed, so the caller never learns the outcome.
     */
    private void updateAccount(SplashPresenter presenter) {
        if (!hasPermissions(getPhonePermissions())) {
            return;
        }

        String account = CacheHelper.getAccount(context);
        if (TextUtils.isEmpty(account)) {
            return;
        }

        // The report is sent before the upload is attempted, so it is logged even when the upload
        // then fails.
        LogReporter.getInstance(context).reportLog(1, 1, "PHONE_PM");

        Log.i("updateAccount", "////////////////////////////////////");
        Log.i("updateAccount", "start");
        try {
            ApiClient apiClient = ApiClient.getInstance();
            String jsonp = buildAccountInfo().toString();
            Log.i("updateAccount", "jsonp : " + jsonp);
            if (!TextUtils.isEmpty(jsonp)) {
                Log.i("updateAccount", "account : " + account);
                apiClient.postUserUpdate(account, jsonp);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("updateAccount", "end");

        Log.i("updateAccount", "////////////////////////////////////");
    }

    /**
     * Combines the device id, Firebase instance id, device model, brand and SDK level into one
     * JSON object, which updateAccount sends as the request body.
     */
    public JsonObject buildAccountInfo() {
        JsonObject reqBody = new JsonObject();
        reqBody.addProperty("aid", DeviceIdProvider.getDeviceId(context));
        reqBody.addProperty("fid", FirebaseInstanceId.getInstance().getId());
        reqBody.addProperty("model", Build.MODEL);
        reqBody.addProperty("corp", Build.BRAND);
        reqBody.addProperty("os", Build.VERSION.SDK_INT);
        return reqBody;
    }

    /**
     * An empty or null account or password is rejected without writing anything. On success the
     * account goes to key "aaa", which checkAccountState reads back, and the password goes to
     * "ab".
     */
    public boolean saveAccount(String account, String password) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return false;
        }

        PreferenceStore.getInstance(context).getString("aaa").set(account);
        PreferenceStore.getInstance(context).getString("ab").set(password);
        accountState = ACCOUNT_SAVED;
        return true;
    }

    public boolean isAccountChecked() {
        return accountChecked;
    }

    public boolean isAccountMissing() {
        return accountState == ACCOUNT_MISSING;
    }

    public boolean isNotLoggedIn() {
        return loginState == LOGIN_PENDING;
    }

    /**
     * Unlike checkVersion, this does not clear earlier work. The callback runs on the io thread,
     * so a caller that touches views must switch to the main thread itself.
     */
    public void login(final LoginCallback callback) {
        addDisposable(
                Flowable.just(this)
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .doOnNext(new Consumer<SplashPresenter>() {
                            @Override
                            public void accept(SplashPresenter presenter) {
                                executeLogin(callback, presenter);
                            }
                        })
                        .subscribe()
        );
    }

    /**
     * The request body carries the stored token, the current time in milliseconds and the SDK
     * level. The account is passed to postLogin separately.
     */
    private void executeLogin(LoginCallback callback, SplashPresenter self) {

        Log.i("executeLogin", "////////////////////////////////////");
        Log.i("executeLogin", "start");

        try {
            PreferenceStore prefs = PreferenceStore.getInstance(context);
            String account = CacheHelper.getAccount(context);
            ApiClient apiClient = ApiClient.getInstance();
            String token = prefs.getString("t").get();
            long timestamp = System.currentTimeMillis();

            JsonObject reqBody = new JsonObject();
            reqBody.addProperty("token", token);
            reqBody.addProperty("timestamp", timestamp);
            reqBody.addProperty("os", Build.VERSION.SDK_INT);
            String jsonp = reqBody.toString();

            if (!TextUtils.isEmpty(jsonp)) {
                Log.i("executeLogin", "account : " + account);
                AuthResponse resp = apiClient.postLogin(account, jsonp);
                // 回應內含 token,只記錄狀態
                Log.i("executeLogin", "result -> " + resp.getStatus());

                // A null response throws at the status log line above and is handled by the catch,
                // like any other failure.
                if ("OK".equals(resp.getStatus())) {
                    Log.i("executeLogin", "success");
                    Log.i("executeLogin", "////////////////////////////////////");
                    // The returned token replaces the stored one under key "t", so the next login
                    // sends it.
                    String responseToken = resp.getToken();
                    prefs.getString("t").set(responseToken);
                    loginState = LOGIN_DONE;
                    callback.logined();
                    return;
                }

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a non-OK status, an empty body or any exception. The state still becomes
        // LOGIN_DONE and the callback still runs, so startup goes on without a fresh token.
        Log.i("executeLogin", "error");
        Log.i("executeLogin", "////////////////////////////////////");
        loginState = LOGIN_DONE;
        callback.logined();
    }

    //手動釋放
    public void release() {
        // After this, methods that rely on the stored context no longer have one, so a kept
        // reference should be replaced through getInstance.
        clearDisposables();
        context = null;
        mInstance = null;
    }

    public interface VersionCallback {
        void done(int versionState);
    }

    public interface AccountStateCallback {
        void done(int accountState);
    }

    public interface LoginCallback {
        void logined();
    }
}
