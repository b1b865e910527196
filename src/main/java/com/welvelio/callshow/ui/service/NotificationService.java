/*
 * Runs as a notification listener that keeps a way to answer the ringing call. It scans each
 * posted notification for an action whose title matches one of a fixed set of answer labels and
 * keeps that action's PendingIntent, and on Lollipop and later it also tracks the telecom media
 * session. When RxBus delivers a ThemeStatusEvent of type 16, answerCall fires the stored intent,
 * or failing that sends a headset-hook key to the media controller. CallShowService starts this
 * service when call flash is enabled; onCreate and every onStartCommand register the session
 * listener, and onDestroy removes it along with the RxBus subscription.
 */
package com.welvelio.callshow.ui.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

import com.welvelio.callshow.CallShowApplication;

import app.common.RxBus;
import app.common.ThemeStatusEvent;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import java.util.List;

@SuppressLint("OverrideAbstract")
public class NotificationService extends NotificationListenerService {
    private CompositeSubscription mCompositeSubscription;
    /**
     * mediaController holds a telecom session found by registerMediaSessionListener; answerIntent
     * keeps the last matched answer action and is preferred by answerCall.
     */
    private MediaController mediaController = null;
    private PendingIntent answerIntent;
    private MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // MediaSessionManager exists only from API 21, hence the version check on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerMediaSessionListener();
        }
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        subscribeEvents();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerMediaSessionListener();
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
        // Removes the listener through the application's MediaSessionManager, the same lookup used
        // to add it.
        if (sessionsListener != null) {
            ((MediaSessionManager) CallShowApplication.getInstance().getSystemService(Context.MEDIA_SESSION_SERVICE))
                    .removeOnActiveSessionsChangedListener(sessionsListener);
        }
        super.onDestroy();
    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
    }


    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        // Both onNotificationPosted overloads route to findAnswerAction, so whichever one the
        // system calls, the notification is scanned.
        findAnswerAction(statusBarNotification);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification, RankingMap rankingMap) {
        findAnswerAction(statusBarNotification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    private void answerCall() {
        // The notification action takes priority; if its PendingIntent was canceled, the exception
        // is logged and no media-button fallback is tried.
        if (answerIntent != null) {
            try {
                answerIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else {
            if (mediaController == null) {
                mediaController = getMediaController();
            }
            if (mediaController != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Sends a single key-up of the headset hook to the telecom session as the fallback
                // way to answer.
                mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            }
        }
    }

    /**
     * 查找接听电话的Notification action
     */
    private void findAnswerAction(StatusBarNotification statusBarNotification) {
        try {
            // Notification.actions is read only from API 19 on; notifications without actions are
            // skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && statusBarNotification.getNotification().actions != null) {
                // Every matching action overwrites answerIntent, so the last match wins; a null
                // title throws, and the catch below ends the scan of that notification.
                for (Notification.Action action : statusBarNotification.getNotification().actions) {
                    if (action.title.toString().equalsIgnoreCase("接听")
                            || action.title.toString().equalsIgnoreCase("Answer")
                            || action.title.toString().equalsIgnoreCase("\ufffd\ufffd\ufffd\ufffd")
                            || action.title.toString().equalsIgnoreCase("?????")
                            || action.title.toString().equalsIgnoreCase("Antworten")
                            || action.title.toString().equalsIgnoreCase("R\ufffd\ufffdpondre")
                            || action.title.toString().equalsIgnoreCase("Responda")
                            || action.title.toString().equalsIgnoreCase("?????")
                            || action.title.toString().equalsIgnoreCase("Responder")
                            || action.title.toString().equalsIgnoreCase("Risposta")
                            || action.title.toString().equalsIgnoreCase("Cevap")
                            || action.title.toString().equalsIgnoreCase("Menjawab")) {
                        answerIntent = action.actionIntent;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void subscribeEvents() {
        addSubscribe(RxBus.getDefault().toObservable(ThemeStatusEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ThemeStatusEvent>() {
            @Override
            public void call(ThemeStatusEvent event) {
                // Only event type 16 triggers answerCall; all other types are ignored here.
                switch (event.type){
                    case 16:
                        answerCall();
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


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void registerMediaSessionListener() {
        try {
            // getActiveSessions throws SecurityException unless this component is enabled as a
            // notification listener; the outer catch logs it and skips registration.
            MediaSessionManager mediaSessionManager = (MediaSessionManager) CallShowApplication.getInstance().getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (mediaSessionManager == null) {
                return;
            }
            List<MediaController> activeSessions = mediaSessionManager.
                    getActiveSessions(new ComponentName(CallShowApplication.getInstance(), NotificationService.class));
            // If several telecom sessions are active, the last one in the list is kept.
            for (MediaController mediaController : activeSessions) {
                String packageName = mediaController.getPackageName();
                if ("com.android.server.telecom".equals(packageName)) {
                    setMediaController(mediaController);
                }
            }

            // A start replaces the listener of the previous start, so one stays registered.
            if (sessionsListener != null) {
                mediaSessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
            }
            // The listener adopts a telecom session only while no controller is held, so the first
            // one found stays until replaced by a later start.
            mediaSessionManager.addOnActiveSessionsChangedListener(sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> list) {
                    try {
                        for (MediaController mediaController : list) {
                            if ("com.android.server.telecom".equals(mediaController.getPackageName())
                                    && getMediaController() == null) {
                                setMediaController(mediaController);
                            }
                        }
                    } catch (SecurityException secEx) {
                        secEx.printStackTrace();
                    }
                }
            }, new ComponentName(CallShowApplication.getInstance(), NotificationService.class));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public MediaController getMediaController() {
        return mediaController;
    }

    public void setMediaController(MediaController mediaController) {
        this.mediaController = mediaController;
    }

    protected void addSubscribe(Subscription subscription) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

}
