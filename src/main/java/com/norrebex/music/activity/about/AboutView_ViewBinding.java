/*
 * Binding for AboutView. It first lets the base binding fill the throttle values, then looks up
 * mLinMain and copies one colour and eleven strings from resources into the fragment. unbind
 * clears only the view field, because resource values hold no view.
 */
package com.norrebex.music.activity.about;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.norrebex.music.R;
import com.norrebex.music.activity.BaseViewFragment_ViewBinding;

public class AboutView_ViewBinding<T extends AboutView> extends BaseViewFragment_ViewBinding<T> {

  public AboutView_ViewBinding(T target, View source) {
    super(target, source.getContext());

    // Throws if the layout lacks this id or the view there is not a LinearLayout.
    target.mLinMain = Utils.findRequiredViewAsType(source, R.id.lin_main, "field 'mLinMain'", LinearLayout.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();

    // Resolved with the context's theme, so theme-dependent colour resources resolve against it.
    target.COLOR_ITEM = Utils.getColor(res, theme, R.color.statusbar_day);

    target.STR_VERSION_INFO = res.getString(R.string.about_version_info);
    target.STR_ABOUT_TEAM = res.getString(R.string.about_about_team);
    target.STR_INTRODUCTION = res.getString(R.string.about_introduction);
    target.STR_POLICY = res.getString(R.string.about_policy);
    target.STR_SERVICE_POLICY = res.getString(R.string.about_service_policy);
    target.STR_PRIVACY_POLICY = res.getString(R.string.about_privacy_policy);
    target.STR_CONTACT_US = res.getString(R.string.about_contact_us);
    target.STR_EMAIL = res.getString(R.string.about_email);
    target.STR_LINE_OFFICIAL = res.getString(R.string.about_line_official);
    target.STR_FACEBOOK = res.getString(R.string.about_facebook);
    target.STR_OFFICIAL_WEB = res.getString(R.string.about_official_web);
  }

  @Override public void unbind() {
    // Read before super.unbind, which sets this.target to null; reading the field afterwards would
    // return null.
    T target = this.target;

    super.unbind();

    target.mLinMain = null;
  }
}
