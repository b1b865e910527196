/*
 * Assigns MainActivity's three view fields by id from the given root view and clears them again on
 * unbind. findRequiredViewAsType fails the constructor if an id is missing or has the wrong view
 * type. unbind works only once.
 */
package com.welvelio.callshow.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvelio.callshow.R;
import com.welvelio.callshow.view.SnowFlakesLayout;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    // The target is kept only so unbind can reach its fields and null them.
    this.target = target;

    target.mVpMain = Utils.findRequiredViewAsType(source, R.id.vp_main, "field 'mVpMain'", ViewPager.class);
    target.mTabsMain = Utils.findRequiredViewAsType(source, R.id.tabs_main, "field 'mTabsMain'", TabLayout.class);
    target.mNoteLayout = Utils.findRequiredViewAsType(source, R.id.note_layout, "field 'mNoteLayout'", SnowFlakesLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // The first unbind clears target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVpMain = null;
    target.mTabsMain = null;
    target.mNoteLayout = null;
  }
}
