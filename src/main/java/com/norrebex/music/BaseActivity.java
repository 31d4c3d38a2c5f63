/*
 * Abstract base for the app's screens that fixes the setup order in onCreate: the beforeSetContent
 * hook, the layout from getLayoutId, resource binding, loading the click animation, then initData.
 * It supplies Rx helpers that throttle clicks, playing the click animation on each click that
 * passes, and debounce text edits. Their delays come from integer resources bound into
 * INT_THROTTLE and INT_DEBOUNCE. Subscriptions are disposed in onStop and again in onDestroy,
 * which also clears the context and cancels the shared toast.
 */
package com.norrebex.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindInt;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public abstract class BaseActivity extends AppCompatActivity {
    public static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Set to this in onCreate and cleared in onDestroy, so it is null before creation and after
     * destruction.
     */
    protected Context context;
    protected io.reactivex.disposables.Disposable disposable;
    protected Toast toast = null;
    protected Animation clickAnimation;
    /**
     * Filled by ButterKnife.bind in onCreate; the Rx helpers read these values, so call them only
     * after onCreate has bound them.
     */
    @BindInt(R.integer.view_throttle)
    int INT_THROTTLE;
    @BindInt(R.integer.view_debounce)
    int INT_DEBOUNCE;
    private io.reactivex.disposables.CompositeDisposable compositeDisposable;
    private Unbinder unbinder;

    /**
     * 在setContentView前的操作
     */
    protected void beforeSetContent() {
    }

    /**
     * Activity中 View 的 Layout ID
     */
    protected abstract int getLayoutId();

    /**
     * 初始化UI、数据等
     */
    protected abstract void initData(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate : " + getClass().getSimpleName());
        this.context = this;
        beforeSetContent();
        setContentView(getLayoutId());
        // Must follow setContentView so the layout exists, and precede initData so the bound
        // integers are set when subclasses build their streams.
        ButterKnife.bind(this);
        // Loaded once and shared by every throttled view.
        clickAnimation = AnimationUtils.loadAnimation(context, R.anim.smart_onclick);
        initData(savedInstanceState);
    }

    /**
     * 点击节流，并播放点击动画
     */
    protected Observable<Object> throttleClicks(View view) {
        // throttleFirst lets the first click through and drops the rest for INT_THROTTLE ms; with
        // a value of 500, taps at 0, 200 and 600 ms emit at 0 and 600.
        return com.jakewharton.rxbinding2.view.RxView.clicks(view)
                .throttleFirst(INT_THROTTLE, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(o -> {
                    playClickAnimation(view, o);
                });
    }

    private void playClickAnimation(View view, Object o) {
        view.startAnimation(clickAnimation);
    }

    /**
     * 文本变化防抖
     */
    protected Observable<String> debounceText(TextView view) {
        // skip(1) drops the current text that textChanges emits on subscribe, so only edits count;
        // debounce then emits the latest text after INT_DEBOUNCE ms without changes.
        return com.jakewharton.rxbinding2.widget.RxTextView.textChanges(view)
                .skip(1L)
                .debounce(INT_DEBOUNCE, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(String::valueOf);
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart : " + getClass().getSimpleName());
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume : " + getClass().getSimpleName());
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause : " + getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop : " + getClass().getSimpleName());
        disposeSubscriptions();
    }

    /**
     * Nulls the field after disposing, so the second call, from onDestroy after onStop, does
     * nothing.
     */
    public void disposeSubscriptions() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy : " + getClass().getSimpleName());
        this.context = null;
        disposeSubscriptions();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        // disposable is released only while isDisposed() reports false.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // showToast reuses this toast, so it is cancelled and dropped here to keep it from showing
        // after the screen is gone.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }


    @SuppressLint("ShowToast")
    protected void showToast(String message) {
        // One Toast is created on first use and afterwards only has its text replaced, so repeated
        // calls update the same toast instead of queuing new ones.
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        } else {
            toast.setText(message);
        }
        toast.show();
    }
}
