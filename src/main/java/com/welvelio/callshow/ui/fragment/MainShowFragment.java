/*
 * Shows call themes in a two-column grid that grows eight themes at a time. The injected
 * MainShowPresenter does the loading: initData attaches this fragment as its view and starts it,
 * and results come back through the MainShowView callbacks. In the initial-load, cache and
 * load-more paths, themes are merged after the ThemeManager's local themes, saved to
 * AppPreferences, and read back in slices by getPageThemes. mPageIndex is the paging cursor shared
 * by these paths. RxBus events either reload an empty grid or redraw it when the selected theme
 * changes.
 */
package com.welvelio.callshow.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.welvelio.callshow.R;
import com.welvelio.callshow.bean.ThemeBean;
import com.welvelio.callshow.ui.activity.ThemeActivity;
import com.welvelio.callshow.ui.view.xrecycleview.XRecyclerView;
import com.welvelio.callshow.util.Firebase;
import com.pnikosis.materialishprogress.ProgressWheel;

import g.c.ThemeManager;
import g.c.MainShowPresenter;
import g.c.MainShowView;
import g.c.ThemeListPresenter;
import g.c.ThemeAdapter;
import g.c.GridSpacingItemDecoration;
import g.c.NetworkUtils;

import app.common.AppPreferences;
import app.common.BaseFragment;
import app.common.RxBus;
import app.common.ThemeStatusEvent;
import app.common.ToastUtils;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Receives presenter results as MainShowView and opens the theme detail screen as the adapter's
 * click listener.
 */
public class MainShowFragment extends BaseFragment implements MainShowView,
        ThemeAdapter.OnThemeClickListener {
    @Inject
    public ThemeManager mThemeManager;
    @BindView(R.id.xcv_mainshow)
    XRecyclerView mXcvMainshow;
    @BindView(R.id.rl_loading_ad)
    RelativeLayout mRlLoadingAd;
    @Inject
    public ThemeAdapter mAdapter;
    @BindView(R.id.progress_wheel)
    ProgressWheel mProgressWheel;
    @BindView(R.id.mMeLoading)
    FrameLayout mMMeLoading;
    @BindView(R.id.mViewTips)
    TextView mMViewTips;
    @BindView(R.id.mErrEmptyView)
    FrameLayout mMErrEmptyView;
    @Inject
    public MainShowPresenter mPresenter;
    @Inject
    public ThemeListPresenter mThemePresenter;
    /**
     * Zero-based page last asked of getPageThemes; set to 0 by initView and by pull-to-refresh,
     * and raised by one in each onLoadMoreSuccess.
     */
    private int mPageIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mainshow;
    }

    @Override
    public void initView(View rootView, @Nullable Bundle savedInstanceState) {
        // A recreated view starts again from the first page.
        mPageIndex = 0;
        Firebase.getInstance(getActivity()).logEvent("主题界面", "显示");
        initRecyclerView();
        initData();
        subscribeEvents();
    }

    private void initRecyclerView() {
        mXcvMainshow.setLoadingMoreEnabled(true);
        mXcvMainshow.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        // The span count of 2 must match the GridLayoutManager's two columns for the spacing to
        // line up.
        mXcvMainshow.addItemDecoration(new GridSpacingItemDecoration(
                2,
                getResources().getDimensionPixelSize(R.dimen.fragment_main_item_span),
                false));
        mXcvMainshow.setAdapter(mAdapter);
        mXcvMainshow.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The page is reset before refreshing so that the next load-more asks for page 1.
                mPageIndex = 0;
                if (mPresenter != null) {
                    mPresenter.refreshThemes();
                }
            }

            @Override
            public void onLoadMore() {
                if (mPresenter != null) {
                    mPresenter.loadMoreThemes();
                }
            }
        });
    }

    private void subscribeEvents() {
        // Events are moved to the main thread because both handlers touch the adapter; the
        // subscription goes through addSubscribe.
        addSubscribe(RxBus.getDefault().toObservable(ThemeStatusEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ThemeStatusEvent>() {
                    @Override
                    public void call(ThemeStatusEvent event) {
                        switch (event.type) {
                            // network state changed
                            case 4:
                                Firebase.getInstance(getActivity()).logEvent("主界面", "网络变化");
                                // Reloads only when nothing is shown, so a network change never
                                // throws away themes already in the grid.
                                if (mAdapter != null && mAdapter.getItemCount() == 0) {
                                    reloadData();
                                }
                                break;
                            // selected theme changed
                            case 8:
                                Firebase.getInstance(getActivity()).logEvent("主界面", "选中主题变化");
                                if (mAdapter != null) {
                                    // Rebinds every item so the rows reflect the newly selected
                                    // theme.
                                    mAdapter.notifyDataSetChanged();
                                }
                                break;
                            default:
                                break;
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed; under RxJava rules the subscription ends after
                        // onError, so no later events arrive.
                        handleError(throwable);
                    }
                    public void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Does nothing when the presenter was not injected; otherwise hides the error view and empties
     * the grid before asking for data again.
     */
    private void reloadData() {
        if (mPresenter != null) {
            mMErrEmptyView.setVisibility(View.GONE);
            clearAdapter();
            mPresenter.initData();
        }
    }

    /**
     * attachView comes before initData so the presenter's results have a view to go to, and the
     * click listener is set before any item can be shown.
     */
    private void initData() {
        clearAdapter();
        mRlLoadingAd.setVisibility(View.GONE);
        mAdapter.setOnThemeClickListener(this);
        mPresenter.attachView(this);
        mPresenter.initData();
    }

    @Override
    public void initializeInjector() {
        getFragmentComponent().inject(this);
    }

    @OnClick(R.id.mRefresh)
    @Optional
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mRefresh:
                Firebase.getInstance(getActivity()).logEvent("主题界面", "点击没网，刷新数据");
                reloadData();
                break;
        }
    }

    /**
     * Local themes go first, then the loaded ones. For example, 3 local and 10 loaded make 13
     * saved themes, and the grid shows page 0, the first 8.
     */
    @Override
    public void onThemesLoaded(List<ThemeBean> list) {
        ArrayList<ThemeBean> filterList = new ArrayList<>();
        filterList.addAll(mThemeManager.getLocalThemes());
        if (list.size() > 0) {
            filterList.addAll(list);
        }
        // Must run before getPageThemes, which reads its themes back from preferences rather than
        // from filterList.
        AppPreferences.saveThemes(filterList);
        if (mAdapter != null) {
            mAdapter.setData(getPageThemes(0));
        }
        mThemeManager.setThemes(filterList);
        // When no theme is selected yet, the first theme of the current page becomes the default;
        // with local themes present that is the first local theme.
        if (mThemeManager.getCurrentTheme() == null) {
            if (getPageThemes(mPageIndex) != null && getPageThemes(mPageIndex).size() > 0) {
                mThemeManager.setCurrentTheme(getPageThemes(mPageIndex).get(0));
            }
        }
        mRlLoadingAd.setVisibility(View.GONE);
        mMMeLoading.setVisibility(View.GONE);
        // An empty grid shows the data_empty tip in the error view; otherwise the empty initView
        // hook runs.
        if (mAdapter.getItemCount() <= 0) {
            mMViewTips.setText(R.string.data_empty);
            mMErrEmptyView.setVisibility(View.VISIBLE);
        } else {
            initView();
        }
    }

    /**
     * Returns the saved themes up to and including the given page, 8 themes per page.
     */
    public List<ThemeBean> getPageThemes(int page) {
        // The list is read from preferences on every call, so the result follows the most recent
        // saveThemes.
        List<ThemeBean> allList = AppPreferences.getThemes();
        List<ThemeBean> filterList = new ArrayList<>();
        if (allList != null && allList.size() > 0) {
            // Example with 20 saved themes: totalPage = 2 + 1 = 3. Page 0 gives 8 themes, page 1
            // gives 16, and page 2 gives all 20. Page 3 and beyond give an empty list.
            int totalPage = allList.size() % 8 == 0 ? allList.size() / 8 : allList.size() / 8 + 1;
            // Pages add up: page 1 gives total = 16, meaning the first 16 themes, not themes 8 to
            // 15.
            int total = (page + 1) * 8;
            // Pages below totalPage return data. Page totalPage and beyond return empty.
            if (page < totalPage) {
                // The last page is clamped to the list size, so page 2 of 20 themes returns all
                // 20.
                if (total <= allList.size()) {
                    filterList.addAll(allList.subList(0, total));
                } else {
                    filterList.addAll(allList);
                }
            }
        }

        return filterList;
    }

    /**
     * Unlike the other load paths, this one shows the list as given, with no merge with local
     * themes and no save. The cast requires the presenter to pass an ArrayList.
     */
    @Override
    public void onRefreshSuccess(List<ThemeBean> list) {
        // Stops the pull-to-refresh indicator before the views are switched back to the grid.
        mXcvMainshow.refreshComplete(0);
        mThemeManager.setThemes((ArrayList<ThemeBean>) list);
        mMMeLoading.setVisibility(View.GONE);
        mXcvMainshow.setVisibility(View.VISIBLE);
        mMErrEmptyView.setVisibility(View.GONE);
        mRlLoadingAd.setVisibility(View.GONE);

        if (mAdapter != null) {
            mAdapter.setData(list);
        }
        if (mThemeManager.getCurrentTheme() == null) {
            if (list != null && list.size() > 0) {
                mThemeManager.setCurrentTheme(list.get(0));
            }
        }
    }

    /**
     * Empty hook that onThemesLoaded calls once the grid has items.
     */
    public void initView() {

    }

    /**
     * Skipped entirely when the list view is not bound; otherwise empties the adapter and keeps
     * the grid visible.
     */
    public void clearAdapter() {
        if (mXcvMainshow != null) {
            if (mAdapter != null) {
                mAdapter.removeAll();
            }
            mXcvMainshow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Merges and saves like onThemesLoaded but shows the current page rather than page 0, so a
     * cache load keeps how far the user has scrolled. A null or empty list leaves only the local
     * themes.
     */
    @Override
    public void onCacheLoaded(List<ThemeBean> list) {
        List<ThemeBean> filterList = new ArrayList<>();
        filterList.addAll(mThemeManager.getLocalThemes());
        if (list != null && list.size() > 0) {
            filterList.addAll(list);
        }
        AppPreferences.saveThemes(filterList);
        if (mAdapter != null) {
            mAdapter.setData(getPageThemes(mPageIndex));
        }
        mThemeManager.setThemes((ArrayList<ThemeBean>) filterList);
        finishRefresh();
    }

    @Override
    public void onRefreshError() {
        // The toast text depends on whether the device is offline or the request failed while
        // online.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getString(R.string.network_fail));
        } else {
            ToastUtils.show(getString(R.string.refresh_error_toast));
        }
        finishRefresh();
    }

    /**
     * Passes both 0 and 1 to refreshComplete, the same pair finishLoadMore uses, and does nothing
     * when the list view is not bound.
     */
    public void finishRefresh() {
        if (mXcvMainshow != null) {
            mXcvMainshow.refreshComplete(0);
            mXcvMainshow.refreshComplete(1);
        }
    }

    /**
     * The pageThemes argument is not used; the next slice comes from the saved list. With 20 saved
     * themes, index 0→1 shows 16, 1→2 shows 20, and 2→3 yields an empty slice and a toast. The
     * index is still advanced in that case.
     */
    @Override
    public void onLoadMoreSuccess(List<ThemeBean> pageThemes) {
        mPageIndex++;
        finishLoadMore();

        if (getPageThemes(mPageIndex).size() <= 0) {
            ToastUtils.show(getString(R.string.load_no_more_data));
        } else {
            if (mAdapter != null) {
                mAdapter.setData(getPageThemes(mPageIndex));
            }
        }
    }

    @Override
    public void onLoadMoreError() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getString(R.string.network_fail));
        } else {
            ToastUtils.show(getString(R.string.server_err));
        }
        finishLoadMore();
    }

    public void finishLoadMore() {
        if (mXcvMainshow != null) {
            mXcvMainshow.refreshComplete(0);
            mXcvMainshow.refreshComplete(1);
        }
    }

    @Override
    public void onNoMoreData() {
        ToastUtils.show(getString(R.string.load_no_more_data));
        finishLoadMore();
    }

    @Override
    public void onThemeClick(ThemeBean bean, int pos) {
        // Only the adapter position is passed on, so ThemeActivity must index into the same list
        // order the adapter shows.
        ThemeActivity.start(getActivity(), pos);
    }

    /**
     * Releases the adapter and then the presenter, each only if it was injected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }
}
