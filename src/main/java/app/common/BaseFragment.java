/*
 * Base class for fragments. onCreateView inflates the layout from getLayoutId, binds the
 * ButterKnife views, runs the subclass injector and then calls initView, so both injected fields
 * and bound views are ready inside initView. Rx subscriptions collected with addSubscribe live in
 * one CompositeSubscription. onDestroyView unsubscribes it and unbinds the views.
 */
package app.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welvelio.callshow.base.ToolsBarActivity;

import app.core.ActivityComponent;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Inflates getLayoutId(), binds the views, injects, then calls initView. Subscriptions added with
 * addSubscribe are released with the view.
 */
public abstract class BaseFragment extends Fragment {
    private Unbinder mUnbinder;
    private CompositeSubscription mCompositeSubscription;

    public abstract int getLayoutId();

    public abstract void initView(View view, @Nullable Bundle savedInstanceState);

    public abstract void initializeInjector();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        mUnbinder = ButterKnife.bind(this, view);
        initializeInjector();
        initView(view, savedInstanceState);
        return view;
    }

    public ActivityComponent getFragmentComponent() {
        // Casts the host to ToolsBarActivity, so a fragment placed in any other activity fails
        // here with a ClassCastException.
        return ((ToolsBarActivity) getActivity()).getActivityComponent();
    }

    public void addSubscribe(Subscription subscription) {
        // Created lazily, and again after each onDestroyView, so subscriptions added for a
        // recreated view are tracked anew.
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    public FragmentActivity getOwnerActivity() {
        return getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
            // Nulled because an unsubscribed CompositeSubscription would at once unsubscribe
            // anything added to it later.
            mCompositeSubscription = null;
        }
        mUnbinder.unbind();
    }
}
