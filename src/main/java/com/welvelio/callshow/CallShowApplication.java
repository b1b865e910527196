/*
 * Process-wide entry point. onCreate publishes the instance for static access, builds the
 * ApplicationComponent and listens for connectivity changes. It then starts CallShowService and
 * fills the contacts cache in the background. setContacts swaps the cache as a whole volatile
 * list, so readers on other threads see either the old or the new list, never a half-filled one.
 */
package com.welvelio.callshow;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.welvelio.callshow.ui.service.CallShowService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.common.ContactInfo;
import app.common.RxBus;
import app.common.ThemeStatusEvent;
import app.core.ApplicationComponent;
import app.core.ContactUtil;
import app.core.DaggerApplicationComponent;
import g.c.NetworkUtils;

/**
 * Builds the app's Dagger component, keeps the contacts cache that the call screen reads, starts
 * CallShowService and posts event 4 when the network comes back.
 */
public class CallShowApplication extends Application {
    /**
     * A single thread, so contact loads run one after another in the order they are submitted.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static CallShowApplication sInstance;
    private ApplicationComponent mApplicationComponent;
    private volatile List<ContactInfo> mContacts = new ArrayList<>();

    public static CallShowApplication getInstance() {
        return sInstance;
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because AppPreferences, ToastUtils and ContactUtil reach the application
        // through getInstance.
        sInstance = this;
        mApplicationComponent = DaggerApplicationComponent.builder().context(this).build();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on every connectivity broadcast, but posts event 4 only when the network is
                // available.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    RxBus.getDefault().post(new ThemeStatusEvent(4));
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        startService(new Intent(this, CallShowService.class));
        ContactUtil.syncCallShow(this);
    }

    public ApplicationComponent getApplicationComponent() {
        return mApplicationComponent;
    }

    public List<ContactInfo> getContacts() {
        return mContacts;
    }

    public void setContacts(List<ContactInfo> contacts) {
        mContacts = contacts;
    }
}
