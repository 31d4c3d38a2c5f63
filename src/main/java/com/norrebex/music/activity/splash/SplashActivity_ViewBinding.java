/*
 * Binds the splash activity's views and string resources into its fields on construction and
 * clears the view fields again on unbind. The constructor looks up each view by id in the given
 * root view, then reads the strings from that view's resources.
 */
package com.norrebex.music.activity.splash;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.norrebex.music.BaseActivity_ViewBinding;
import com.norrebex.music.R;

public class SplashActivity_ViewBinding<T extends SplashActivity> extends BaseActivity_ViewBinding<T>{
    public SplashActivity_ViewBinding(T target, View source){
        super(target,source.getContext());
        // Each lookup throws if the id is absent or the view has another type, naming the quoted
        // field in the message, so a layout missing any of these ids fails at bind time rather
        // than later.
        target.mLa = Utils.findRequiredViewAsType(source,R.id.la,"field 'mLa'",LottieAnimationView.class);
        target.mTxvState = Utils.findRequiredViewAsType(source,R.id.tv_state,"field 'mTxvState'",TextView.class);
        target.mBtn = Utils.findRequiredViewAsType(source,R.id.btn,"field 'mBtn'",Button.class);
        target.mPb = Utils.findRequiredViewAsType(source,R.id.pb_loading,"field 'mPb'",ProgressBar.class);
        target.mTxvAppName = Utils.findRequiredViewAsType(source,R.id.tv_app_name,"field 'mTxvAppName'",TextView.class);
        target.mTxvContent = Utils.findRequiredViewAsType(source,R.id.tv_content,"field 'mTxvContent'",TextView.class);
        target.mTxvVersion = Utils.findRequiredViewAsType(source,R.id.tv_version,"field 'mTxvVersion'",TextView.class);
        target.mLinCenter = Utils.findRequiredViewAsType(source,R.id.lin_center,"field 'mLinCenter'",LinearLayout.class);
        target.mLinContent = Utils.findRequiredViewAsType(source,R.id.lin_content,"field 'mLinContent'",LinearLayout.class);
        target.mFlVersion = Utils.findRequiredViewAsType(source,R.id.fl_version,"field 'mFlVersion'",FrameLayout.class);

        // The strings come from the root view's resources, so they follow that view's
        // configuration, such as its locale. They are copied once here and never refreshed.
        Resources res = source.getResources();
        target.STR_APP_NAME = res.getString(R.string.splash_welcome);
        target.STR_DIRECTIONS = res.getString(R.string.splash_directions);
        target.STR_START = res.getString(R.string.splash_start);
        target.STR_AGREE_MESSAGE = res.getString(R.string.splash_agree_message);
        target.STR_PRIVACY = res.getString(R.string.privacy);
        target.STR_TERMS = res.getString(R.string.terms);
        target.STR_PLEASE_WAIT = res.getString(R.string.splash_please_wait);
        target.STR_VERSION_NAME = res.getString(R.string.version_name);
    }

    @Override
    public void unbind(){
        // The target is captured before super.unbind(), so the fields below are still cleared on
        // the activity even if the base class drops its own target reference.
        final T target = this.target;

        super.unbind();
        // Only view fields are reset. The string fields filled in the constructor stay set.
        target.mLa = null;
        target.mTxvState = null;
        target.mBtn = null;
        target.mPb = null;
        target.mTxvAppName = null;
        target.mTxvContent = null;
        target.mTxvVersion = null;
        target.mLinCenter = null;
        target.mLinContent = null;
        target.mFlVersion = null;
    }
}
