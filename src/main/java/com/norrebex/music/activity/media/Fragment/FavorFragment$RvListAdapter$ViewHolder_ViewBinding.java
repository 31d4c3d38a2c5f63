/*
 * Wires one favourites row holder to its layout. The constructor finds the main row, the title
 * text and the like button by id in the inflated row and stores them on the holder. unbind drops
 * those references so the holder no longer keeps the views.
 */
package com.norrebex.music.activity.media.Fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrebex.music.R;

public class FavorFragment$RvListAdapter$ViewHolder_ViewBinding<T extends FavorFragment.RvListAdapter.ViewHolder> implements Unbinder {
    protected T target;

    public FavorFragment$RvListAdapter$ViewHolder_ViewBinding(T target, View source) {

        this.target = target;

        target.mLinMain = Utils.findRequiredViewAsType(source, R.id.lin_main, "field 'mLinMain'", LinearLayout.class);
        target.mTxvTitle = Utils.findRequiredViewAsType(source,R.id.txv_title, "field 'mTxvTitle'", TextView.class);
        target.mLinLike = Utils.findRequiredViewAsType(source,R.id.lin_like, "field 'mLinLike'", LinearLayout.class);
    }

    @Override
    public void unbind() {

        T target = this.target;
        // A second unbind finds target already null and fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLinMain = null;
        target.mTxvTitle = null;
        target.mLinLike = null;

        this.target = null;
    }
}
