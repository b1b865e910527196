/*
 * Hosts the call-blocking screen as a two-page ViewPager: page 0 is a BlackNameFragment, page 1 is
 * a CallLogFragment, and an indicator row tracks the current page. initView builds the pager first
 * and then subscribes to the bus. Two triggers switch the pager to page 1: a bus event of type 19,
 * and starting the activity with the boolean extra from_unhook.
 */
package com.welvelio.callshow.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.welvelio.callshow.R;
import com.welvelio.callshow.db.GreenDaoHelper;
import com.welvelio.callshow.util.Firebase;

import app.common.BaseFragment;
import app.common.RxBus;
import app.common.FragmentListAdapter;
import app.common.IndicatorPageChangeListener;
import app.common.ThemeStatusEvent;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class CallBolockFragment extends BaseFragment {


    @BindView(R.id.vp_callblocker)
    ViewPager mVpCallblocker;
    @BindView(R.id.ll_callblocker_indicator)
    LinearLayout mLlCallblockerIndicator;
    private FragmentListAdapter pagerAdapter;
    private IndicatorPageChangeListener pageChangeListener;
    /**
     * The order in which pages are added sets their index, and the setCurrentItem(1) calls below
     * depend on that order.
     */
    private List<BaseFragment> fragments;

    @Inject
    public GreenDaoHelper greenDaoHelper;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_callblocker;
    }


    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        Firebase.getInstance(getActivity()).logEvent("电话拦截界面", "显示");
        initViewPager();
        subscribeRxEvents();
    }


    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new BlackNameFragment());
        fragments.add(new CallLogFragment());
        // If getChildFragmentManager throws NoSuchMethodError, the adapter is built on the
        // activity's support fragment manager instead. This fallback only runs while an activity
        // is attached.
        try {
            pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
        } catch (NoSuchMethodError e) {
            if (getActivity() != null) {
                pagerAdapter = new FragmentListAdapter(getActivity().getSupportFragmentManager(), fragments);
            }
            e.printStackTrace();
        }

        mVpCallblocker.setAdapter(pagerAdapter);
        // The indicator listener is given the pager and the indicator row, and it is registered
        // before any page switch below.
        pageChangeListener = new IndicatorPageChangeListener(getActivity(), mVpCallblocker, mLlCallblockerIndicator, 0);
        mVpCallblocker.addOnPageChangeListener(pageChangeListener);
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            // The extra defaults to false, so an intent without it leaves the pager on page 0.
            if (intent.getBooleanExtra("from_unhook", false)) {
                if (mVpCallblocker != null) {
                    mVpCallblocker.setCurrentItem(1);
                }
            }
        }
    }

    private void subscribeRxEvents() {
        //注册Rxbus事件
        addSubscribe(RxBus.getDefault().toObservable(ThemeStatusEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ThemeStatusEvent>() {
            @Override
            public void call(ThemeStatusEvent msgType) {
                // Only type 19 switches the pager, to the call-log page. Every other event type is
                // ignored, and errors are only printed.
                switch (msgType.type) {
                    case 19:
                        if (mVpCallblocker != null) {
                            mVpCallblocker.setCurrentItem(1);
                        }
                        break;
                    default:
                        break;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleError(throwable);  //异常错误处理
            }

            public void handleError(Throwable throwable) {
                throwable.printStackTrace();
            }
        }));
    }


    @Override
    public void initializeInjector() {
        getFragmentComponent().inject(this);
    }
}
