/*
 * ButterKnife-style binding that adds AlbumFragment's grid view to the base media bindings and
 * clears it on unbind.
 */
package com.norrebex.music.activity.media.Fragment;

import android.view.View;
import android.widget.GridView;

import butterknife.internal.Utils;

import com.norrebex.music.R;

public class AlbumFragment_ViewBinding<T extends AlbumFragment> extends BaseMediaFragment_ViewBinding<T> {

    public AlbumFragment_ViewBinding(T target, View source) {
        super(target, source);
        target.mGvList = Utils.findRequiredViewAsType(source, R.id.gv_album, "field 'mGvList'", GridView.class);
    }

    @Override
    public void unbind() {
        // target is read before super.unbind, so the grid field can still be cleared afterwards.
        T target = this.target;

        super.unbind();
        target.mGvList = null;
    }
}
