/*
 * Binding object that copies the throttle and debounce integer resources into a BaseViewFragment
 * and later releases the fragment. unbind may be called only once.
 */
package com.norrebex.music.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.norrebex.music.R;

public class BaseViewFragment_ViewBinding<T extends BaseViewFragment> implements Unbinder {

  protected T target;

  @Deprecated
  public BaseViewFragment_ViewBinding(T target, View source) {
    // Only the view's context is used, because this class binds resources and no views.
    this(target, source.getContext());
  }

  public BaseViewFragment_ViewBinding(T target, Context context) {
    this.target = target;

    Resources res = context.getResources();
    target.INT_THROTTLE = res.getInteger(R.integer.view_throttle);
    target.INT_DEBOUNCE = res.getInteger(R.integer.view_debounce);

  }

  @Override public void unbind() {
    // The first unbind sets target to null, so any later call fails here.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target = null;
  }
}
