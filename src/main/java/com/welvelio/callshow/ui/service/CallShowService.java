/*
 * Keeps a sticky background service that listens for phone call state changes and drives the call
 * display around each call. A CallStateListener registered in onCreate receives every state
 * change. Ringing triggers a conditional ad preload and a database query whose result decides
 * whether the call view, contact observer and camera flash are started. Off-hook stops the flash
 * and stamps the answer time, and idle after a non-idle state ends the call by showing the hang-up
 * ad when configured and launching UnHookCallActivity. The fields callState, offHookTime,
 * lastEventTime and isOutgoingCall carry state between these callbacks, and onDestroy unregisters
 * the listener, the observer and the subscriptions.
 */
package com.welvelio.callshow.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.welvelio.callshow.CallShowApplication;
import com.welvelio.callshow.dagger.moulde.ServiceModule;
import com.welvelio.callshow.db.GreenDaoHelper;
import com.welvelio.callshow.ui.activity.UnHookCallActivity;
import com.welvelio.callshow.ui.view.callshow.CallShowView;
import com.welvelio.callshow.util.Firebase;

import app.core.PhoneCallShow;
import app.core.ApplicationComponent;
import app.core.DaggerServiceComponent;
import app.core.RxHelper;
import app.core.ContactUtil;
import app.core.FlashUtil;
import app.core.RingUtil;

import app.common.AdManager;
import app.common.AppPreferences;
import app.common.RxBus;
import app.common.ThemeStatusEvent;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import java.util.List;

import javax.inject.Inject;

/**
 * 来看服务：电话状态监听，电话状态事件的处理（来电广告，来电展示View显示等）
 */
public class CallShowService extends Service {

    /**
     * Filled in by injectDependencies during onCreate; queryCallShowData reads it on every ringing
     * call.
     */
    @Inject
    public GreenDaoHelper greenDaoHelper;
    /**
     * Static; while a call is active callTimeMillis holds its start timestamp, and on the move to
     * idle it is replaced by the elapsed time, e.g. a ring at 5 000 ms and idle at 35 000 ms leave
     * 30 000.
     */
    public static long callTimeMillis, ringStartTime = 0;
    private CompositeSubscription mCompositeSubscription;
    private TelephonyManager telephonyManager;
    private CallStateListener phoneStateListener;
    /**
     * offHookTime stays 0 until a call is answered and is reset to 0 by startCallShow;
     * lastEventTime is stamped at call-show start and at call end, and also mutes the contact
     * observer.
     */
    private long offHookTime, lastEventTime;
    // 0 -> idle, 1 -> ringing, 2 -> answer
    private int callState = TelephonyManager.CALL_STATE_IDLE;
    private CallShowView callShowView;
    private String phoneNumber;
    private boolean isOutgoingCall;
    private Handler mHandler = new Handler();

    private ContentObserver contactsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Contact changes within 10 s of the last call event are ignored; with an event at
            // t=0, a change at 4 s is dropped and one at 12 s triggers a refresh.
            if ((System.currentTimeMillis() - lastEventTime) >= (10 * 1000L)) {
                refreshContacts();
            }
        }
    };
    private boolean mIsRunning;
    private FlashUtil mFlashUtil;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mIsRunning = true;
        registerPhoneListener();

        injectDependencies();
        initAd(this);
        mFlashUtil = FlashUtil.getInstance();
    }

    /**
     * Applies the application component's injection when one is found, then builds a service
     * component from it plus a ServiceModule bound to this service and injects again, so fields
     * from either graph get filled.
     */
    private void injectDependencies() {
        ApplicationComponent applicationComponent = getApplicationComponent();
        if (applicationComponent != null) {
            applicationComponent.inject(this);
        }

        DaggerServiceComponent.builder()
                .applicationComponent(getApplicationComponent())
                .serviceModule(new ServiceModule(this))
                .build()
                .inject(this);
    }

    /**
     * Prefers the static application instance; otherwise it casts getApplication(), and a failed
     * cast or lookup is only logged, so the caller can receive null.
     */
    public ApplicationComponent getApplicationComponent() {
        ApplicationComponent mApplicationComponent = null;
        if (CallShowApplication.getInstance() != null) {
            mApplicationComponent = CallShowApplication.getInstance().getApplicationComponent();
        } else {
            try {
                mApplicationComponent = ((CallShowApplication) this.getApplication()).getApplicationComponent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mApplicationComponent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which re-runs
        // onCreate and so re-registers the call listener; the intent's contents are not used.
        return START_STICKY;
    }

    private void initAd(Context context) {
        // Reads config key "hook_phone_ad" with default "0"; only the value "1" preloads the ad.
        // This runs at creation and again on every ring.
        String adId = AdManager.getInstance(context).getConfig("hook_phone_ad", "0");
        //判断是否要加载挂断电话广告
        if ("1".equals(adId)) {
            AdManager.getInstance(context).loadAd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsRunning = false;
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
        getContentResolver().unregisterContentObserver(contactsObserver);
        if (mFlashUtil != null) {
            mFlashUtil.stopFlash();
        }
    }

    /**
     * 注册联系人观察者; 当联系人发生变化的时候，系统会回调contactsObserver的onChange方法，
     * 然后调用refreshContacts()更新联系人信息缓存到内存中
     */
    private void registerContactObserver() {
        // Each call registers it anew, so the registration of an earlier call is dropped first.
        getContentResolver().unregisterContentObserver(contactsObserver);
        // Passing true also reports changes to URIs below the contacts URI; the immediate
        // refreshContacts fills the cache without waiting for a change.
        getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true,
                contactsObserver);
        refreshContacts();
    }

    private void createCallShowView() {
        callShowView = new CallShowView(getApplicationContext());
    }

    private void registerPhoneListener() {
        phoneStateListener = new CallStateListener();
        telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService can return null on a device without telephony; then no listener is
        // registered and no call events reach this service.
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 查询来电号码的展示记录；没有记录时开启来电展示界面
     */
    private void queryCallShowData(String phoneNumber) {
        // The subscription is added to mCompositeSubscription so that onDestroy can unsubscribe a
        // query still in flight.
        addSubscribe(greenDaoHelper.queryCallShows(phoneNumber).compose(RxHelper.applySchedulers()).subscribe(new Subscriber<List<PhoneCallShow>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<PhoneCallShow> phoneCallShows) {
                // A non-empty result only vibrates, plays the ringtone, wakes the screen and
                // syncs; a null or empty result opens the call view. callState becomes RINGING
                // only in the else branch, so when records exist a later off-hook counts the call
                // as outgoing and a later idle runs no onCallEnded.
                if (phoneCallShows != null && phoneCallShows.size() > 0) {
                    RingUtil.vibrate(CallShowService.this);
                    RingUtil.playRingtone(CallShowService.this);
                    RingUtil.wakeScreen(CallShowService.this);
                    ContactUtil.syncCallShow(CallShowService.this);

                } else {
                    isOutgoingCall = false;
                    startCallShow(phoneNumber, false);
                    callState = TelephonyManager.CALL_STATE_RINGING;
                }
            }
        })
        );
    }

    /**
     * The only caller passes isSkipView false, so the view and flash steps run; with true, only
     * the view creation, observer, reset and timestamp would run.
     */
    private void startCallShow(String phoneNumber, boolean isSkipView) {
        Firebase.getInstance(this).logEvent("来电服务", "来电展示界面");
        createCallShowView();
        registerContactObserver();
        // Resetting offHookTime keeps an earlier call's answer time out of this call's duration,
        // and stamping lastEventTime also mutes the contact observer for the next 10 s.
        offHookTime = 0;
        lastEventTime = System.currentTimeMillis();
        if (!isSkipView) {
            showCallView(phoneNumber);
            // 呼叫状态下检测是否开启来电闪光灯
            if (AppPreferences.isCallFlashEnabled()) {
                // NotificationService is started only when call flash is enabled; it is the
                // component that can answer the call from its notification.
                startService(new Intent(this, NotificationService.class));
                if (mFlashUtil == null) {
                    mFlashUtil = FlashUtil.getInstance();
                }
                // Flashing starts only if FlashUtil reports the hardware available, using the mode
                // saved in preferences.
                if (mFlashUtil.isFlashAvailable()) {
                    mFlashUtil.startFlash(AppPreferences.getFlashMode());
                }
            }
        }
    }

    private void onCallAnswered() {
        // finishCallShow subtracts this timestamp from lastEventTime to get the talk duration.
        offHookTime = System.currentTimeMillis();
        if (mFlashUtil != null) {
            mFlashUtil.stopFlash();
        }
    }

    //通话结束：展示挂断广告并打开挂断界面
    private void onCallEnded(final String phoneNumber, boolean isRinging, boolean isOutgoingCall) {
        // Stamps the end time used by finishCallShow for the duration and by the contact
        // observer's 10 s gate.
        lastEventTime = System.currentTimeMillis();
        // 关闭闪光
        if (mFlashUtil != null) {
            mFlashUtil.stopFlash();
        }

        //通话结束，延迟三秒之后再关闭通话闪光灯
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RxBus.getDefault().post(new ThemeStatusEvent(18));
            }
        }, 3000);

        // Same config key as initAd; the ad is shown only for "1" and when call show is enabled,
        // and showAd is called whether the ad was reported ready or not, with readiness only
        // logged.
        String adId = AdManager.getInstance(this).getConfig("hook_phone_ad", "0");
        //判断是否要展示挂断电话广告
        if ("1".equals(adId) && AppPreferences.isCallShowEnabled()) {
            boolean isCached = AdManager.getInstance(this).isAdReady();
            if (isCached) {
                Firebase.getInstance(this).logEvent("广告全屏", "挂断电话广告准备成功");
            } else {
                Firebase.getInstance(this).logEvent("广告全屏", "挂断电话广告准备失败");
            }
            Firebase.getInstance(this).logEvent("广告全屏", "挂断电话广告显示");
            //展示广告
            AdManager.getInstance(this).showAd("挂断电话");
        }

        // isRinging is true when the call went idle straight from ringing, giving flag 0 and
        // "UN_HOOK"; an answered or outgoing call gives flag 1 and "OFF_HOOK".
        if (isRinging) {
            // rejected
            startUnHookActivity(0, phoneNumber);
        } else {
            startUnHookActivity(1, phoneNumber);
        }

        finishCallShow(phoneNumber, isRinging, isOutgoingCall);
    }

    /**
     * Any flag other than 0 yields "OFF_HOOK".
     */
    private void startUnHookActivity(int flag, String phoneNumber) {
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context, and
        // FLAG_ACTIVITY_CLEAR_TASK, which needs it, clears the activity's existing task first.
        Intent intent = new Intent(this, UnHookCallActivity.class);
        if (0 == flag) {
            intent.putExtra("flag", "UN_HOOK");
        } else {
            intent.putExtra("flag", "OFF_HOOK");
        }
        intent.putExtra("number", phoneNumber);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void showCallView(String phoneNumber) {
        // 注意，要最先关闭callShowView！才能进行后续操作！
        dismissCallShow();
        // The view is shown only when call show is enabled in preferences and startCallShow has
        // created it.
        if (AppPreferences.isCallShowEnabled() && callShowView != null) {
            callShowView.show(phoneNumber);
        }
    }

    private void finishCallShow(String phoneNumber, boolean isRinging, boolean isOutgoingCall) {
        dismissCallShow();
        long duration = 0;
        // Only an answered call has a non-zero offHookTime; answered at 10 000 ms and ended at 70
        // 000 ms gives 60 000, while an unanswered call keeps 0.
        if (offHookTime != 0) {
            duration = lastEventTime - offHookTime;
        }

        if (AppPreferences.isCallShowEnabled()) {

        } else {
            if (duration < (1000 * 60)) {

            }
        }
    }

    private void dismissCallShow() {
        if (mFlashUtil != null) {
            // Sets flash state 0 and hides the view; this runs before each show, on answer and at
            // call end.
            mFlashUtil.setFlashState(0);
        }

        if (callShowView != null) {
            callShowView.dismiss();
        }
    }

    protected void addSubscribe(Subscription subscription) {
        // The container is created on first use, so every subscription lands in one set that
        // onDestroy unsubscribes.
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    final class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // The number is overwritten on every state change, so onCallEnded receives the number
            // reported with the idle event.
            phoneNumber = incomingNumber;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: // 无任何状态， 可能是拒接或接听后挂断
                    // 通话时间
                    if (callState != TelephonyManager.CALL_STATE_IDLE) {
                        callTimeMillis = System.currentTimeMillis() - callTimeMillis;
                        onCallEnded(phoneNumber,
                                callState == TelephonyManager.CALL_STATE_RINGING,
                                isOutgoingCall);
                    }
                    callState = TelephonyManager.CALL_STATE_IDLE;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 接听
                    // An off-hook not preceded by ringing counts as outgoing, e.g. dialing goes
                    // idle to off-hook, while an answered call goes ringing to off-hook.
                    isOutgoingCall = callState != TelephonyManager.CALL_STATE_RINGING;
                    // An outgoing call never rang, so its call time starts here.
                    if (isOutgoingCall) {
                        callTimeMillis = System.currentTimeMillis();
                    }
                    // Hides the call view and stops the flash once the call is picked up, then
                    // records the answer time.
                    dismissCallShow();
                    onCallAnswered();
                    callState = TelephonyManager.CALL_STATE_OFFHOOK;
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 响铃
                    // Both static timestamps take the ring time; callState is updated later, only
                    // inside the query result.
                    ringStartTime = callTimeMillis = System.currentTimeMillis();
                    initAd(CallShowService.this);
                    queryCallShowData(phoneNumber);
                    break;
            }
        }
    }

    /**
     * 【在子线程中】刷新联系人字典到内存中
     */
    private void refreshContacts() {
        // Loads contacts on the application's executor and posts the list back through mHandler to
        // store it on the application; any exception is logged and the cache keeps its previous
        // list.
        CallShowApplication.getExecutor().execute(() -> {
            try {
                List contacts = ContactUtil.loadContacts(getApplicationContext());
                mHandler.post(() ->
                        CallShowApplication.getInstance().setContacts(contacts));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
