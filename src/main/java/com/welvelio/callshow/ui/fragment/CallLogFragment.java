/*
 * Shows the device call log in a pull-to-refresh list and lets the user blacklist or delete an
 * entry from a popup. On startup and on each refresh, the fragment shows a loading view and asks
 * the injected presenter to load data. The fragment registers itself with the presenter as its
 * CallLogView, and those callbacks switch between the list, the no-data text and the loading view.
 * The callLogs field is where item positions chosen in the popup are looked up, so it must stay in
 * step with the adapter. A bus event of type 18 triggers a full reload.
 */
package com.welvelio.callshow.ui.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.welvelio.callshow.R;
import com.welvelio.callshow.ui.adapter.CallLogAdapter;
import com.welvelio.callshow.ui.view.xrecycleview.XRecyclerView;
import com.welvelio.callshow.util.CallBlockerManager;
import com.welvelio.callshow.util.Firebase;

import app.common.BaseFragment;
import app.common.CallLogItem;
import app.common.ContactInfo;
import app.common.CallLogPresenter;
import app.common.CallLogView;
import app.common.BlacklistHelper;
import app.common.DialogUtils;
import app.common.RxBus;
import app.common.ThemeStatusEvent;
import app.common.ToastUtils;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class CallLogFragment extends BaseFragment implements CallLogView {
    @BindView(R.id.xcv_calllog)
    XRecyclerView mXcvCalllog;
    @BindView(R.id.tv_nodata)
    TextView mTvNodata;
    @BindView(R.id.rl_loading)
    RelativeLayout mRlLoading;

    /**
     * Local list of the shown entries. After each successful load it is set to whatever the
     * adapter returns, and the popup and delete actions index it by the clicked position.
     */
    private List<CallLogItem> callLogs;
    private CallLogAdapter adapter;

    @Inject
    public CallLogPresenter callLogPresenter;
    @Inject
    public CallBlockerManager mCallBlockerManager;
    @Inject
    public BlacklistHelper blacklistHelper;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_call_log;
    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        Firebase.getInstance(getActivity()).logEvent("通讯录历史界面", "展示");

        subscribeEvents();
        initRecyclerView();
        mXcvCalllog.setVisibility(View.GONE);
        mRlLoading.setVisibility(View.VISIBLE);
        // The presenter gets this fragment as its view before initData runs, and nothing is loaded
        // if injection left the presenter null.
        if (callLogPresenter != null) {
            callLogPresenter.attachView(this);
            callLogPresenter.initData();
        }
    }

    private void initRecyclerView() {
        if (callLogs == null) {
            callLogs = new ArrayList<>();
        }
        // Only pull-to-refresh is used; load-more is off, which is why onLoadMore is empty.
        mXcvCalllog.setLoadingMoreEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mXcvCalllog.setLayoutManager(layoutManager);
        adapter = new CallLogAdapter(getHostContext(), mCallBlockerManager, itemClickListener, getOwnerActivity());
        mXcvCalllog.setAdapter(adapter);
        mXcvCalllog.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Both the local list and the adapter are emptied before reloading, so
                // showEmptyIfNoData finds an empty list if the reload brings nothing back.
                mRlLoading.setVisibility(View.VISIBLE);
                if (callLogPresenter != null) {
                    if (callLogs != null) {
                        callLogs.clear();
                    }
                    adapter.clearItems();
                    callLogPresenter.initData();
                }
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    private void subscribeEvents() {
        this.addSubscribe(RxBus.getDefault().toObservable(ThemeStatusEvent.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<ThemeStatusEvent>() {
                    @Override
                    public void call(ThemeStatusEvent event) {
                        // Only event type 18 is handled: it hides the list, shows the loading view
                        // and reloads. Every other type is ignored.
                        switch (event.type) {
                            case 18:
                                mXcvCalllog.setVisibility(View.GONE);
                                mRlLoading.setVisibility(View.VISIBLE);
                                if (callLogPresenter != null) {
                                    // Emptied first, so a call log that is empty now shows the
                                    // no-data text.
                                    adapter.clearItems();
                                    callLogPresenter.initData();
                                }
                                break;
                            default:
                                break;
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors from the bus stream are only printed; the subscription does not
                        // retry.
                        handleError(throwable);
                    }

                    public void handleError(Throwable t) {
                        t.printStackTrace();
                    }
                }));
    }

    @Override
    public void initializeInjector() {
        getFragmentComponent().inject(this);
    }

    /**
     * Context handed to the adapter; it is null while the fragment is not attached.
     */
    public Context getHostContext() {
        return getContext();
    }

    @Override
    public void showCallLogs(List<CallLogItem> callLogItems) {
        if (mXcvCalllog != null) {
            // refreshComplete ends the pull-to-refresh state on every call, even when the result
            // turns out empty.
            mXcvCalllog.refreshComplete(0);
        }
        // A null or empty result leaves the views as they are; showing the empty state is left to
        // showEmptyIfNoData.
        if (callLogItems != null && callLogItems.size() > 0) {
            if (mXcvCalllog != null) {
                mXcvCalllog.setVisibility(View.VISIBLE);
            }
            if (mTvNodata != null) {
                mTvNodata.setVisibility(View.GONE);
            }
            if (mRlLoading != null) {
                mRlLoading.setVisibility(View.GONE);
            }
            adapter.setItems(callLogItems);
            // Re-read from the adapter so that later position lookups use the adapter's items.
            callLogs = adapter.getItems();
        }
    }

    @Override
    public void showEmptyIfNoData() {
        // Acts only when the local list exists and is empty, for example after a refresh cleared
        // it and nothing came back. A non-empty list keeps the current view.
        if (callLogs != null && callLogs.size() <= 0) {
            if (mXcvCalllog != null) {
                mXcvCalllog.refreshComplete(0);
                mXcvCalllog.setVisibility(View.GONE);
            }
            if (mTvNodata != null) {
                mTvNodata.setVisibility(View.VISIBLE);
            }
            if (mRlLoading != null) {
                mRlLoading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showLoadFailed() {
        if (mXcvCalllog != null) {
            mXcvCalllog.refreshComplete(0);
            mXcvCalllog.setVisibility(View.GONE);
        }
        if (mTvNodata != null) {
            mTvNodata.setVisibility(View.VISIBLE);
        }
        if (mRlLoading != null) {
            mRlLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Popups open only while the fragment is attached to an activity, since the popup and its
     * actions need the host context.
     */
    CallLogAdapter.ItemClickListener itemClickListener = (view, position) -> {
        if (getActivity() != null) {
            showItemPopup(view, position);
        }
    };

    private void showItemPopup(View view, int position) {
        // A new popup is inflated on each click and captures the clicked position, which both of
        // its actions use to index callLogs.
        View popContentView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_edit_calllog, null);
        PopupWindow popupWindow = new PopupWindow(popContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popContentView.findViewById(R.id.tv_edit_add2black).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the blacklist entry is made. An entry without a number
                // is skipped, and no toast is shown.
                popupWindow.dismiss();
                Firebase.getInstance(getActivity()).logEvent("通话记录界面", "从童话记录添加到黑名单");
                CallLogItem callLogItem = callLogs.get(position);
                if (callLogItem != null && !TextUtils.isEmpty(callLogItem.getNumber())) {
                    // Only the number is copied into the new contact record.
                    ContactInfo entry = new ContactInfo();
                    entry.setNumber(callLogItem.getNumber());
                    blacklistHelper.addToBlacklist(entry);
                    ToastUtils.show(getContext().getString(R.string.add_to_blacklist));
                }
            }
        });
        popContentView.findViewById(R.id.tv_edit_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Firebase.getInstance(getActivity()).logEvent("通话记录界面", "删除某通话记录");
                deleteCallLog(position);
                popupWindow.dismiss();
            }
        });
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup, or the back key, close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Anchored below the clicked row.
        popupWindow.showAsDropDown(view);
    }

    private void deleteCallLog(int position) {
        // Nothing is shown once the host activity is finishing, so no dialog is opened on a
        // closing window.
        if (!getActivity().isFinishing()) {
            Firebase.getInstance(getActivity()).logEvent("通讯录历史界面", "是否删除该记录");
            DialogUtils.showConfirmDialog(getActivity(),
                    getString(R.string.delete_this_history), "", false, false, new DialogUtils.ConfirmCallback() {
                        @Override
                        public void confirm() {
                            Firebase.getInstance(getActivity()).logEvent("通讯录历史界面", "删除该记录");
                            // The position captured when the popup opened is used here, after the
                            // user confirms.
                            CallLogItem callLog = callLogs.get(position);
                            if (callLog != null) {
                                // The presenter removes the stored record first, and then the
                                // entry is dropped from the local list.
                                callLogPresenter.deleteCallLog(callLog);
                                callLogs.remove(position);
                                // When the last entry goes, the list is swapped for the no-data
                                // text; otherwise the adapter is told to redraw.
                                if (callLogs.size() <= 0 && mXcvCalllog != null && mTvNodata != null) {
                                    mXcvCalllog.setVisibility(View.GONE);
                                    mTvNodata.setVisibility(View.VISIBLE);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void cancel() {
                            // Cancelling only logs an event; nothing is removed.
                            Firebase.getInstance(getActivity()).logEvent("通讯录历史界面", "不删除该记录");
                        }
                    });
        }
    }
}
