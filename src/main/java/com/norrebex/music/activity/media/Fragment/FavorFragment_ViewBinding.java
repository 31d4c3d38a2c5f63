/*
 * Fills in the favourites screen's colours and strings from resources after the base binding has
 * set up the shared views. Colours are resolved against the current theme. No unbind override is
 * added, so these values stay on the fragment after unbinding.
 */
package com.norrebex.music.activity.media.Fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.internal.Utils;

import com.norrebex.music.R;

public class FavorFragment_ViewBinding<T extends FavorFragment> extends BaseMediaFragment_ViewBinding<T> {

    public FavorFragment_ViewBinding(T target, View source) {
        super(target, source);

        Context context = source.getContext();
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        target.COLOR_WHITE = Utils.getColor(res, theme, R.color.white);
        target.COLOR_SNACK_BG = Utils.getColor(res, theme, R.color.media_album_bg);
        target.COLOR_RED = Utils.getColor(res, theme, R.color.color_red);
        target.STR_FAVOR_LIST = res.getString(R.string.favorites_list);
        target.STR_DELETE_FROM_FAVOR = res.getString(R.string.delete_from_favor);
        target.STR_REPLAY_HINT = res.getString(R.string.replay_hint);
    }
}
