/*
 * Walks the app through an ordered list of startup checks and shows one screen for each unmet
 * check: network, account lookup, account creation, version lookup, version error, required update
 * and overlay permission. refreshState is the single entry point. It asks SplashPresenter about
 * each check in turn, shows the first unmet one and returns, and it finishes the activity only
 * when all of them pass. Each screen's button and each asynchronous callback leads back to
 * refreshState, so the chain is judged from the top every time. onResume re-runs the chain, and
 * onPause clears the presenter's disposables. The overlay step watches the app op so that a change
 * is noticed while the user is on the settings page.
 */
package com.norrebex.music.activity.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;

import com.norrebex.music.BaseActivity;
import com.norrebex.music.R;
import com.norrebex.music.data.remote.ApiClient;
import com.norrebex.music.model.response.LoginResponse;
import com.norrebex.music.service.LogReporter;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionActivity extends BaseActivity {

    @BindView(R.id.igv_icon)
    ImageView mIgvIcon;
    @BindView(R.id.tv_content)
    TextView mTxvContent;
    @BindView(R.id.tv_title)
    TextView mTxvTitle;
    @BindString(R.string.permission_next＿step)
    String STR_NEXT_STEP;

    private Button enterButton;
    private SplashPresenter startupChecker;
    private io.reactivex.disposables.Disposable disposable2;
    private PermissionActivity.OverlayOpListener overlayListener;
    private AppOpsManager appOpsManager;
    /**
     * Set by OverlayOpListener when the overlay op changes for this package. It lets refreshState
     * pass the overlay step even when hasOverlayPermission still returns false.
     */
    private boolean overlayGranted;
    /**
     * Built once by showPermissionDialog and reused until dismissDialog cancels it and sets it
     * back to null.
     */
    AlertDialog permissionDialog;

    @Override
    protected void initData(Bundle savedInstanceState) {
        enterButton = findViewById(R.id.btn_enter);
        // SplashActivity obtains its presenter through the same getInstance call, and every check
        // in refreshState is read from it.
        startupChecker = SplashPresenter.getInstance(this);
        appOpsManager = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A watcher left from a visit to the overlay settings page is stopped here so it cannot
        // fire again after the user is back. refreshState then decides the next screen.
        if (overlayListener != null) {
            appOpsManager.stopWatchingMode(overlayListener);
            overlayListener = null;
        }
        if (disposable2 != null) {
            disposable2.dispose();
            disposable2 = null;
        }
        refreshState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // displayCreatingAccount registers its account chain through addDisposable, so that chain
        // falls under this clear. onResume's refreshState starts the pending step again.
        startupChecker.clearDisposables();
    }

    /**
     * Back does nothing, so this screen is left only through the finish() call at the end of
     * refreshState.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateContentForOrientation();
    }

    /**
     * Each display method stores the content text in the view's tag, and this rebuilds the text
     * from that tag. Landscape drops the newlines and portrait restores the original, e.g. a tag
     * of "Line one\nLine two" shows as "Line oneLine two" in landscape. Without a String tag the
     * text is left as it is.
     */
    private void updateContentForOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mTxvContent.getTag() != null && mTxvContent.getTag() instanceof String) {
                mTxvContent.setText(((String) mTxvContent.getTag()).replace("\n", ""));
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mTxvContent.getTag() != null && mTxvContent.getTag() instanceof String) {
                mTxvContent.setText((String) mTxvContent.getTag());
            }
        }
    }

    /**
     * Checks run in a fixed order: network ready, account looked up, account present, version
     * looked up, version error, update required, overlay. The first unmet one shows its screen and
     * returns. finish() runs only when all of them pass, which returns to a caller that started
     * this screen for a result, as SplashActivity does with request 100.
     */
    private void refreshState() {
        if (!startupChecker.isEnvironmentReady()) {
            showNetworkDisabled();
            return;
        }
        if (!startupChecker.isAccountChecked()) {
            // The callback's status code is ignored. onAccountChecked re-runs the whole chain, so
            // the next step is decided from the presenter's state and not from the code.
            startupChecker.checkAccountState(statusCode -> onAccountChecked(statusCode));
            return;
        }
        if (startupChecker.isAccountMissing()) {
            createAccount();
            return;
        }
        if (!startupChecker.isVersionChecked()) {
            showVersionChecking();
            return;
        }
        if (startupChecker.isVersionError()) {
            showVersionError();
            return;
        }
        if (startupChecker.isUpdateRequired()) {
            showUpdateRequired();
            return;
        }
        // overlayGranted covers the case where the op-change listener has fired but
        // hasOverlayPermission still reports false.
        if (!startupChecker.hasOverlayPermission(this) && !overlayGranted) {
            showOverlayPermission();
            return;
        }
        finish();
    }

    private void onAccountChecked(int statusCode) {
        refreshState();
    }

    /**
     * refreshState is reached from the checkAccountState and checkVersion callbacks and from
     * postNewAccount, so every show method posts its view changes to the UI thread.
     */
    @SuppressLint("CheckResult")
    private void showNetworkDisabled() {
        LogReporter.getInstance(this).reportMessage("requestNetWorkEnable");
        runOnUiThread(() -> displayNoNetworkUi());
    }

    private void displayNoNetworkUi() {
        mIgvIcon.setVisibility(View.GONE);
        mTxvTitle.setText("");
        mTxvContent.setText(R.string.please_open_network_and_use_service);
        mTxvContent.setTag(mTxvContent.getText());
        enterButton.setText(R.string.turned_on);
        enterButton.setVisibility(View.VISIBLE);
        throttleClicks(enterButton)
                .subscribe(click -> onNetworkButtonClicked(click));
    }

    /**
     * A click re-tests the network. If it is still down, a toast is shown and this screen stays;
     * if it is up, refreshState moves on to the account steps.
     */
    private void onNetworkButtonClicked(Object click) {
        if (!startupChecker.isEnvironmentReady()) {
            showToast(getResources().getString(R.string.please_open_network));
        } else {
            refreshState();
        }
    }

    @SuppressLint("CheckResult")
    private void showVersionChecking() {
        runOnUiThread(() -> displayVersionChecking());
    }

    private void displayVersionChecking() {
        mIgvIcon.setVisibility(View.GONE);
        mTxvTitle.setText(null);
        enterButton.setVisibility(View.INVISIBLE);
        mTxvContent.setText(R.string.checking_version);
        mTxvContent.setTag(mTxvContent.getText());
        // The version lookup starts as soon as this screen is shown. Its callback re-runs
        // refreshState, which picks the error, update or overlay step, or finishes.
        startupChecker.checkVersion(statusCode -> onVersionChecked(statusCode));
    }

    private void onVersionChecked(int statusCode) {
        refreshState();
    }

    @SuppressLint("CheckResult")
    private void showVersionError() {
        runOnUiThread(() -> displayVersionError());
    }

    private void displayVersionError() {
        mIgvIcon.setVisibility(View.GONE);
        mTxvTitle.setText(null);
        enterButton.setVisibility(View.VISIBLE);
        enterButton.setText(R.string.please_click_me_to_re_check_version);
        mTxvContent.setText("網路異常(網路不順)");
        mTxvContent.setTag(mTxvContent.getText());
        throttleClicks(enterButton)
                .subscribe(click -> onVersionErrorRetry(click));
    }

    /**
     * Retry goes straight back to the checking screen and calls checkVersion again, without
     * re-running the earlier checks in refreshState.
     */
    private void onVersionErrorRetry(Object click) {
        showVersionChecking();
    }

    @SuppressLint("CheckResult")
    private void showUpdateRequired() {
        runOnUiThread(() -> displayUpdateRequired());
    }

    private void displayUpdateRequired() {
        mIgvIcon.setVisibility(View.GONE);
        mTxvTitle.setText("");
        enterButton.setVisibility(View.VISIBLE);
        enterButton.setText(R.string.please_click_me_to_update);
        mTxvContent.setText(R.string.already_have_new_version);
        mTxvContent.setTag(mTxvContent.getText());
        throttleClicks(enterButton)
                .subscribe(click -> openMarket(click));
    }

    /**
     * The view intent is limited to the package named by R.string.market_package and points at
     * this app's details entry. If no activity can take it, startActivity throws
     * ActivityNotFoundException and the toast is shown instead.
     */
    private void openMarket(Object click) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(getResources().getString(R.string.market_package));
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            showToast(getResources().getString(R.string.un_open));
        }
    }

    @SuppressLint("CheckResult")
    private void showOverlayPermission() {
        runOnUiThread(() -> displayOverlayPermission());
    }

    private void displayOverlayPermission() {
        mIgvIcon.setVisibility(View.VISIBLE);
        mTxvTitle.setText(R.string.permission_get＿overlay);
        mTxvContent.setText(R.string.permission_overlay);
        mTxvContent.setTag(mTxvContent.getText());
        enterButton.setVisibility(View.VISIBLE);
        enterButton.setText(STR_NEXT_STEP);
        throttleClicks(enterButton)
                .subscribe(click -> onOverlayButtonClicked(click));
    }

    /**
     * While the permission is off, this opens the system overlay settings page for this package
     * and starts watching the system_alert_window op; onResume or onDestroy stops that watch. Once
     * the permission is on, refreshState moves past the overlay step.
     */
    private void onOverlayButtonClicked(Object click) {
        if (!startupChecker.hasOverlayPermission(this)) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(String.format("package:%s", getPackageName())));
            startActivity(intent);
            overlayListener = new OverlayOpListener();
            // OverlayOpListener filters on the op name and on this package itself before acting.
            appOpsManager.startWatchingMode("android:system_alert_window", null, overlayListener);
        } else {
            refreshState();
        }
    }

    /**
     * Runs when a watched op changes. For this package's system_alert_window op it logs the event,
     * marks overlayGranted on this instance on any change, and starts PermissionActivity again.
     * When an instance resumes, onResume stops the watch and re-runs the checks.
     */
    private class OverlayOpListener implements AppOpsManager.OnOpChangedListener {
        @Override
        public void onOpChanged(String op, String packageName) {
            if (getPackageName().equals(packageName) && "android:system_alert_window".equals(op)) {
                LogReporter.getInstance(context).reportLog(1, 1, "OVERLAY_PM");
                overlayGranted = true;
                Intent intent = new Intent(PermissionActivity.this, PermissionActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 106 is the storage request, and only permissions listed by getStoragePermissions count;
        // denials of any others are ignored. When the shouldShowRequestPermissionRationale check on a denied required permission
        // returns false, the app-settings dialog is offered. An empty result array counts as
        // nothing denied and goes on to refreshState.
        if (requestCode == 106) {
            // Copied into a list so contains() can test each permission returned in the result.
            List<String> requiredPermissions = new ArrayList<>(Arrays.asList(startupChecker.getStoragePermissions()));
            boolean anyDenied = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (requiredPermissions.contains(permissions[i])) {
                        if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            showPermissionDialog(this);
                        }
                        // A required denial stops refreshState from being called here, whether or
                        // not the dialog was shown.
                        anyDenied = true;
                    }
                }
            }
            if (!anyDenied) {
                LogReporter.getInstance(context).reportLog(1, 1, "MUST_PM");
                refreshState();
            }
        } else if (requestCode == 103) {
            // Request 103 re-runs the checks and then starts the presenter's account update,
            // whatever the grant results were.
            refreshState();
            startupChecker.startUpdateAccount();
        }
    }

    /**
     * The dialog is created on first use and kept in permissionDialog. Both buttons go through
     * dismissDialog, which cancels and clears it, so the next denial builds a new one. Several
     * denials in one result call show() on the same instance.
     */
    private void showPermissionDialog(final Activity activity) {
        final String pkg = activity.getPackageName();
        if (permissionDialog == null) {
            permissionDialog = new AlertDialog.Builder(activity)
                    .setMessage(R.string.need_to_manually_open_permissions)
                    .setPositiveButton(R.string.setting, (dialog, which) -> openAppSettings(pkg, activity, dialog, which))
                    .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> onDialogCancel(dialog, which))
                    .create();
        }
        permissionDialog.show();
    }

    private void openAppSettings(String pkg, Activity activity, DialogInterface dialog, int which) {
        dismissDialog();
        // The "package:" URI opens the system details screen for this app, where permissions can
        // be switched on by hand.
        Uri uri = Uri.parse("package:" + pkg);
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
    }

    private void onDialogCancel(DialogInterface dialog, int which) {
        dismissDialog();
    }

    @SuppressLint("CheckResult")
    private void createAccount() {
        Log.i("createNewAccount", "///////////////////////////////////////");
        Log.i("createNewAccount", "start");
        runOnUiThread(() -> displayCreatingAccount());
    }

    private void displayCreatingAccount() {
        enterButton.setVisibility(View.INVISIBLE);
        mTxvContent.setText(R.string.create_account);
        mTxvContent.setTag(mTxvContent.getText());
        // postNewAccount runs on the io scheduler so the ApiClient post and saveAccount stay off
        // the UI thread.
        startupChecker.addDisposable(Observable.just(PermissionActivity.this)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(activity -> postNewAccount(activity))
                .subscribe()
        );
    }

    /**
     * Every failure ends in showAccountRetry: empty account JSON, a null response, a status other
     * than "OK", saveAccount returning false, or any exception. A null status throws inside the try
     * and lands there too. Only a saved account goes back to refreshState.
     */
    private void postNewAccount(PermissionActivity activity) {
        try {
            ApiClient apiClient = ApiClient.getInstance();
            String jsonp = startupChecker.buildAccountInfo().toString();
            Log.i("createNewAccount", "jsonp : " + jsonp);
            if (!TextUtils.isEmpty(jsonp)) {
                LoginResponse response = apiClient.postNewUser(jsonp);
                if (response != null && response.getStatus().equals("OK")) {
                    String account = response.getAccount();
                    String area = response.getArea();
                    if (startupChecker.saveAccount(account, area)) {
                        Log.i("createNewAccount", "account : " + account);
                        Log.i("createNewAccount", "area : " + area);
                        Log.i("createNewAccount", "success");
                        Log.i("createNewAccount", "///////////////////////////////////////");
                        refreshState();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showAccountRetry();
    }

    @SuppressLint("CheckResult")
    private void showAccountRetry() {
        // postNewAccount calls this from the io thread, so the error screen is moved to the main
        // thread before any view is touched.
        Observable.just(PermissionActivity.this)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(activity -> displayAccountError(activity));
    }

    private void displayAccountError(PermissionActivity activity) {
        enterButton.setVisibility(View.VISIBLE);
        enterButton.setText(R.string.click_me);
        mTxvContent.setText(R.string.problem_please_try_again_later);
        mTxvContent.setTag(mTxvContent.getText());
        throttleClicks(enterButton)
                .subscribe(click -> onRetryClicked(click));
    }

    /**
     * Retry runs refreshState from the top, so an account that is still missing leads back through
     * createAccount.
     */
    private void onRetryClicked(Object click) {
        refreshState();
    }

    /**
     * cancel() closes the dialog, and clearing the field lets showPermissionDialog build a fresh
     * one next time.
     */
    private void dismissDialog() {
        if (permissionDialog != null) {
            permissionDialog.cancel();
            permissionDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable2 != null) {
            disposable2.dispose();
            disposable2 = null;
        }
        // Stops a watch that is still running when the activity ends before onResume could stop
        // it.
        if (overlayListener != null) {
            appOpsManager.stopWatchingMode(overlayListener);
        }
        startupChecker = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_permission;
    }
}
