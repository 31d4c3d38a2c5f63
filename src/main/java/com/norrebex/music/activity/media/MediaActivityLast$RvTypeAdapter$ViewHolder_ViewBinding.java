/*
 * ButterKnife view binding for the section holder in RvTypeAdapter. The constructor finds the
 * section title, the empty-section text and the inner horizontal list by id and stores them on the
 * holder. It throws IllegalStateException if any of them is missing or has the wrong type. unbind
 * nulls the three fields and the target, and a second call is refused.
 */
package com.norrebex.music.activity.media;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrebex.music.R;

public class MediaActivityLast$RvTypeAdapter$ViewHolder_ViewBinding<T extends MediaActivityLast.RvTypeAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public MediaActivityLast$RvTypeAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mTxvTitle = Utils.findRequiredViewAsType(source, R.id.txv_title, "field 'mTxvTitle'", TextView.class);
    target.mTxvNull = Utils.findRequiredViewAsType(source, R.id.txv_null, "field 'mTxvNull'", TextView.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTxvTitle = null;
    target.mTxvNull = null;
    target.mRv = null;

    this.target = null;
  }
}
