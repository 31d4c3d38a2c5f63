/*
 * Binds the home screen on top of the base media binding. After the base constructor runs, it
 * finds the section list and the section container by id. It then loads the default drawable, the
 * white colour and four label strings using the view's theme and resources. unbind clears the two
 * views this class added.
 */
package com.norrebex.music.activity.media.Fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.norrebex.music.R;

public class HomeFragment_ViewBinding<T extends HomeFragment> extends BaseMediaFragment_ViewBinding<T> {

    public HomeFragment_ViewBinding(T target, View source) {
        super(target, source);

        target.mRvTypeList = Utils.findRequiredViewAsType(source,R.id.rv_type_list, "field 'mRvTypeList'", RecyclerView.class);
        target.mLinType = Utils.findRequiredViewAsType(source, R.id.lin_type, "field 'mLinType'", LinearLayout.class);

        Context context = source.getContext();
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        target.DB_ALBUM_DEFAULT = Utils.getDrawable(res, theme, R.drawable.baseline_music_note_white_48dp);
        target.COLOR_WHITE = Utils.getColor(res, theme, R.color.white);
        target.STR_FAVOR_SINGER = res.getString(R.string.favorites_singer);
        target.STR_RECENT_PLAY = res.getString(R.string.recent_play);
        target.STR_FAVOR_LIST = res.getString(R.string.favorites_list);
        target.STR_DEFAULT_TYPE = res.getString(R.string.default_recommend_type);

    }

    @Override
    public void unbind() {
        // The target is kept in a local before super.unbind() so that both fields can still be
        // cleared even if the base resets the shared target field.
        T target = this.target;
        super.unbind();
        target.mRvTypeList = null;
        target.mLinType = null;
    }
}
