/*
 * Runs a service that switches the camera flashlight in response to RxBus ThemeStatusEvents: type
 * 20 turns it on, 21 turns it off and 22 toggles it. Each switch goes through FlashUtil and
 * records the new state in AppPreferences, so a toggle follows the last recorded state rather than
 * reading the hardware. Subscribing happens in onCreate and unsubscribing in onDestroy, which also
 * sets flash state 2.
 */
package com.welvelio.callshow.ui.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.IBinder;

import app.core.FlashUtil;
import app.common.AppPreferences;
import app.common.RxBus;
import app.common.ThemeStatusEvent;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class OpenLightService extends Service {
    private CompositeSubscription mCompositeSubscription;
    private FlashUtil mFlashUtil;

    private Camera camera = null;

    @Override
    public void onCreate() {
        subscribeEvents();
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void toggleFlash() {
        // Decides from the saved flashlight flag, which only turnOnFlash and turnOffFlash update.
        if (AppPreferences.isFlashlightOn()) {
            turnOffFlash();
        } else {
            turnOnFlash();
        }
    }

    private void subscribeEvents() {
        addSubscribe(RxBus.getDefault().toObservable(ThemeStatusEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ThemeStatusEvent>() {
            @Override
            public void call(ThemeStatusEvent event) {
                switch (event.type){
                    case 20:
                        turnOnFlash();
                        break;
                    case 21:
                        turnOffFlash();
                        break;
                    case 22:
                        toggleFlash();
                        break;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }));
    }

    public void turnOnFlash() {
        // Without FEATURE_CAMERA_FLASH nothing changes and the preference stays as it was;
        // FlashUtil is obtained lazily on the first switch.
        if (hasFlash()) {
            if (mFlashUtil == null) {
                mFlashUtil = FlashUtil.getInstance();
            }

            mFlashUtil.setFlashState(1);

            AppPreferences.setFlashlightOn(true);
        }
    }

    public void turnOffFlash() {
        if (hasFlash()) {
            if (mFlashUtil == null) {
                mFlashUtil = FlashUtil.getInstance();
            }

            mFlashUtil.setFlashState(0);

            AppPreferences.setFlashlightOn(false);
        }
    }

    public boolean hasFlash() {
        PackageManager packageManager = getPackageManager();

        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return true;
        }
        return false;
    }

    protected void addSubscribe(Subscription subscription) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }


    private void unRegisterEvent() {
        // Nulling the field lets addSubscribe build a fresh container, since an unsubscribed
        // CompositeSubscription immediately unsubscribes anything added to it later.
        if ((mCompositeSubscription != null) && (!mCompositeSubscription.isUnsubscribed())) { // 如果rxbus：mCompositeSubscription不为空，且未注销
            mCompositeSubscription.unsubscribe();// 取消注册
            mCompositeSubscription = null;
        }
    }

    @Override
    public void onDestroy() {
        unRegisterEvent();
        if (mFlashUtil != null) {
            // Flash state 2 is set only if an earlier switch created FlashUtil here.
            mFlashUtil.setFlashState(2);
        }
        super.onDestroy();

    }

}
