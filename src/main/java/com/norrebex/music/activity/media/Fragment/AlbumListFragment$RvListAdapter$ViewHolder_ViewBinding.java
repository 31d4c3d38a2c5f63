/*
 * Fills the three row views of an album list holder from its item view, and clears them on unbind.
 * Each view is required: a missing id or a wrong type fails at bind time.
 */
package com.norrebex.music.activity.media.Fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrebex.music.R;

public class AlbumListFragment$RvListAdapter$ViewHolder_ViewBinding<T extends AlbumListFragment.RvListAdapter.ViewHolder>
    implements Unbinder {
  protected T target;

  public AlbumListFragment$RvListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mLinMain = Utils.findRequiredViewAsType(source, R.id.lin_main, "field 'mLinMain'", LinearLayout.class);
    target.mTxvTitle = Utils.findRequiredViewAsType(source, R.id.txv_title, "field 'mTxvTitle'", TextView.class);
    target.mLinLike = Utils.findRequiredViewAsType(source, R.id.lin_like, "field 'mLinLike'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLinMain = null;
    target.mTxvTitle = null;
    target.mLinLike = null;

    // Dropping the target marks the bindings as cleared and frees the holder.
    this.target = null;
  }
}
