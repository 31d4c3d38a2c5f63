/*
 * Copies the throttle and debounce integer resources into a BaseActivity's fields when
 * constructed; unbind only clears the held target and throws IllegalStateException if called a
 * second time.
 */
package com.norrebex.music;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

public class BaseActivity_ViewBinding<T extends BaseActivity> implements Unbinder {
    protected T target;

    @Deprecated
    public BaseActivity_ViewBinding(T target, View source) {
        // Takes the context from the view, so both constructors set the same fields.
        this(target, source.getContext());
    }

    public BaseActivity_ViewBinding(T target, Context context) {
        this.target = target;

        Resources res = context.getResources();
        target.INT_THROTTLE = res.getInteger(R.integer.view_throttle);
        target.INT_DEBOUNCE = res.getInteger(R.integer.view_debounce);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
