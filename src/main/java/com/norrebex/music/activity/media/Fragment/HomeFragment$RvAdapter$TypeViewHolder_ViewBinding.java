/*
 * Binds a home-screen album card holder. The constructor looks up the name label and the cover
 * image by id in the card view and stores them on the holder. unbind clears both fields and the
 * target, so a second call throws IllegalStateException.
 */
package com.norrebex.music.activity.media.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrebex.music.R;

public class HomeFragment$RvAdapter$TypeViewHolder_ViewBinding<T extends HomeFragment.RvAdapter.TypeViewHolder> implements Unbinder {
    protected T target;

    public HomeFragment$RvAdapter$TypeViewHolder_ViewBinding(T target, View source) {

        this.target = target;

        target.mTxvName = Utils.findRequiredViewAsType(source, R.id.txv_name, "field 'mTxvName'", TextView.class);
        target.mIgvPhoto = Utils.findRequiredViewAsType(source, R.id.igv_photo, "field 'mIgvPhoto'", ImageView.class);
    }

    @Override
    public void unbind() {

        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTxvName = null;
        target.mIgvPhoto = null;

        this.target = null;
    }
}
