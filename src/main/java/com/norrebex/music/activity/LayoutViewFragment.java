/*
 * Supplies BaseViewFragment's content view by inflating the layout that a subclass names in
 * getLayoutId, with no parent passed to the inflater.
 */
package com.norrebex.music.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class LayoutViewFragment extends BaseViewFragment {
  @Override protected View createContentView(Context context) {
    return LayoutInflater.from(context).inflate(getLayoutId(), null);
  }

  protected abstract int getLayoutId();
}
