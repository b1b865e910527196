/*
 * Shows the settings screen: a switch that turns the call-show feature on and off through
 * AppPreferences, and rows to rate the app, share it, send feedback and open SettingsActivity.
 * Turning the switch on without the needed permission starts a permission request, and the
 * request's outcome writes both the preference and the switch. onResume syncs the switch with the
 * preference each time and may turn the feature on at first launch. Each action logs an analytics
 * event through the Firebase helper.
 */
package com.welvelio.callshow.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvelio.callshow.R;
import com.welvelio.callshow.ui.activity.SettingsActivity;
import com.welvelio.callshow.util.Firebase;

import g.c.RateDialog;

import app.common.AppPreferences;
import app.common.BaseFragment;
import app.common.PermissionListener;
import app.common.PermissionUtils;

/**
 * Has no injected fields, so initializeInjector is empty.
 */
public class SettingFragment extends BaseFragment {
    @BindView(R.id.item_call_show_switch)
    LinearLayout mItemCallShowSwitch;
    @BindView(R.id.call_show_switch)
    SwitchCompat mCallShowSwitch;
    @BindView(R.id.item_rate_us)
    LinearLayout mItemRateUs;
    @BindView(R.id.item_share_friend)
    LinearLayout mItemShareFriend;
    @BindView(R.id.item_feedback)
    LinearLayout mItemFeedback;
    @BindView(R.id.item_settings)
    LinearLayout mItemSettings;

    @Override
    public int getLayoutId() {
        return R.layout.setting_fragment;
    }

    @Override
    public void initView(View rootView, @Nullable Bundle savedInstanceState) {
        Firebase.getInstance(getActivity()).logEvent("设置界面", "显示");
        ButterKnife.bind(rootView);
        if (getActivity() != null) {
            bindClickListeners(getActivity());
        }
    }

    private void bindClickListeners(FragmentActivity context) {
        // The saved state is applied before the listener is attached, so this first setChecked
        // does not run the listener.
        mCallShowSwitch.setChecked(AppPreferences.isCallShowEnabled());
        mCallShowSwitch.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            Firebase.getInstance(context).logEvent("主界面", "点击是否调用闪光灯");
            // When enabling without permission, the setting is saved once the permission dialog resolves
            if (!isChecked || !showPermissionDialogIfNeeded()) {
                AppPreferences.setCallShowEnabled(isChecked);
            }
        }));

        mItemRateUs.setOnClickListener((v -> {
            Firebase.getInstance(context).logEvent("主界面抽屉", "点击进行评价");
            RateDialog.showDialog(context.getSupportFragmentManager());
        }));
        mItemShareFriend.setOnClickListener((v -> {
            Firebase.getInstance(context).logEvent("主界面抽屉", "点击进行分享");
            gotoShareFriend();
        }));
        mItemFeedback.setOnClickListener((v -> {
            Firebase.getInstance(context).logEvent("主界面抽屉", "点击进行反馈");
            sendFeedbackEmail();
        }));
        mItemSettings.setOnClickListener((v -> {
            Firebase.getInstance(context).logEvent("主界面抽屉", "点击进入设置");
            SettingsActivity.goActivity(context);
        }));
    }

    @SuppressLint("StringFormatMatches")
    private void gotoShareFriend() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The share text fills the app name into share_app_content and appends a store address
        // built from the package name.
        String shareText = getResources().getString(R.string.share_app_content, getResources().getString(R.string.app_name)) + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.select_app_share_title)));
    }

    /**
     * Opens an email chooser with a fixed recipient and subject; any exception while building or
     * launching is printed and swallowed.
     */
    public void sendFeedbackEmail() {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@callshow.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "feedback");
            i.putExtra(Intent.EXTRA_TEXT, "");
            i.setType("message/rfc822");
            startActivity(Intent.createChooser(i, "Choose an Email client :"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first launch (count 0 or 1) with permission held, the feature is switched on by
        // default, unless it has been set already.
        if (PermissionUtils.hasPermission(getActivity())) {
            if (AppPreferences.getLaunchCount() <= 1 && !AppPreferences.hasSetCallShow()) {
                AppPreferences.setCallShowEnabled(true);
            }
        }
        // The switch is synced from the preference on every resume, so the first-launch default
        // set just above is shown.
        if (mCallShowSwitch != null) {
            mCallShowSwitch.setChecked(AppPreferences.isCallShowEnabled());
        }
    }

    /**
     * Returns true only when a permission request was started, which tells the caller not to save
     * the switch state yet; returns false when permission is already held.
     */
    private boolean showPermissionDialogIfNeeded() {
        if (!PermissionUtils.hasPermission(getActivity())) {
            PermissionUtils.requestPermission(getActivity(), new PermissionListener() {
                @Override
                public void onGranted() {
                    AppPreferences.setCallShowEnabled(true);
                    mCallShowSwitch.setChecked(true);
                }

                @Override
                public void onCancel() {
                    // Denial turns the switch back off, so the switch never stays on without
                    // permission from this path.
                    AppPreferences.setCallShowEnabled(false);
                    mCallShowSwitch.setChecked(false);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void initializeInjector() {

    }
}
