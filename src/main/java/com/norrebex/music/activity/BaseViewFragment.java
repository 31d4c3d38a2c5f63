/*
 * Base fragment that builds its view through subclass hooks, fills resource-backed fields and
 * offers a throttled click stream with a tap animation. onCreateView calls createContentView,
 * binds with ButterKnife and loads the shared animation before it calls initViews, so subclasses
 * can use bound fields and the context there. Teardown happens in two steps: bindings are released
 * in onDestroyView, and the context and any stored subscription are released in onDetach.
 */
package com.norrebex.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import butterknife.BindInt;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norrebex.music.R;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public abstract class BaseViewFragment extends Fragment {
  /**
   * Filled from an integer resource by the binding, so it stays zero until ButterKnife.bind runs
   * in onCreateView.
   */
  @BindInt(R.integer.view_throttle) int INT_THROTTLE;
  @BindInt(R.integer.view_debounce) int INT_DEBOUNCE;

  protected Context context;
  private Unbinder unbinder;
  protected Animation animation;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    context = getActivity();
    View view = createContentView(context);
    // Binding needs the view that createContentView returned, and it must run before initViews,
    // which reads the bound fields.
    unbinder = ButterKnife.bind(this, view);
    animation = AnimationUtils.loadAnimation(context, R.anim.smart_onclick);

    initViews(savedInstanceState, view);

    return view;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
  }

  protected abstract View createContentView(Context context);

  protected abstract void initViews(Bundle savedInstanceState, View view);


  /**
   * throttleFirst lets the first click through and drops later clicks for INT_THROTTLE
   * milliseconds. With 400, clicks at 0, 150 and 450 ms emit at 0 and 450. Each click that passes
   * plays the animation on the main thread before subscribers receive it.
   */
  protected Observable<Object> setupClicks(View view) {
    return com.jakewharton.rxbinding2.view.RxView.clicks(view)
        .throttleFirst(INT_THROTTLE, TimeUnit.MILLISECONDS)
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .doOnNext(object -> playClickAnimation(view, object));
  }

  private void playClickAnimation(View view, Object object) {
    view.startAnimation(animation);
  }

  protected io.reactivex.disposables.Disposable disposable;

  /**
   * Runs after onDestroyView, so the context stays usable for the whole view lifetime.
   */
  @Override public void onDetach() {
    super.onDetach();
    context = null;
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
  }

  protected Toast toast = null;
}
