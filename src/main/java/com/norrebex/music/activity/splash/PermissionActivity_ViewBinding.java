/*
 * Fills PermissionActivity's icon, title and content views and its next-step string once the base
 * binding has run, and unbind() clears the three view fields. findRequiredViewAsType fails when a
 * view id is absent or of another type, and it names the field in its message.
 */
package com.norrebex.music.activity.splash;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrebex.music.BaseActivity_ViewBinding;
import com.norrebex.music.R;

public class PermissionActivity_ViewBinding <T extends PermissionActivity> extends BaseActivity_ViewBinding<T> {

    public PermissionActivity_ViewBinding(T permissionActivity, View view) {
        super(permissionActivity, view.getContext());
        permissionActivity.mIgvIcon = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.igv_icon, "field 'mIgvIcon'", ImageView.class);
        permissionActivity.mTxvContent = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_content, "field 'mTxvContent'", TextView.class);
        permissionActivity.mTxvTitle = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'mTxvTitle'", TextView.class);
        permissionActivity.STR_NEXT_STEP = view.getResources().getString(R.string.permission_next＿step);
    }

    @Override
    public void unbind() {
        // target is taken before super.unbind() so the view fields can still be cleared through it
        // afterwards.
        PermissionActivity target = (PermissionActivity) this.target;
        super.unbind();
        target.mIgvIcon = null;
        target.mTxvContent = null;
        target.mTxvTitle = null;
    }
}
