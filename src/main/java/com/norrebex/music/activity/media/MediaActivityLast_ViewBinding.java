/*
 * Connects MediaActivityLast to its layout and resources. The superclass constructor runs first
 * with the root view's context. The constructor then looks up each widget by id inside that root
 * and stores it in the matching activity field. It also loads the drawables, colors and strings
 * that the activity reads as fields. unbind() lets the superclass unbind, then nulls every view
 * field so the activity no longer holds its widgets. The loaded drawables, colors and strings are
 * left in place.
 */
package com.norrebex.music.activity.media;

import android.content.Context;
import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.norrebex.music.BaseActivity_ViewBinding;
import com.norrebex.music.R;

/**
 * T is bounded by MediaActivityLast so the same lookups can fill the fields of any subclass of
 * that activity.
 */
public class MediaActivityLast_ViewBinding<T extends MediaActivityLast> extends BaseActivity_ViewBinding<T> {

    public MediaActivityLast_ViewBinding(T target, View source) {
        // The superclass receives only the context, the same one used below to resolve resources.
        super(target, source.getContext());

        // Each lookup throws, naming the field quoted in its third argument, if the id is missing
        // from the layout or the view is not of the given class. A layout change that drops or
        // retypes one of these ids therefore breaks binding as soon as this object is built.
        target.mLinMain = Utils.findRequiredViewAsType(source, R.id.lin_main, "field 'mLinMain'", LinearLayout.class);
        target.mCslToolBar = Utils.findRequiredViewAsType(source, R.id.csl_tool_bar, "field 'mCslToolBar'", ConstraintLayout.class);
        target.mLinContent = Utils.findRequiredViewAsType(source, R.id.lin_content, "field 'mLinContent'", LinearLayout.class);
        target.mFlPlayingAlbum = Utils.findRequiredViewAsType(source, R.id.fl_playing_album, "field 'mFlPlayingAlbum'", FrameLayout.class);
        target.mTxvPlayingName = Utils.findRequiredViewAsType(source, R.id.txv_playing_name, "field 'mTxvPlayingName'", TextView.class);
        target.mIgvPlaying = Utils.findRequiredViewAsType(source, R.id.igv_playing_photo, "field 'mIgvPlaying'", ImageView.class);
        target.mRvTypeList = Utils.findRequiredViewAsType(source, R.id.rv_type_list, "field 'mRvTypeList'", RecyclerView.class);
        target.mDlMore = Utils.findRequiredViewAsType(source, R.id.dl_more, "field 'mDlMore'", DrawerLayout.class);
        target.mNv = Utils.findRequiredViewAsType(source, R.id.nv, "field 'mNv'", NavigationView.class);
        target.mRvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRvList'", RecyclerView.class);
        target.mLinType = Utils.findRequiredViewAsType(source, R.id.lin_type, "field 'mLinType'", LinearLayout.class);
        target.mLinList = Utils.findRequiredViewAsType(source, R.id.lin_list, "field 'mLinList'", LinearLayout.class);
        // Several ids differ from their field names (fl_gv_list, igv_enter, edt_input, gv_album,
        // igv_playing_photo). When a layout id changes, update the id argument here; the field
        // name gives no hint of it.
        target.mFlSearchList = Utils.findRequiredViewAsType(source, R.id.fl_gv_list, "field 'mFlSearchList'", FrameLayout.class);
        target.mLinHintBg = Utils.findRequiredViewAsType(source, R.id.lin_hint_bg, "field 'mLinHintBg'", LinearLayout.class);
        target.mLinPb = Utils.findRequiredViewAsType(source, R.id.lin_pb, "field 'mLinPb'", LinearLayout.class);
        target.mLinError = Utils.findRequiredViewAsType(source, R.id.lin_error, "field 'mLinError'", LinearLayout.class);
        target.mTxvError = Utils.findRequiredViewAsType(source, R.id.txv_error, "field 'mTxvError'", TextView.class);
        target.mFlBigAlbum = Utils.findRequiredViewAsType(source, R.id.fl_big_album, "field 'mFlBigAlbum'", FrameLayout.class);
        target.mIgvBack = Utils.findRequiredViewAsType(source, R.id.igv_back, "field 'mIgvBack'", ImageView.class);
        target.mIgvMore = Utils.findRequiredViewAsType(source, R.id.igv_more, "field 'mIgvMore'", ImageView.class);
        target.mIgvSearch = Utils.findRequiredViewAsType(source, R.id.igv_enter, "field 'mIgvSearch'", ImageView.class);
        target.mIgvRepeat = Utils.findRequiredViewAsType(source, R.id.igv_repeat, "field 'mIgvRepeat'", ImageView.class);
        target.mIgvRepeatOne = Utils.findRequiredViewAsType(source, R.id.igv_repeat_one, "field 'mIgvRepeatOne'", ImageView.class);
        target.mFlSearchBar = Utils.findRequiredViewAsType(source, R.id.fl_search_bar, "field 'mFlSearchBar'", FrameLayout.class);
        target.mTxvBarTitle = Utils.findRequiredViewAsType(source, R.id.txv_bar_title, "field 'mTxvBarTitle'", TextView.class);
        target.mEdtKeyword = Utils.findRequiredViewAsType(source, R.id.edt_input, "field 'mEdtKeyword'", EditText.class);
        target.mGvList = Utils.findRequiredViewAsType(source, R.id.gv_album, "field 'mGvList'", GridView.class);
        target.mTxvAlbumName = Utils.findRequiredViewAsType(source, R.id.txv_album_name, "field 'mTxvAlbumName'", TextView.class);
        target.mTxvSongCount = Utils.findRequiredViewAsType(source, R.id.txv_song_count, "field 'mTxvSongCount'", TextView.class);
        target.mIgvAlbumPhoto = Utils.findRequiredViewAsType(source, R.id.igv_album_photo, "field 'mIgvAlbumPhoto'", ImageView.class);

        // Resources and theme come from the root view's context, so themed drawables and colors
        // resolve under that context's theme.
        Context context = source.getContext();
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        // Drawables are loaded once, at bind time, and handed to the activity; unbind() does not
        // clear these fields.
        target.DB_ALBUM_DEFAULT = Utils.getDrawable(res, theme, R.drawable.baseline_music_note_white_48dp);
        target.DB_IC_SEARCH = Utils.getDrawable(res, theme, R.drawable.baseline_search_white_48);
        target.DB_IC_CLEAR = Utils.getDrawable(res, theme, R.drawable.baseline_close_white_24);
        target.DB_IC_SHUFFLE = Utils.getDrawable(res, theme, R.drawable.baseline_shuffle_white_24);
        target.DB_IC_REPEAT = Utils.getDrawable(res, theme, R.drawable.baseline_repeat_white_24);

        // Colors are resolved to int values with the theme, so a color resource that depends on
        // theme attributes gets the current theme's value.
        target.COLOR_WHITE = Utils.getColor(res, theme, R.color.white);
        target.COLOR_SNACK_BG = Utils.getColor(res, theme, R.color.media_album_bg);
        target.COLOR_RED = Utils.getColor(res, theme, R.color.color_red);

        // Strings are read with getString(id) and no format arguments, so each field holds the
        // resource text exactly as defined.
        target.STR_RECENT_PLAY = res.getString(R.string.recent_play);
        target.STR_RECOMMENDED_LIST = res.getString(R.string.recommended_list);
        target.STR_FAVOR_LIST = res.getString(R.string.favorites_list);
        target.STR_FAVOR_SINGER = res.getString(R.string.favorites_singer);
        target.STR_DISCOVERY = res.getString(R.string.discovery);
        target.STR_DEFAULT_TYPE = res.getString(R.string.default_recommend_type);
        target.STR_SINGLE_COUNT = res.getString(R.string.single_count);
        target.STR_ADD_TO_FAVOR = res.getString(R.string.add_to_favor);
        target.STR_DELETE_FROM_FAVOR = res.getString(R.string.delete_from_favor);
        target.STR_REPLAY_HINT = res.getString(R.string.replay_hint);
        target.STR_REPEAT_ONE_OPEN = res.getString(R.string.repeat_one_open);
        target.STR_REPEAT_ONE_CLOSE = res.getString(R.string.repeat_one_close);
        target.STR_REPEAT_OPEN = res.getString(R.string.repeat_open);
        target.STR_REPEAT_CLOSE = res.getString(R.string.repeat_close);
    }

    @Override
    public void unbind() {
        // The target is read into a local before super.unbind(), so the clearing below works on
        // the reference captured here, whatever the superclass does with this.target.
        T target = this.target;

        super.unbind();

        // Only the 30 view fields are nulled, which releases the widget tree. The drawables,
        // colors and strings set in the constructor stay assigned.
        target.mLinMain = null;
        target.mCslToolBar = null;
        target.mLinContent = null;
        target.mFlPlayingAlbum = null;
        target.mTxvPlayingName = null;
        target.mIgvPlaying = null;
        target.mRvTypeList = null;
        target.mDlMore = null;
        target.mNv = null;
        target.mRvList = null;
        target.mLinType = null;
        target.mLinList = null;
        target.mFlSearchList = null;
        target.mLinHintBg = null;
        target.mLinPb = null;
        target.mLinError = null;
        target.mTxvError = null;
        target.mFlBigAlbum = null;
        target.mIgvBack = null;
        target.mIgvMore = null;
        target.mIgvSearch = null;
        target.mIgvRepeat = null;
        target.mIgvRepeatOne = null;
        target.mFlSearchBar = null;
        target.mTxvBarTitle = null;
        target.mEdtKeyword = null;
        target.mGvList = null;
        target.mTxvAlbumName = null;
        target.mTxvSongCount = null;
        target.mIgvAlbumPhoto = null;
    }
}
