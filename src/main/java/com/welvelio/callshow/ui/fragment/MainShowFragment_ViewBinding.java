/*
 * Binds MainShowFragment's views to its fields and wires its optional refresh button, then undoes
 * all of it on unbind. The constructor fills the fields from the inflated view. unbind clears them
 * and detaches the click listener.
 */
package com.welvelio.callshow.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvelio.callshow.R;
import com.welvelio.callshow.ui.view.xrecycleview.XRecyclerView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class MainShowFragment_ViewBinding implements Unbinder {
    private MainShowFragment target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View mRefreshView;

    @UiThread
    public MainShowFragment_ViewBinding(MainShowFragment target, View source) {
        this.target = target;

        // Butter Knife's findRequiredViewAsType throws when the id is missing or the view has
        // another type, so these six views must be in the layout.
        target.mProgressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgressWheel'", ProgressWheel.class);
        target.mMMeLoading = Utils.findRequiredViewAsType(source, R.id.mMeLoading, "field 'mMMeLoading'", FrameLayout.class);
        target.mXcvMainshow = Utils.findRequiredViewAsType(source, R.id.xcv_mainshow, "field 'mXcvMainshow'", XRecyclerView.class);
        target.mMViewTips = Utils.findRequiredViewAsType(source, R.id.mViewTips, "field 'mMViewTips'", TextView.class);
        target.mMErrEmptyView = Utils.findRequiredViewAsType(source, R.id.mErrEmptyView, "field 'mMErrEmptyView'", FrameLayout.class);
        target.mRlLoadingAd = Utils.findRequiredViewAsType(source, R.id.rl_loading_ad, "field 'mRlLoadingAd'", RelativeLayout.class);
        View view;
        // A plain lookup because mRefresh is optional; when it is absent, no listener is set and
        // onClick never runs.
        view = source.findViewById(R.id.mRefresh);
        if (view != null) {
            mRefreshView = view;
            // The debouncing listener drops rapid repeat clicks before they reach the fragment's
            // onClick.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
    }

    @CallSuper
    @Override
    public void unbind() {
        MainShowFragment target = this.target;
        // A second unbind throws, because target is cleared on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgressWheel = null;
        target.mMMeLoading = null;
        target.mXcvMainshow = null;
        target.mMViewTips = null;
        target.mMErrEmptyView = null;
        target.mRlLoadingAd = null;
        if (mRefreshView != null) {
            mRefreshView.setOnClickListener(null);
            mRefreshView = null;
        }
    }
}
