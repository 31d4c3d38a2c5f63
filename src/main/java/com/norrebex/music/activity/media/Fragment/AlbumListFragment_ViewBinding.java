/*
 * Runs the base media bindings, then loads the three favorite-related strings from resources into
 * AlbumListFragment's fields.
 */
package com.norrebex.music.activity.media.Fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.norrebex.music.R;

public class AlbumListFragment_ViewBinding<T extends AlbumListFragment> extends BaseMediaFragment_ViewBinding<T> {

  public AlbumListFragment_ViewBinding(T target, View source) {
    // There is no unbind override: the string fields stay set, and the inherited unbind clears the
    // view fields.
    super(target, source);

    Context context = source.getContext();
    Resources res = context.getResources();
    context.getTheme();
    target.STR_FAVOR_SINGER = res.getString(R.string.favorites_singer);
    target.STR_ADD_TO_FAVOR = res.getString(R.string.add_to_favor);
    target.STR_DELETE_FROM_FAVOR = res.getString(R.string.delete_from_favor);
  }
}
