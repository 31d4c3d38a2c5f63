/*
 * Fills the activity's view fields and string fields when constructed, after the base binding gets
 * the activity and its context. Each view is looked up by id in the source view and must exist.
 * unbind runs the base unbind, then nulls the view fields; the string fields keep their values.
 */
package com.norrebex.music.activity.setting;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.norrebex.music.BaseActivity_ViewBinding;
import com.norrebex.music.R;

public class SettingActivity_ViewBinding<T extends SettingActivity> extends BaseActivity_ViewBinding<T> {
  public SettingActivity_ViewBinding(T target, View source) {
    super(target, source.getContext());

    target.mFlTips = Utils.findRequiredViewAsType(source, R.id.fl_tips, "field 'mFlTips'", FrameLayout.class);
    target.mLinError = Utils.findRequiredViewAsType(source, R.id.lin_error, "field 'mLinError'", LinearLayout.class);
    target.mTxvTips = Utils.findRequiredViewAsType(source, R.id.txv_tips, "field 'mTxvTips'", TextView.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mBtnNext = Utils.findRequiredViewAsType(source, R.id.igv_next, "field 'mBtnNext'", ImageView.class);
    target.mIgvBack = Utils.findRequiredViewAsType(source, R.id.igv_back, "field 'mIgvBack'", ImageView.class);
    target.mIgvMore = Utils.findRequiredViewAsType(source, R.id.igv_more, "field 'mIgvMore'", ImageView.class);
    target.mIgvSearch = Utils.findRequiredViewAsType(source, R.id.igv_enter, "field 'mIgvSearch'", ImageView.class);
    target.mFlSearchBar = Utils.findRequiredViewAsType(source, R.id.fl_search_bar, "field 'mFlSearchBar'", FrameLayout.class);
    target.mTxvBarTitle = Utils.findRequiredViewAsType(source, R.id.txv_bar_title, "field 'mTxvBarTitle'", TextView.class);
    target.mEdtKeyword = Utils.findRequiredViewAsType(source, R.id.edt_input, "field 'mEdtKeyword'", EditText.class);

    // Strings are read once, at bind time, from the source view's resources. STR_SONG_TYPE_TIPS
    // and STR_MUSIC_TYPE_TIPS read the same resource.
    Resources res = source.getResources();
    target.STR_FAVOR_SINGER = res.getString(R.string.favorites_singer);
    target.STR_SINGER_TIPS = res.getString(R.string.setting_singer_tips);
    target.STR_MUSIC_TYPE_TIPS = res.getString(R.string.setting_music_type_tips);
    target.STR_SONG_TYPE_TIPS = res.getString(R.string.setting_music_type_tips);
    target.STR_FAVOR_MUSIC_TYPE = res.getString(R.string.sets_favor_music_type);
    target.STR_DEFAULT_SINGERS = res.getString(R.string.default_singers);
  }

  @Override
  public void unbind() {
    // Takes a local copy of the target before super.unbind(), so the nulling below uses that copy
    // whatever the base leaves in this.target.
    T target = this.target;
    super.unbind();

    target.mFlTips = null;
    target.mLinError = null;
    target.mTxvTips = null;
    target.mRv = null;
    target.mBtnNext = null;
    target.mIgvBack = null;
    target.mIgvMore = null;
    target.mIgvSearch = null;
    target.mFlSearchBar = null;
    target.mTxvBarTitle = null;
    target.mEdtKeyword = null;
  }
}
