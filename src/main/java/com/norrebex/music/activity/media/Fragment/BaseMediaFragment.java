/*
 * Base for the media screens. It supplies the layout_media_content layout, binds its panels and
 * album header views, and offers helpers to hide every panel and fill in the header. Subclasses
 * call hideAllViews and then make their own panel visible. Subclasses also set context in
 * initViews before loadAlbumPhoto uses it.
 */
package com.norrebex.music.activity.media.Fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;

import com.norrebex.music.R;
import com.norrebex.music.activity.LayoutViewFragment;
import com.norrebex.music.util.ViewUtils;

public class BaseMediaFragment extends LayoutViewFragment {

    @BindString(R.string.single_count)
    String STR_SINGLE_COUNT;
    @BindDrawable(R.drawable.baseline_music_note_white_48dp)
    Drawable DB_ALBUM_DEFAULT;

    @BindView(R.id.lin_content)     LinearLayout        mLinContent;
    @BindView(R.id.lin_list)        LinearLayout        mLinList;
    @BindView(R.id.lin_type)        LinearLayout        mLinType;
    @BindView(R.id.fl_gv_list)      FrameLayout         mFlSearchList;
    @BindView(R.id.lin_hint_bg)     LinearLayout        mLinHintBg;
    @BindView(R.id.fl_big_album)    FrameLayout         mFlBigAlbum;
    @BindView(R.id.txv_album_name)  TextView            mTxvAlbumName;
    @BindView(R.id.txv_song_count)  TextView            mTxvSongCount;
    @BindView(R.id.igv_album_photo) ImageView           mIgvAlbumPhoto;
    @BindView(R.id.rv_list)         RecyclerView        mRvList;

    /**
     * Left unset here; subclasses assign it in initViews, and the photo helper passes it to the
     * image loader.
     */
    protected Context context;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_media_content;
    }

    /**
     * Empty default, so subclasses that override it are free to skip calling super.
     */
    @Override
    protected void initViews(Bundle savedInstanceState, View view) {

    }

    /**
     * Hides the five switchable panels. mLinContent and the header text views keep their state.
     */
    protected void hideAllViews(){
        mLinList.setVisibility(View.GONE);
        mLinType.setVisibility(View.GONE);
        mFlSearchList.setVisibility(View.GONE);
        mLinHintBg.setVisibility(View.GONE);
        mFlBigAlbum.setVisibility(View.GONE);
    }

    /**
     * Formats the count through the single_count string resource; for example, 12 fills that
     * string's placeholder with 12.
     */
    protected void setSongCount(int songCount){
        mTxvSongCount.setText(String.format(STR_SINGLE_COUNT, songCount));
    }

    protected void setAlbumName(String albumName){
        mTxvAlbumName.setText(albumName);
    }

    protected void loadAlbumPhoto(String imageUrl){
        ViewUtils.loadImage(context, imageUrl, mIgvAlbumPhoto);
    }
}
