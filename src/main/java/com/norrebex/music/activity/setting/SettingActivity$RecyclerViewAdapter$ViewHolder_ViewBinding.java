/*
 * Binds a settings list row's holder to its checkbox and title views, looked up by id in the row
 * view, where each view must exist. unbind clears both fields and the stored target.
 */
package com.norrebex.music.activity.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrebex.music.R;

public class SettingActivity$RecyclerViewAdapter$ViewHolder_ViewBinding<T extends SettingActivity.RecyclerViewAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public SettingActivity$RecyclerViewAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.ckbSelected = Utils.findRequiredViewAsType(source, R.id.ckb_select, "field 'ckbSelected'", CheckBox.class);
    target.txvTitle = Utils.findRequiredViewAsType(source, R.id.txv_title, "field 'txvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ckbSelected = null;
    target.txvTitle = null;

    this.target = null;
  }
}
