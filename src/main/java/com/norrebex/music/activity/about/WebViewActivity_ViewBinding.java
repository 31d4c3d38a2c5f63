package com.norrebex.music.activity.about;

import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.norrebex.music.BaseActivity_ViewBinding;
import com.norrebex.music.R;

/**
 * Binding for WebViewActivity. It looks up the five required views and copies four title strings
 * from resources, and unbind sets those view fields back to null.
 */
public class WebViewActivity_ViewBinding<T extends WebViewActivity> extends BaseActivity_ViewBinding<T> {

  public WebViewActivity_ViewBinding(T activity, View view) {
    super(activity, view.getContext());

    // Each lookup throws if the layout lacks the id or the view there has another type, so a
    // mismatched layout fails at binding time.
    activity.mSrl = Utils.findRequiredViewAsType(view, R.id.srl, "field 'mSrl'", SwipeRefreshLayout.class);
    activity.mWebView = Utils.findRequiredViewAsType(view, R.id.wv, "field 'mWebView'", WebView.class);
    activity.mTxvCheck = Utils.findRequiredViewAsType(view, R.id.txv_check, "field 'mTxvCheck'", TextView.class);
    activity.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    activity.mTxvToolbar = Utils.findRequiredViewAsType(view, R.id.txv_toolbar, "field 'mTxvToolbar'", TextView.class);

    // Resources come from the root view, so the strings match the view's context.
    Resources res = view.getResources();
    activity.STR_INTRODUCTION = res.getString(R.string.about_introduction);
    activity.STR_SERVICE_POLICY = res.getString(R.string.about_service_policy);
    activity.STR_PRIVACY_POLICY = res.getString(R.string.about_privacy_policy);
    activity.STR_OFFICIAL_WEB = res.getString(R.string.about_official_web);
  }

  @Override
  public void unbind() {
    // Kept in a local before the base unbind runs, so the field clearing below does not depend on
    // what the base class does with its own target field.
    WebViewActivity target = (WebViewActivity) this.target;

    super.unbind();

    // Clearing mSrl is why WebViewActivity's progress callback checks it for null.
    target.mSrl = null;
    target.mWebView = null;
    target.mTxvCheck = null;
    target.mToolbar = null;
    target.mTxvToolbar = null;

  }
}
