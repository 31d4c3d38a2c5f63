/*
 * Shows one web page named by the "url" intent extra, inside a swipe-to-refresh layout with a
 * back-arrow toolbar. initData sets up the toolbar, reads the address and hands off to
 * initWebView. initWebView picks the toolbar title, loads the page and keeps the refresh spinner
 * in step with loading progress. A swipe or the first posted refresh reloads the current page when
 * the network is available, and otherwise shows the txv_check text in place of the web view.
 */
package com.norrebex.music.activity.about;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;

import com.norrebex.music.BaseActivity;
import com.norrebex.music.R;
import com.norrebex.music.util.SystemUtils;

public class WebViewActivity extends BaseActivity {
  @BindView(R.id.srl) SwipeRefreshLayout mSrl;
  @BindView(R.id.wv) WebView mWebView;
  @BindView(R.id.txv_check) TextView mTxvCheck;

  @BindView(R.id.toolbar) Toolbar mToolbar;
  @BindView(R.id.txv_toolbar) TextView mTxvToolbar;

  @BindString(R.string.about_introduction) String STR_INTRODUCTION;
  @BindString(R.string.about_service_policy) String STR_SERVICE_POLICY;
  @BindString(R.string.about_privacy_policy) String STR_PRIVACY_POLICY;
  @BindString(R.string.about_official_web) String STR_OFFICIAL_WEB;

  private String url = null;

  @Override protected int getLayoutId() {
    return R.layout.activity_web_view;
  }

  @Override protected void initData(Bundle savedInstanceState) {
    setSupportActionBar(mToolbar);
    android.support.v7.app.ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }
    // Set by AboutView's click handlers.
    url = getIntent().getStringExtra("url");
    initWebView();
  }

  private void initWebView() {

    mSrl.setOnRefreshListener(this::reloadPage);
    mSrl.setOnChildScrollUpCallback(this::canChildScrollUp);
    // Posted, so the first refresh runs on a later main-thread pass after initWebView has already
    // started loading url.
    mSrl.post(this::reloadPage);
    mSrl.setColorSchemeResources(R.color.sky_blue, R.color.color_grass_green, R.color.violet);

    // Only the four known addresses set a title; any other address leaves the toolbar text as the
    // layout defines it.
    switch (url) {
    case "http://www.vendor.example":
      mTxvToolbar.setText(STR_OFFICIAL_WEB);
      break;
    case "http://www.vendor.example/team":
      mTxvToolbar.setText(STR_INTRODUCTION);
      break;
    case "http://www.vendor.example/terms":
      mTxvToolbar.setText(STR_SERVICE_POLICY);
      break;
    case "http://www.vendor.example/privacy":
      mTxvToolbar.setText(STR_PRIVACY_POLICY);
      break;
    default:
    }

    mWebView.loadUrl(url);
    mWebView.getSettings().setLoadWithOverviewMode(true);
    mWebView.getSettings().setUseWideViewPort(true);
    mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    mWebView.requestFocus();

    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        webView.loadUrl(url);
        return true;
      }
    });

    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int progress) {
        // Progress callbacks can still arrive after the binding has cleared mSrl, so this check
        // keeps them from touching a null field.
        if (mSrl == null)
          return;
        // At 100 the spinner stops; at any lower value it is turned on if it is not already
        // showing.
        if (progress == 100) {
          mSrl.setRefreshing(false);
        } else if (!mSrl.isRefreshing()) {
          mSrl.setRefreshing(true);
        }
      }
    });
  }

  /**
   * Pull-to-refresh starts only when the page is scrolled to the top; any positive scrollY lets
   * the web view scroll up instead.
   */
  private boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
    return mWebView.getScrollY() > 0;
  }

  private void reloadPage() {
    if (isNetworkAvailable()) {
      // Reloads whatever page is currently shown, which may be a link followed inside the view
      // rather than the starting url.
      mWebView.loadUrl(mWebView.getUrl());
      mSrl.setRefreshing(true);
      mTxvCheck.setVisibility(View.GONE);
      mWebView.setVisibility(View.VISIBLE);
    } else {
      mSrl.setRefreshing(false);
      mWebView.setVisibility(View.GONE);
      mTxvCheck.setVisibility(View.VISIBLE);
    }

  }

  private boolean isNetworkAvailable() {
    return SystemUtils.isNetworkAvailable(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The toolbar's up arrow closes this activity.
    if (id == android.R.id.home) {
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }


  @Override public void onResume() {
    super.onResume();
    mWebView.onResume();
  }


  @Override public void onPause() {
    super.onPause();
    mWebView.onPause();

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mWebView != null) {
      mWebView.loadUrl("");
      mWebView = null;
    }
  }

}
