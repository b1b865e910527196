/*
 * Binds SettingFragment's six views to its fields by id and clears them again on unbind. The
 * constructor uses required lookups, so a missing or mistyped view throws at bind time. No click
 * listeners are wired here, since the fragment sets its own.
 */
package com.welvelio.callshow.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvelio.callshow.R;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  @UiThread
  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view is not of the given type.
    target.mItemCallShowSwitch = Utils.findRequiredViewAsType(source, R.id.item_call_show_switch, "field 'mItemCallShowSwitch'", LinearLayout.class);
    target.mCallShowSwitch = Utils.findRequiredViewAsType(source, R.id.call_show_switch, "field 'mCallShowSwitch'", SwitchCompat.class);
    target.mItemRateUs = Utils.findRequiredViewAsType(source, R.id.item_rate_us, "field 'mItemRateUs'", LinearLayout.class);
    target.mItemShareFriend = Utils.findRequiredViewAsType(source, R.id.item_share_friend, "field 'mItemShareFriend'", LinearLayout.class);
    target.mItemFeedback = Utils.findRequiredViewAsType(source, R.id.item_feedback, "field 'mItemFeedback'", LinearLayout.class);
    target.mItemSettings = Utils.findRequiredViewAsType(source, R.id.item_settings, "field 'mItemSettings'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    SettingFragment target = this.target;
    // Guards against a second unbind, because target is set to null right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemCallShowSwitch = null;
    target.mCallShowSwitch = null;
    target.mItemRateUs = null;
    target.mItemShareFriend = null;
    target.mItemFeedback = null;
    target.mItemSettings = null;
  }
}
