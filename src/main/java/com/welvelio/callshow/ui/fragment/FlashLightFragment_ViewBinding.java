/*
 * Binds the flashlight fragment's background image, level picker and on/off button, and routes
 * button clicks to the fragment's onClick through a debouncing listener. The button view is kept
 * in onOffView so that unbind can detach its listener after clearing the fields.
 */
package com.welvelio.callshow.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvelio.callshow.R;
import com.welvelio.callshow.view.StringScrollPicker;

public class FlashLightFragment_ViewBinding implements Unbinder {
  private FlashLightFragment target;

  private View onOffView;

  @UiThread
  public FlashLightFragment_ViewBinding(final FlashLightFragment target, View source) {
    this.target = target;

    View view;
    target.mIvBgFlashlight = Utils.findRequiredViewAsType(source, R.id.iv_bg_flashlight, "field 'mIvBgFlashlight'", ImageView.class);
    target.mSspFlashlightLevel = Utils.findRequiredViewAsType(source, R.id.ssp_flashlight_level, "field 'mSspFlashlightLevel'", StringScrollPicker.class);
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_flashlight_on_off, "field 'mIvFlashlightOnOff' and method 'onClick'");
    target.mIvFlashlightOnOff = Utils.castView(view, R.id.iv_flashlight_on_off, "field 'mIvFlashlightOnOff'", ImageView.class);
    onOffView = view;
    // Clicks pass through Butter Knife's debouncing listener, which drops rapid repeated clicks,
    // before reaching target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FlashLightFragment target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBgFlashlight = null;
    target.mSspFlashlightLevel = null;
    target.mIvFlashlightOnOff = null;

    // The listener is removed so the button no longer calls into the fragment after unbinding.
    onOffView.setOnClickListener(null);
    onOffView = null;
  }
}
