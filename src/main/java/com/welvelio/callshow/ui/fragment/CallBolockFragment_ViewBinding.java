package com.welvelio.callshow.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvelio.callshow.R;

/**
 * Binds the fragment's pager and indicator layout from its root view and fails at once if either
 * id is missing or has the wrong type. unbind clears both fields.
 */
public class CallBolockFragment_ViewBinding implements Unbinder {
  private CallBolockFragment target;

  @UiThread
  public CallBolockFragment_ViewBinding(CallBolockFragment target, View source) {
    this.target = target;

    target.mVpCallblocker = Utils.findRequiredViewAsType(source, R.id.vp_callblocker, "field 'mVpCallblocker'", ViewPager.class);
    target.mLlCallblockerIndicator = Utils.findRequiredViewAsType(source, R.id.ll_callblocker_indicator, "field 'mLlCallblockerIndicator'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallBolockFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be collected while the fragment outlives its view.
    target.mVpCallblocker = null;
    target.mLlCallblockerIndicator = null;
  }
}
