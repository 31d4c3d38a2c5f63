/*
 * Plays a one-shot Lottie intro, fades in the centre layout and then chooses between the first-run
 * start screen and the startup checks. The checks keep PermissionActivity's order, but any unmet
 * one goes to goToPermission instead of a screen of its own. When every check passes,
 * routeAfterChecks logs in if needed, and startMedia opens MediaActivity and closes this screen.
 * The FIRST_INIT preference ties the flow together: while it is set, updateContent shows the
 * agreement links and a finished PermissionActivity leads on to SettingActivity, and the return
 * from SettingActivity clears it. onPause clears the presenter's disposables and onDestroy
 * releases it.
 */
package com.norrebex.music.activity.splash;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;

import com.f2prefs.rx_preferences2.Preference;
import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.norrebex.music.BaseActivity;
import com.norrebex.music.R;
import com.norrebex.music.activity.about.WebViewActivity;
import com.norrebex.music.activity.media.MediaActivity;
import com.norrebex.music.activity.setting.SettingActivity;
import com.norrebex.music.data.repository.PreferenceStore;
import com.norrebex.music.service.LogReporter;

import io.reactivex.Observable;

/**
 * Entry screen. It plays the intro animation, then either shows the agreement and start button
 * (when the FIRST_INIT flag's get() is true) or runs the same checks as PermissionActivity. Any
 * failing check is handed to that screen as request 100.
 */
public class SplashActivity extends BaseActivity {

    public static final String TAG2 = "SplashActivity";
    @BindView(R.id.btn)
    Button mBtn;
    @BindView(R.id.la)
    LottieAnimationView mLa;
    @BindView(R.id.lin_center)
    LinearLayout mLinCenter;
    @BindView(R.id.lin_content)
    LinearLayout mLinContent;
    @BindView(R.id.pb)
    ProgressBar mPb;
    @BindString(R.string.agree_message)
    String STR_AGREE_MESSAGE;
    @BindString(R.string.privacy_statement)
    String STR_PRIVACY;
    @BindString(R.string.terms_of_service)
    String STR_TERMS;
    @BindString(R.string.directions)
    String STR_DIRECTIONS;
    @BindString(R.string.please_wait)
    String STR_PLEASE_WAIT;
    @BindString(R.string.start)
    String STR_START;
    @BindString(R.string.app_name)
    String STR_APP_NAME;
    @BindString(R.string.version_name)
    String STR_VERSION_NAME;
    @BindView(R.id.tv_app_name)
    TextView mTxvAppName;
    @BindView(R.id.tv_content)
    TextView mTxvContent;
    @BindView(R.id.tv_state)
    TextView mTxvState;
    @BindView(R.id.fl_version)
    FrameLayout mFlVersion;
    @BindView(R.id.tv_version)
    TextView mTxvVersion;

    /**
     * Read again from PreferenceStore in updateContent and checkFirstInit, so a value set
     * elsewhere is seen at the next read.
     */
    private Preference<Boolean> firstInitFlag;
    private SplashPresenter startupChecker;
    /**
     * Set when the intro ends. Until then onResume only refreshes the text and does not call
     * checkFirstInit.
     */
    private boolean animationEnded = false;

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData(Bundle savedInstanceState) {
        String versionLabel = "";
        // The switch subject is the literal "test", so the experience_version label is always the
        // one shown.
        switch ("test") {
            case "test":
                versionLabel = getResources().getString(R.string.experience_version);
                break;
            case "dev":
                versionLabel = getResources().getString(R.string.develop_version);
                break;
            case "prod":
                versionLabel = getResources().getString(R.string.formal_version);
                break;
        }
        mTxvVersion.setText(versionLabel);
        mTxvVersion.append(String.format(STR_VERSION_NAME, "1.0.2"));

        mLa.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Set before the fade starts, so any later onResume can re-run checkFirstInit.
                animationEnded = true;
                // The fade makes the centre and version layouts visible when it starts and calls
                // checkFirstInit when it ends, 500 ms later.
                YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .onStart(fade -> showContentViews(fade))
                    .onEnd(fade -> onFadeInEnd(fade))
                    .playOn(mLinCenter);
            }

            private void showContentViews(Animator animator) {
                mLinCenter.setVisibility(View.VISIBLE);
                mFlVersion.setVisibility(View.VISIBLE);
            }

            private void onFadeInEnd(Animator animator) {
                checkFirstInit();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // A repeat count of 0 plays the intro once, so the fade-in and checkFirstInit follow a
        // single run.
        mLa.setRepeatCount(0);
        mLa.playAnimation();
        startupChecker = SplashPresenter.getInstance(this);
    }

    /**
     * Landscape flattens the texts to one line: newlines in the app name become spaces, and those
     * in the directions and the agreement are dropped, e.g. "Music\nPlayer" becomes "Music
     * Player". The agreement text is set only while FIRST_INIT is true.
     */
    private void updateContent() {
        int orientation = getResources().getConfiguration().orientation;
        firstInitFlag = PreferenceStore.getInstance(this).getBoolean("FIRST_INIT", false);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTxvAppName.setText(STR_APP_NAME.replace("\n", " "));
            mTxvContent.setText(STR_DIRECTIONS.replace("\n", ""));
            if (firstInitFlag.get()) {
                setAgreementText(String.format(STR_AGREE_MESSAGE.replace("\n", ""), STR_PRIVACY, STR_TERMS));
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTxvAppName.setText(STR_APP_NAME);
            mTxvContent.setText(STR_DIRECTIONS);
            if (firstInitFlag.get()) {
                setAgreementText(String.format(STR_AGREE_MESSAGE, STR_PRIVACY, STR_TERMS));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContent();
        // Before the intro ends, the fade's end handler is what calls checkFirstInit. After that,
        // each resume, such as the return from PermissionActivity, runs it again.
        if (animationEnded) {
            checkFirstInit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void checkFirstInit() {
        firstInitFlag = PreferenceStore.getInstance(this).getBoolean("FIRST_INIT", false);
        if (firstInitFlag.get()) {
            showStartButton();
        } else {
            runStartupChecks();
        }
    }

    @SuppressLint("CheckResult")
    private void showStartButton() {
        mLinContent.setVisibility(View.VISIBLE);
        mFlVersion.setVisibility(View.GONE);
        mBtn.setText(STR_START);
        updateContent();
        // The start button leads to PermissionActivity and not straight to the checks.
        throttleClicks(mBtn)
                .subscribe(click -> onStartClicked(click));
    }

    private void onStartClicked(Object click) {
        goToPermission();
    }

    /**
     * Each link word is found with indexOf, so only its first occurrence in the message becomes
     * clickable. For example, in "Read Privacy and Terms" the privacy span covers 5 to 12 and the
     * terms span covers 17 to 22. Each span opens WebViewActivity with a "url" extra.
     */
    private void setAgreementText(String agreeMessage) {
        SpannableStringBuilder builder = new SpannableStringBuilder(agreeMessage);
        int privacyStart = agreeMessage.indexOf(STR_PRIVACY);
        int privacyEnd = privacyStart + STR_PRIVACY.length();
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://www.app-site.example/privacy");
                startActivity(intent);
            }
        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int termsStart = agreeMessage.indexOf(STR_TERMS);
        int termsEnd = termsStart + STR_TERMS.length();
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://www.app-site.example/terms");
                startActivity(intent);
            }
        }, termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what lets taps on the clickable spans reach their onClick.
        mTxvState.setMovementMethod(LinkMovementMethod.getInstance());
        mTxvState.setText(builder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so a recreated activity may not have read the
        // flag yet.
        if (firstInitFlag == null) {
            firstInitFlag =PreferenceStore.getInstance(this).getBoolean("FIRST_INIT", false);
        }
        // 100 comes back from PermissionActivity. When the flag's get() is true, SettingActivity
        // follows with "sets" = 1 as request 101.
        if (requestCode == 100) {
            if (firstInitFlag.get()) {
                Intent intent = new Intent(SplashActivity.this, SettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("sets", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 101);
            }
        } else if (requestCode == 101) {
            // Clearing FIRST_INIT means later launches skip the start screen and go straight to
            // runStartupChecks.
            firstInitFlag.set(false);
        }
    }

    private void goToPermission() {
        // Starting for a result is what routes PermissionActivity's finish back to
        // onActivityResult with request 100.
        startActivityForResult(new Intent(SplashActivity.this, PermissionActivity.class), 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (startupChecker != null) {
            startupChecker.clearDisposables();
        }
    }

    private void runStartupChecks() {
        // Once onDestroy has released and cleared the presenter, nothing is checked.
        if (startupChecker == null) {
            return;
        }
        // Posted to the UI thread because this method is re-entered from the checkAccountState and
        // checkVersion callbacks.
        runOnUiThread(() -> showLoadingState());
        // Each unmet check here only opens PermissionActivity, which shows the matching screen.
        // The account and version lookups still run here first.
        if (!startupChecker.isEnvironmentReady()) {
            goToPermission();
            return;
        }
        if (!startupChecker.isAccountChecked()) {
            // The status code is ignored, and the callback restarts the chain from the top.
            startupChecker.checkAccountState(statusCode -> onStartupResult(statusCode));
            return;
        }
        if (startupChecker.isAccountMissing()) {
            goToPermission();
            return;
        }
        if (!startupChecker.isVersionChecked()) {
            requestVersionCheck();
            return;
        }
        if (startupChecker.isVersionError()) {
            goToPermission();
            return;
        }
        if (startupChecker.isUpdateRequired()) {
            goToPermission();
            return;
        }
        if (!startupChecker.hasOverlayPermission(this)) {
            goToPermission();
            return;
        }
        routeAfterChecks();
    }

    private void showLoadingState() {
        // The visibility test stops repeated passes from resetting the views once loading is
        // shown.
        if (mPb.getVisibility() != View.VISIBLE) {
            mLinContent.setVisibility(View.VISIBLE);
            mTxvState.setText(STR_PLEASE_WAIT);
            mPb.setVisibility(View.VISIBLE);
            mBtn.setVisibility(View.GONE);
        }
    }

    private void onStartupResult(int statusCode) {
        runStartupChecks();
    }

    private void routeAfterChecks() {
        // login defers the start chain while isNotLoggedIn is true.
        if (startupChecker.isNotLoggedIn()) {
            startupChecker.login(() -> startMedia());
        } else {
            startMedia();
        }
    }

    private void onRecheckResult(int statusCode) {
        runStartupChecks();
    }

    @SuppressLint("CheckResult")
    private void requestVersionCheck() {
        startupChecker.checkVersion(statusCode -> onRecheckResult(statusCode));
    }

    @SuppressLint("CheckResult")
    private void startMedia() {
        // doOnNext shows the loading views on the main thread, and then the subscriber opens
        // MediaActivity. An exception in either step reaches onStartError instead.
        Observable.just(mBtn)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(button -> showLoadingButton(button))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(button -> onButtonComplete(button),
                        e -> onStartError(e));
    }

    private void showLoadingButton(Button button) {
        mLinContent.setVisibility(View.VISIBLE);
        mTxvState.setText(STR_PLEASE_WAIT);
        mPb.setVisibility(View.VISIBLE);
        mBtn.setVisibility(View.GONE);
    }

    private void onButtonComplete(Button button) {
        openMediaActivity();
    }

    /**
     * Reports the error and shows a retry button whose click runs startMedia again without
     * repeating the checks.
     */
    private void onStartError(Throwable e) {
        e.printStackTrace();
        LogReporter.getInstance(this).reportThrowable(e);
        showRetryButton();
    }

    @SuppressLint("CheckResult")
    private void showRetryButton() {
        mLinContent.setVisibility(View.VISIBLE);
        mPb.setVisibility(View.GONE);
        mFlVersion.setVisibility(View.GONE);
        mBtn.setText(R.string.retry);
        mTxvState.setText(R.string.problem);
        mBtn.setVisibility(View.VISIBLE);
        throttleClicks(mBtn)
                .subscribe(click -> onRetryClicked(click));
    }

    private void onRetryClicked(Object click) {
        startMedia();
    }

    private void openMediaActivity() {
        // finish() only marks this activity to close, so the MediaActivity start below still runs
        // and the splash screen leaves the back stack.
        finish();
        Intent intent = new Intent(this, MediaActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and clearing the presenter makes runStartupChecks return early if it is
        // reached afterwards.
        if (startupChecker != null) {
            startupChecker.release();
            startupChecker = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }
}
