/*
 * Binds the fragment's four view fields to views found by id in the inflated layout, and clears
 * them again on unbind. Each lookup uses findRequiredViewAsType, so a missing view or one of the
 * wrong type fails at bind time, and the field name is included in the error.
 */
package com.welvelio.callshow.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvelio.callshow.R;
import com.welvelio.callshow.ui.view.menuview.ExpandableSelector;
import com.welvelio.callshow.ui.view.xrecycleview.XRecyclerView;

public class BlackNameFragment_ViewBinding implements Unbinder {
  private BlackNameFragment target;

  @UiThread
  public BlackNameFragment_ViewBinding(BlackNameFragment target, View source) {
    this.target = target;

    target.mEsBlackname = Utils.findRequiredViewAsType(source, R.id.es_blackname, "field 'mEsBlackname'", ExpandableSelector.class);
    target.mXcvBlackname = Utils.findRequiredViewAsType(source, R.id.xcv_blackname, "field 'mXcvBlackname'", XRecyclerView.class);
    target.mTvNodata = Utils.findRequiredViewAsType(source, R.id.tv_nodata, "field 'mTvNodata'", TextView.class);
    target.mRlLoading = Utils.findRequiredViewAsType(source, R.id.rl_loading, "field 'mRlLoading'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlackNameFragment target = this.target;
    // A second unbind throws. Nulling target first ensures the fields are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEsBlackname = null;
    target.mXcvBlackname = null;
    target.mTvNodata = null;
    target.mRlLoading = null;
  }
}
