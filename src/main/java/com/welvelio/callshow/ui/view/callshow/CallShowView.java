/*
 * Shows the incoming-call overlay for one number and removes it on dismiss. show inflates a new
 * view, fills it from the application's current theme and cached contacts, and adds it as a
 * full-screen overlay that also shows over the lock screen. Accept only posts a bus event; reject
 * ends the call through TelecomManager.
 */
package com.welvelio.callshow.ui.view.callshow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvelio.callshow.CallShowApplication;
import com.welvelio.callshow.R;
import com.welvelio.callshow.bean.ThemeBean;

import app.common.ContactInfo;
import app.common.RxBus;
import app.common.ThemeStatusEvent;
import g.c.ImageLoader;

/**
 * The incoming-call screen: a full-screen window with the current theme's background, the
 * caller's name from the contacts cache and number, and accept (event 16) and reject buttons.
 */
public class CallShowView {
    private final Context mContext;
    private final WindowManager mWindowManager;
    /**
     * The view last added by show, or null after dismiss; dismiss removes it from the window.
     */
    private View mView;

    public CallShowView(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show(String phoneNumber) {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_call_show, null);
        ThemeBean theme = CallShowApplication.getInstance().getApplicationComponent().themeManager().getCurrentTheme();
        // Without a current theme, the layout's own background stays.
        if (theme != null) {
            ImageLoader.loadBackground(mContext, theme.getBackgroundUrl(), mView.findViewById(R.id.iv_call_bg));
        }
        for (ContactInfo contact : CallShowApplication.getInstance().getContacts()) {
            // PhoneNumberUtils.compare matches numbers that differ only in formatting; if several
            // contacts match, the last one's name is shown.
            if (PhoneNumberUtils.compare(contact.getNumber(), phoneNumber)) {
                ((TextView) mView.findViewById(R.id.tv_call_name)).setText(contact.getName());
            }
        }
        ((TextView) mView.findViewById(R.id.tv_call_number)).setText(phoneNumber);
        mView.findViewById(R.id.tv_call_accept).setOnClickListener(v -> RxBus.getDefault().post(new ThemeStatusEvent(16)));
        mView.findViewById(R.id.tv_call_reject).setOnClickListener(v -> endCall());

        // TYPE_APPLICATION_OVERLAY needs API 26 or later and the overlay permission; without the
        // permission addView throws.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mView, params);
    }

    public void dismiss() {
        if (mView != null) {
            mWindowManager.removeView(mView);
            mView = null;
        }
    }

    @SuppressWarnings("deprecation")
    private void endCall() {
        try {
            ((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).endCall();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
