/*
 * Runs the main screen: a tabbed ViewPager, plus entry and exit flows that depend on
 * interstitial-ad config and readiness. onCreate logs an event, reads the from_unhook extra,
 * records whether the enter ad is ready, asks for notification-listener access and may start the
 * entry note animation. The overridden layout, setup and data hooks bind the pager and custom tab
 * views. A back press goes through showAnim(1), which either shows the exit ad and a confirm
 * dialog or plays the note animation, which ends in a custom exit dialog. isSnowShow, the two
 * dialog fields and pageIndex are the state these paths share.
 */
package com.welvelio.callshow.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.welvelio.adsplugin.ads.AdNetwork;
import com.welvelio.callshow.CallShowApplication;
import com.welvelio.callshow.R;
import com.welvelio.callshow.base.ToolsBarActivity;
import com.welvelio.callshow.util.Firebase;
import com.welvelio.callshow.view.SnowFlakesLayout;

import app.common.AdHost;
import app.common.AdManager;
import app.common.AppPreferences;
import app.common.DialogUtils;
import app.common.MainPagerAdapter;
import app.common.PermissionListener;
import app.common.PermissionUtils;
import app.common.RxBus;
import app.common.ThemeStatusEvent;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class MainActivity extends ToolsBarActivity implements AdHost {

    /**
     * Secure settings key whose value lists the enabled notification listeners as flattened
     * component names joined by colons; isEnabled parses it.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    /**
     * The three view fields are assigned by MainActivity_ViewBinding and reset to null by its
     * unbind, so they are null outside that window.
     */
    @BindView(R.id.vp_main)
    ViewPager mVpMain;
    @BindView(R.id.tabs_main)
    TabLayout mTabsMain;
    @BindView(R.id.note_layout)
    SnowFlakesLayout mNoteLayout;
    @Inject
    @Named("main")
    public List<String> mTitles;
    /**
     * Supplies both the pages and each tab's custom view through getTabView(index, selected).
     */
    @Inject
    public MainPagerAdapter mMainAdapter;
    /**
     * Both dialogs are kept so the animation end listener can avoid opening a second one while one
     * is still showing.
     */
    private Dialog inDialog;
    private Dialog outDialog;
    /**
     * Position of the last selected tab; initData only jumps to it when it is not 0.
     */
    private int pageIndex = 0;

    /**
     * Set once in onCreate and used only to skip the entry animation; whereFrom reads the current
     * intent itself.
     */
    private boolean mFromUnhook = false;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        // Zero for both animation resources turns off the transition.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * True from initSnowFlaker until the end listener runs or onDestroy, so repeated back presses
     * do not restart the exit animation.
     */
    private boolean isSnowShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Firebase.getInstance(this).logEvent("主界面", "显示");
        // Read before showAnim(0), because a launch carrying from_unhook must not play the entry
        // animation.
        mFromUnhook = getIntent().getBooleanExtra("from_unhook", false);
        AppPreferences.init();
        showInAd("");
        // Prompts only when this package is not among the enabled notification listeners.
        openSetting();
        showAnim(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including the one in whereFrom, see this intent's
        // extras instead of the launching ones.
        setIntent(intent);
        whereFrom();
    }

    /**
     * Type 0 is entry and type 1 is exit. Entry animates only when home_enter_ad is "1", the ad is
     * not ready and from_unhook is false. Exit with home_exit_ad "1": no ready ad plays the
     * animation, and a ready ad gets showOutAd followed by the confirm dialog. With any other
     * home_exit_ad value, for example the "0" default, only the confirm dialog is shown.
     */
    private void showAnim(int type) {
        switch (type) {
            case 0:
                if ("1".equals(AdManager.getInstance(this).getConfig("home_enter_ad", "0"))) {
                    if (!AdManager.getInstance(this).isAdReady() && !mFromUnhook) {
                        initSnowFlaker(0);
                    }
                }
                break;
            case 1:
                if ("1".equals(AdManager.getInstance(this).getConfig("home_exit_ad", "0"))) {
                    if (!AdManager.getInstance(this).isAdReady()) {
                        // While the exit animation is running, further back presses do nothing,
                        // because onKeyDown has already consumed them.
                        if (!isSnowShow)
                            initSnowFlaker(1);
                    } else {
                        showOutAd();
                        exitAppDialog();
                    }
                } else {
                    exitAppDialog();
                }
                break;
        }
    }

    private void exitAppDialog() {
        // Skipped while the activity is finishing, so no dialog is attached to a window that is
        // going away.
        if (!isFinishing()) {
            DialogUtils.showConfirmDialog(this,
                    getString(R.string.ensure_exit_app),
                    "", false, false,
                    new DialogUtils.ConfirmCallback() {
                        @Override
                        public void confirm() {
                            // Confirming posts events 23 and then 21 before finishing, the same
                            // pair the exit button in showDialogOut posts.
                            RxBus.getDefault().post(new ThemeStatusEvent(23));
                            RxBus.getDefault().post(new ThemeStatusEvent(21));
                            finish();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
        }
    }

    /**
     * Reads getIntent(): the intent that created the activity, or the newest one that onNewIntent
     * set.
     */
    private void whereFrom() {
        boolean hasUnhook = getIntent().getBooleanExtra("from_unhook", false);
        // The null check matters because whereFrom can also run from onNewIntent, and the pager
        // field is only set once the views are bound.
        if (hasUnhook && mVpMain != null) {
            mVpMain.setCurrentItem(1);
            RxBus.getDefault().post(new ThemeStatusEvent(19));
        }
    }

    /**
     * Acts only when home_enter_ad is "1". It stores the ad's readiness in AppPreferences, logs
     * two events or one with the touch prefix, and reports onAdShown or onAdFailed to AdManager.
     */
    private void showInAd(String touch) {
        if ("1".equals(AdManager.getInstance(this).getConfig("home_enter_ad", "0"))) {
            if (AdManager.getInstance(this).isAdReady()) {
                AppPreferences.setInAdReady(true);
                Firebase.getInstance(this).logEvent("广告全屏", touch + "欢迎页全屏准备成功");
                Firebase.getInstance(this).logEvent("广告全屏", touch + "欢迎页全屏广告显示");
                AdManager.getInstance(this).onAdShown();
            } else {
                AppPreferences.setInAdReady(false);
                Firebase.getInstance(this).logEvent("广告全屏", touch + "欢迎页全屏准备失败");
                AdManager.getInstance(this).onAdFailed();
            }
        }
    }

    private void initSnowFlaker(int type) {
        // The flag is raised before the layout starts, and only the end listener below or
        // onDestroy lowers it.
        isSnowShow = true;
        mNoteLayout.init();
        // The layout's timings: 5000 for the whole run, 3000 per flake, and a new flake every 100.
        mNoteLayout.setWholeAnimateTiming(5000);
        mNoteLayout.setAnimateDuration(3000);
        mNoteLayout.setGenerateSnowTiming(100);
        mNoteLayout.setImageResourceID(R.drawable.icon_music_small);
        mNoteLayout.setEnableRandomCurving(true);
        mNoteLayout.setEnableAlphaFade(true);
        // When the animation ends, type 0 opens the welcome dialog and any other type opens the
        // exit dialog. Each dialog opens only if its previous instance is not showing.
        mNoteLayout.setFlakesEndListener(() -> {
            isSnowShow = false;
            if (type == 0) {
                Firebase.getInstance(this).logEvent("进入广告未显示", "进入弹窗显示");
                if ((inDialog == null || !inDialog.isShowing()) && !isFinishing()) {
                    showDialogIn();
                }
            } else {
                Firebase.getInstance(this).logEvent("退出广告未显示", "退出弹窗显示");
                if (!isFinishing()) {
                    if (outDialog == null || !outDialog.isShowing()) {
                        showDialogOut();
                    }
                } else {
                    exitAppDialog();
                }
            }
        });
        // The type is passed through to startSnowing unchanged.
        if (type == 0) {
            mNoteLayout.startSnowing(0);
        } else {
            mNoteLayout.startSnowing(1);
        }
    }

    /**
     * Builds a new dialog on every call and replaces outDialog. Close only dismisses it, exit
     * posts the same events as exitAppDialog and finishes, and the rate button dismisses it and
     * opens the share chooser.
     */
    private void showDialogOut() {
        outDialog = new Dialog(this, R.style.dialog);
        outDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_new_theme_end, null);
        outDialog.setContentView(view);
        ImageView imgExit = view.findViewById(R.id.iv_close);
        TextView tvEx = view.findViewById(R.id.tv_exit);
        TextView tvRate = view.findViewById(R.id.tv_rate);

        imgExit.setOnClickListener(v -> {
            outDialog.dismiss();
        });

        tvEx.setOnClickListener(v -> {
            Firebase.getInstance(this).logEvent("退出弹窗", "点击进行退出app");
            outDialog.dismiss();
            RxBus.getDefault().post(new ThemeStatusEvent(23));
            RxBus.getDefault().post(new ThemeStatusEvent(21));
            finish();
        });

        tvRate.setOnClickListener(v -> {
            Firebase.getInstance(this).logEvent("退出弹窗", "点击进行分享");
            outDialog.dismiss();
            gotoShareFriend();
        });
        outDialog.show();
    }

    /**
     * Builds a new one-button dialog on every call and replaces inDialog; the button only
     * dismisses it.
     */
    private void showDialogIn() {
        inDialog = new Dialog(this, R.style.dialog);
        inDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_new_theme_start, null);
        inDialog.setContentView(view);
        TextView getIt = view.findViewById(R.id.tv_get_it);

        getIt.setOnClickListener(v -> {
            inDialog.dismiss();
        });
        inDialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch-down re-runs showInAd with the from_touch prefix for as long as
        // AppPreferences reports the touch ad as not shown.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !AppPreferences.isTouchAdShown())
            showInAd("from_touch");

        // The event is always passed on, so the ad check never blocks normal touch handling.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Admob readiness only changes which event is logged; when home_exit_ad is "1", showNetworkAd
     * is called either way.
     */
    private void showOutAd() {
        if ("1".equals(AdManager.getInstance(this).getConfig("home_exit_ad", "0"))) {
            if (AdManager.getInstance(this).isNetworkReady(AdNetwork.Admob))
                Firebase.getInstance(this).logEvent("广告全屏", "退出主页全屏准备成功");
            else
                Firebase.getInstance(this).logEvent("广告全屏", "退出主页全屏准备失败");
            Firebase.getInstance(this).logEvent("广告全屏", "程序退出全屏广告显示");
            AdManager.getInstance(this).showNetworkAd(AdNetwork.Admob);
        }
    }


    /**
     * Splits the setting on ':' and returns true as soon as one entry unflattens to a component in
     * this package. For example, "p/p.A:q/q.B" with package p matches on its first entry. A null
     * or empty value, or entries that fail to unflatten, lead to false.
     */
    private boolean isEnabled() {
        String pkgName = this.getPackageName();
        final String flat = Settings.Secure.getString(this.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);

        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void setupView() {
        // Logs an event, then may turn call show on by default.
        Firebase.getInstance(this).logEvent("主界面", "是否显示抽屉");
        setupNavigationView();
    }

    @Override
    protected void initData() {
        //初始化viewpager和底部tab
        mVpMain.setAdapter(mMainAdapter);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        mVpMain.setOffscreenPageLimit(4);
        // setupWithViewPager creates the tabs from the adapter, so the custom views can only be
        // attached after this call.
        mTabsMain.setupWithViewPager(mVpMain);
        for (int i = 0; i < mTabsMain.getTabCount(); i++) {
            TabLayout.Tab tab = mTabsMain.getTabAt(i);
            if (tab == null) continue;
            // The first custom views follow each tab's own selected state.
            tab.setCustomView(mMainAdapter.getTabView(i, tab.isSelected()));
        }
        mTabsMain.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Redraws every tab as unselected, then gives the chosen tab its selected view.
                // Setting each custom view to null first detaches the old view before the new one
                // is attached.
                pageIndex = tab.getPosition();
                for (int i = 0; i < mTabsMain.getTabCount(); i++) {
                    TabLayout.Tab tab1 = mTabsMain.getTabAt(i);
                    if (tab1 == null) continue;
                    tab1.setCustomView(null);
                    tab1.setCustomView(mMainAdapter.getTabView(i, false));
                }
                tab.setCustomView(null);
                tab.setCustomView(mMainAdapter.getTabView(pageIndex, true));
                // Moves the pager to match the tab, so both stay on the same position.
                mVpMain.setCurrentItem(pageIndex);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        if (pageIndex != 0) {    //pageIndex不为0时切换到对应页面
            mVpMain.setCurrentItem(pageIndex);
        }

        // Runs last so that a from_unhook switch to page 1 overrides any earlier page choice.
        whereFrom();
    }

    @Override
    protected void onRegisterEvent(ThemeStatusEvent event) {
        super.onRegisterEvent(event);
    }

    @Override
    public boolean allowShowAd() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stored enter-ad readiness, so it reads false until showInAd runs again.
        AppPreferences.setInAdReady(false);
        isSnowShow = false;
    }

    @Override
    public void initializeInjector() {
        // Fills mMainAdapter and mTitles; this has to happen before initData hands the adapter to
        // the pager.
        getActivityComponent().inject(this);
    }

    //权限授权
    public void openSetting() {
        // Offers cancel and go-to-settings; confirming opens the listener settings and then the
        // guide overlay.
        if (!isEnabled()) {
            DialogUtils.showButtonDialog(this,
                    getString(R.string.the_final_step),
                    getString(R.string.allow_permissions),
                    getString(R.string.dialog_cancel),
                    getString(R.string.to_set), false, false,
                    new DialogUtils.ConfirmCallback() {
                        @Override
                        public void confirm() {
                            openPermissionSettingWithOverlay();
                        }

                        @Override
                        public void cancel() {
                        }
                    }, 0);
        }
    }


    private void openPermissionSettingWithOverlay() {
        openPermissionSetting();
        // The overlay is added about one second later, once the settings screen has been launched
        // on top of this one.
        new Handler().postDelayed(() -> showOverlay(R.layout.accessibility_layout), 1000);
    }

    /**
     * Adds a full-screen TYPE_TOAST window through the application's WindowManager, so it is not
     * tied to this activity. The view removes itself on a click or on an ACTION_CANCEL touch.
     * Those listeners are attached only 500 ms after the view is attached, so touches right after
     * it appears do not dismiss it. Failures in addView are caught and printed.
     */
    public static void showOverlay(@LayoutRes int layoutId) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSPARENT
        );
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.gravity = Gravity.CENTER;

        final WindowManager windowManager = (WindowManager) CallShowApplication.getInstance().getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) CallShowApplication.getInstance().getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(layoutId, null);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.postDelayed(() -> {
                    view.setOnClickListener(v -> {
                        // removeView is wrapped because the click path and the cancel path can
                        // both try to remove the same view.
                        try {
                            windowManager.removeView(view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    view.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            try {
                                windowManager.removeView(view);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The cancel event is consumed after the view is removed; other
                            // touches return false and go on to the click listener.
                            return true;
                        }
                        return false;
                    });
                }, 500);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        try {
            windowManager.addView(view, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPermissionSetting() {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed and never reach super, so whether the activity closes is
        // decided only by showAnim(1).
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Firebase.getInstance(this).logEvent("主界面", "调用双击退出函数");
            showAnim(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //设置来电秀默认开启
    private void setupNavigationView() {
        // Only acts on the first launch (launch count at most 1) and only if call show has not
        // already been set.
        if (AppPreferences.getLaunchCount() > 1) {
            return;
        }

        if (AppPreferences.hasSetCallShow()) return;

        tryToOpenCallShow();
    }

    private void tryToOpenCallShow() {

        // With the permission already granted, call show is switched on at once. Otherwise the
        // request runs: cancelling stores false, and granting stores nothing here.
        if (!PermissionUtils.hasPermission(this)) {
            PermissionUtils.requestPermission(this, new PermissionListener() {
                @Override
                public void onGranted() {
                }

                @Override
                public void onCancel() {
                    AppPreferences.setCallShowEnabled(false);

                }
            });
        } else {
            AppPreferences.setCallShowEnabled(true);
        }
    }

    /**
     * “分享”功能的实现
     */
    @SuppressLint("StringFormatMatches")
    private void gotoShareFriend() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is share_app_content formatted with the app name, followed by a fixed
        // store link.
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.share_app_content,
                        getResources().getString(R.string.app_name)) +
                        "https://play.google.com/store/apps/details?id=com.forever.callflash");
        sendIntent.setType("text/plain");
        // Wrapped in a chooser with a title, so the user picks the app that receives the
        // plain-text share.
        startActivity(Intent.createChooser(sendIntent,
                getResources().getString(R.string.select_app_share_title)));
    }
}
