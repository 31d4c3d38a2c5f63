/*
 * Binds the ten views of the shared media layout to BaseMediaFragment's fields, then loads the
 * default album drawable and the song-count format string. Each view lookup is required, so a
 * missing id or a view of the wrong type fails while binding.
 */
package com.norrebex.music.activity.media.Fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.norrebex.music.R;
import com.norrebex.music.activity.BaseViewFragment_ViewBinding;

public class BaseMediaFragment_ViewBinding<T extends BaseMediaFragment> extends BaseViewFragment_ViewBinding<T> {

    public BaseMediaFragment_ViewBinding(T target, View source) {
        // The parent binding receives the Context, not the View.
        super(target, source.getContext());

        target.mLinContent = Utils.findRequiredViewAsType(source, R.id.lin_content, "field 'mLinContent'", LinearLayout.class);
        target.mLinList = Utils.findRequiredViewAsType(source, R.id.lin_list, "field 'mLinList'", LinearLayout.class);
        target.mLinType = Utils.findRequiredViewAsType(source, R.id.lin_type, "field 'mLinType'", LinearLayout.class);
        target.mFlSearchList = Utils.findRequiredViewAsType(source, R.id.fl_gv_list, "field 'mFlSearchList'", FrameLayout.class);
        target.mLinHintBg = Utils.findRequiredViewAsType(source, R.id.lin_hint_bg, "field 'mLinHintBg'", LinearLayout.class);
        target.mFlBigAlbum = Utils.findRequiredViewAsType(source, R.id.fl_big_album, "field 'mFlBigAlbum'", FrameLayout.class);
        target.mTxvAlbumName = Utils.findRequiredViewAsType(source, R.id.txv_album_name, "field 'mTxvAlbumName'", TextView.class);
        target.mTxvSongCount = Utils.findRequiredViewAsType(source, R.id.txv_song_count, "field 'mTxvSongCount'", TextView.class);
        target.mIgvAlbumPhoto = Utils.findRequiredViewAsType(source, R.id.igv_album_photo, "field 'mIgvAlbumPhoto'", ImageView.class);
        target.mRvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRvList'", RecyclerView.class);

        Context context = source.getContext();
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        // The drawable is resolved against the current theme, so theme attributes inside it apply.
        target.DB_ALBUM_DEFAULT = Utils.getDrawable(res, theme, R.drawable.baseline_music_note_white_48dp);
        target.STR_SINGLE_COUNT = res.getString(R.string.single_count);
    }

    @Override
    public void unbind() {
        // target is captured before super.unbind, so the view fields can still be cleared
        // afterwards.
        T target = this.target;

        super.unbind();

        // Only view references are cleared; DB_ALBUM_DEFAULT and STR_SINGLE_COUNT keep their
        // values.
        target.mLinContent = null;
        target.mLinList = null;
        target.mLinType = null;
        target.mFlSearchList = null;
        target.mLinHintBg = null;
        target.mFlBigAlbum = null;
        target.mTxvAlbumName = null;
        target.mTxvSongCount = null;
        target.mIgvAlbumPhoto = null;
        target.mRvList = null;

    }
}
