/*
 * Drives a flashlight screen. On entry it starts a light service if the device has a camera flash;
 * a scroll picker chooses a blink level and a button toggles the light on or off. Every change
 * goes through applyLevel, which drops queued ticks and sets the flash state to 0. While the light
 * is on with a non-zero level, applyLevel then starts a repeating handler loop that posts bus
 * event 22 on each tick. A bus event of type 23 stops the loop and sets the flash state to 0.
 */
package com.welvelio.callshow.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvelio.callshow.R;
import com.welvelio.callshow.ui.service.OpenLightService;
import com.welvelio.callshow.util.Firebase;
import com.welvelio.callshow.view.ScrollPickerView;
import com.welvelio.callshow.view.StringScrollPicker;

import app.common.BaseFragment;
import app.common.RxBus;
import app.common.ThemeStatusEvent;
import app.common.ToastUtils;
import app.core.FlashUtil;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class FlashLightFragment extends BaseFragment {
    @BindView(R.id.iv_bg_flashlight)
    ImageView mIvBgFlashlight;
    @BindView(R.id.ssp_flashlight_level)
    StringScrollPicker mSspFlashlightLevel;
    @BindView(R.id.iv_flashlight_on_off)
    ImageView mIvFlashlightOnOff;

    /**
     * Static, so one handler and its queued blink callbacks are shared by every instance of this
     * fragment.
     */
    private static Handler mHandler = new Handler();

    //delay for level -1
    private int[] blinkDelays = new int[]{500, 500, 500, 1000, 1000, 1000, 500, 500, 500};
    /**
     * Index into blinkDelays for the SOS pattern. It advances on each SOS tick and wraps by the
     * array length, so after index 8 it returns to 0.
     */
    private int delayIndex = 0;

    private boolean isOn = false;
    /**
     * Blink level: 1 to 3, -1 for SOS, or 0; scheduleBlink turns it into a delay.
     */
    private int level = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_flashlight;
    }

    @Override
    public void initializeInjector() {

    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        Firebase.getInstance(getActivity()).logEvent("手电筒", "显示");

        initLevelPicker();
        startFlashlight();
        subscribeEvents();
    }

    private void subscribeEvents() {
        this.addSubscribe(RxBus.getDefault().toObservable(ThemeStatusEvent.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<ThemeStatusEvent>() {
                    @Override
                    public void call(ThemeStatusEvent event) {
                        switch (event.type) {
                            // Event 23 cancels every queued tick and sets the flash state to 0, so
                            // the loop stays stopped until applyLevel schedules it again.
                            case 23:
                                Firebase.getInstance(getActivity()).logEvent("手电筒", "收到销毁的rxbus，释放资源");
                                if (mHandler != null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.removeCallbacks(mRunnable);
                                }
                                if (FlashUtil.getInstance() != null) {
                                    FlashUtil.getInstance().setFlashState(0);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable t) {
                        t.printStackTrace();
                    }
                }));
    }

    private void startFlashlight() {
        // The check only covers whether the device has a flash at all. Without one, a toast is
        // shown and no service is started.
        if (hasFlash()) {
            Intent intent = new Intent();
            intent.setClass(getContext(),
                    OpenLightService.class);
            getActivity().startService(intent);
        } else {
            showCameraBusy();
        }
    }

    private void showCameraBusy() {
        ToastUtils.show("The Camera is being used");
    }

    public boolean hasFlash() {
        return getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private void applyLevel(int level) {
        // Queued ticks are dropped and the flash state reset before the new level applies, so a
        // change does not leave an earlier loop running.
        mHandler.removeCallbacksAndMessages(null);
        FlashUtil.getInstance().setFlashState(0);
        if (isOn) {
            scheduleBlink(level);
        } else {
            mHandler.removeCallbacks(mRunnable);
            RxBus.getDefault().post(new ThemeStatusEvent(21));
        }
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The SOS delay advances only on SOS ticks; with levels 1 to 3 the index stays where
            // it was.
            if (isOn && level == -1) {
                delayIndex++;
                delayIndex %= blinkDelays.length;
            }
            // Each tick posts event 22 and then reschedules itself, which makes a repeating loop
            // until the level or the on state changes.
            RxBus.getDefault().post(new ThemeStatusEvent(22));
            scheduleBlink(level);
        }
    };

    private void scheduleBlink(int level) {
        // Delays work out as follows: level 1 gives 2000 - 200 = 1800 ms, level 2 gives 1600 ms
        // and level 3 gives 1400 ms, while SOS takes the current blinkDelays entry. Level 0 with
        // the light on posts event 20 once and schedules nothing.
        if (level != 0 && isOn) {
            // Removing first keeps at most one tick queued.
            mHandler.removeCallbacks(mRunnable);
            if (level == -1) {
                mHandler.postDelayed(mRunnable, blinkDelays[delayIndex]);
            } else {
                mHandler.postDelayed(mRunnable, 2000 - (level * 200));
            }
        } else if (level == 0 && isOn) {
            RxBus.getDefault().post(new ThemeStatusEvent(20));
        }
    }

    private void initLevelPicker() {
        List<String> levels = new ArrayList<>();
        // Rows map to levels by position in onSelected, so reordering this list changes which
        // level each row selects. Row 2, labelled 0, falls to the default, level 0.
        levels.add("3");
        levels.add("SOS");
        levels.add("0");
        levels.add("1");
        levels.add("2");
        mSspFlashlightLevel.setData(levels);
        mSspFlashlightLevel.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView view, int position) {
                // picker position to blink level; -1 is the SOS pattern
                switch (position) {
                    case 0:
                        level = 3;
                        break;
                    case 1:
                        level = -1;
                        break;
                    case 3:
                        level = 1;
                        break;
                    case 4:
                        level = 2;
                        break;
                    default:
                        level = 0;
                        break;
                }
                Firebase.getInstance(getActivity()).logEvent("手电筒", "用户选择了" + level + "的刻度");
                // Every selection goes through applyLevel, which resets the flash state even when
                // the light is off.
                applyLevel(level);
            }
        });
    }

    @OnClick(R.id.iv_flashlight_on_off)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_flashlight_on_off:
                // Toggles isOn and swaps both images, then reapplies the current level so the loop
                // starts or stops.
                if (this.isOn) {
                    isOn = false;
                    mIvFlashlightOnOff.setImageResource(R.mipmap.btn_flashlight_open);
                    mIvBgFlashlight.setImageResource(R.mipmap.btn_flashlight_off);
                    Firebase.getInstance(getActivity()).logEvent("手电筒", "用户关闭了手电筒");
                } else {
                    isOn = true;
                    mIvFlashlightOnOff.setImageResource(R.mipmap.btn_flashlight_close);
                    mIvBgFlashlight.setImageResource(R.mipmap.btn_flashlight_on);
                    Firebase.getInstance(getActivity()).logEvent("手电筒", "用户打开了手电筒");
                }
                applyLevel(level);
                break;
            default:
                break;
        }
    }
}
