/*
 * Connects MediaActivity to its layout and resources in the same way as the MediaActivityLast
 * binding, with a smaller set. It binds 18 views by id, including a FrameLayout from fl_fragment,
 * but no RecyclerView or GridView. It then loads five drawables, two colors and ten strings into
 * the activity's fields. unbind() runs the superclass unbind first, then clears each view field
 * and leaves the resource fields assigned.
 */
package com.norrebex.music.activity.media;

import android.content.Context;
import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.norrebex.music.BaseActivity_ViewBinding;
import com.norrebex.music.R;

/**
 * T is bounded by MediaActivity so a subclass of that activity can be bound with the same lookups.
 */
public class MediaActivity_ViewBinding<T extends MediaActivity> extends BaseActivity_ViewBinding<T> {

    public MediaActivity_ViewBinding(T target, View source) {
        // The superclass runs before any field is set and receives only the root view's context.
        super(target, source.getContext());

        // A missing id, or a view of another class, makes this throw with the quoted field name.
        // The layout must keep every id listed here with a compatible view type.
        target.mLinMain = Utils.findRequiredViewAsType(source, R.id.lin_main, "field 'mLinMain'", LinearLayout.class);
        target.mLinPb = Utils.findRequiredViewAsType(source, R.id.lin_pb, "field 'mLinPb'", LinearLayout.class);
        target.mLinError = Utils.findRequiredViewAsType(source, R.id.lin_error, "field 'mLinError'", LinearLayout.class);
        target.mFlFragment = Utils.findRequiredViewAsType(source, R.id.fl_fragment, "field 'mFlFragment'", FrameLayout.class);
        target.mCslToolBar = Utils.findRequiredViewAsType(source, R.id.csl_tool_bar, "field 'mCslToolBar'", ConstraintLayout.class);
        target.mFlSearchBar = Utils.findRequiredViewAsType(source, R.id.fl_search_bar, "field 'mFlSearchBar'", FrameLayout.class);
        target.mFlPlayingAlbum = Utils.findRequiredViewAsType(source, R.id.fl_playing_album, "field 'mFlPlayingAlbum'", FrameLayout.class);
        target.mTxvPlayingName = Utils.findRequiredViewAsType(source, R.id.txv_playing_name, "field 'mTxvPlayingName'", TextView.class);
        // igv_playing_photo, edt_input and igv_enter differ from their field names; keep the id
        // argument, not the field name, in step with the layout.
        target.mIgvPlaying = Utils.findRequiredViewAsType(source, R.id.igv_playing_photo, "field 'mIgvPlaying'", ImageView.class);
        target.mTxvBarTitle = Utils.findRequiredViewAsType(source, R.id.txv_bar_title, "field 'mTxvBarTitle'", TextView.class);
        target.mDlMore = Utils.findRequiredViewAsType(source, R.id.dl_more, "field 'mDlMore'", DrawerLayout.class);
        target.mNv = Utils.findRequiredViewAsType(source, R.id.nv, "field 'mNv'", NavigationView.class);
        target.mEdtKeyword = Utils.findRequiredViewAsType(source, R.id.edt_input, "field 'mEdtKeyword'", EditText.class);
        target.mIgvBack = Utils.findRequiredViewAsType(source, R.id.igv_back, "field 'mIgvBack'", ImageView.class);
        target.mIgvMore = Utils.findRequiredViewAsType(source, R.id.igv_more, "field 'mIgvMore'", ImageView.class);
        target.mIgvSearch = Utils.findRequiredViewAsType(source, R.id.igv_enter, "field 'mIgvSearch'", ImageView.class);
        target.mIgvRepeat = Utils.findRequiredViewAsType(source, R.id.igv_repeat, "field 'mIgvRepeat'", ImageView.class);
        target.mIgvRepeatOne = Utils.findRequiredViewAsType(source, R.id.igv_repeat_one, "field 'mIgvRepeatOne'", ImageView.class);

        // Drawables and colors are resolved through the root view's context, so they follow that
        // context's theme.
        Context context = source.getContext();
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        target.DB_IC_SEARCH = Utils.getDrawable(res, theme, R.drawable.baseline_search_white_48);
        target.DB_IC_CLEAR = Utils.getDrawable(res, theme, R.drawable.baseline_close_white_24);
        target.DB_IC_SHUFFLE = Utils.getDrawable(res, theme, R.drawable.baseline_shuffle_white_24);
        target.DB_IC_REPEAT = Utils.getDrawable(res, theme, R.drawable.baseline_repeat_white_24);
        target.DB_ALBUM_DEFAULT = Utils.getDrawable(res, theme, R.drawable.baseline_music_note_white_48dp);

        // Colors are stored as resolved int values, not resource ids.
        target.COLOR_WHITE = Utils.getColor(res, theme, R.color.white);
        target.COLOR_RED = Utils.getColor(res, theme, R.color.color_red);

        // Strings are stored as plain resource text; no formatting is applied here.
        target.STR_DEFAULT_TYPE = res.getString(R.string.default_recommend_type);
        target.STR_DISCOVERY = res.getString(R.string.discovery);
        target.STR_RECENT_PLAY = res.getString(R.string.recent_play);
        target.STR_FAVOR_LIST = res.getString(R.string.favorites_list);
        target.STR_FAVOR_SINGER = res.getString(R.string.favorites_singer);
        target.STR_REPEAT_ONE_OPEN = res.getString(R.string.repeat_one_open);
        target.STR_REPEAT_ONE_CLOSE = res.getString(R.string.repeat_one_close);
        target.STR_REPEAT_OPEN = res.getString(R.string.repeat_open);
        target.STR_REPEAT_CLOSE = res.getString(R.string.repeat_close);
        target.STR_REPLAY_HINT = res.getString(R.string.replay_hint);
    }

    @Override
    public void unbind() {
        // The target is captured before super.unbind() so the view fields below are cleared on
        // this reference after the superclass has run.
        T target = this.target;

        super.unbind();

        // All 18 view fields are nulled; the drawables, colors and strings from the constructor
        // remain set.
        target.mLinMain = null;
        target.mLinPb = null;
        target.mLinError = null;
        target.mFlFragment = null;
        target.mCslToolBar = null;
        target.mFlSearchBar = null;
        target.mFlPlayingAlbum = null;
        target.mTxvPlayingName = null;
        target.mIgvPlaying = null;
        target.mTxvBarTitle = null;
        target.mDlMore = null;
        target.mNv = null;
        target.mEdtKeyword = null;
        target.mIgvBack = null;
        target.mIgvMore = null;
        target.mIgvSearch = null;
        target.mIgvRepeat = null;
        target.mIgvRepeatOne = null;
    }
}
