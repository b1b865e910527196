package app.core;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import com.welvelio.callshow.CallShowApplication;

import app.common.AppPreferences;

/**
 * The camera torch: on, off, or blinking at the pace of a call-flash mode.
 */
public class FlashUtil {
    /**
     * Blink interval in ms of each mode of startFlash: fast, normal, slow.
     */
    private static final int[] MODE_INTERVALS = {200, 500, 1000};
    private static FlashUtil sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mTorchOn;
    private int mInterval;
    private final Runnable mBlink = new Runnable() {
        @Override
        public void run() {
            setTorch(!mTorchOn);
            mHandler.postDelayed(this, mInterval);
        }
    };

    public static synchronized FlashUtil getInstance() {
        if (sInstance == null) {
            sInstance = new FlashUtil();
        }
        return sInstance;
    }

    private CameraManager getCameraManager() {
        return (CameraManager) CallShowApplication.getInstance().getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * The id of a camera with a flash unit, or null.
     */
    private String getFlashCameraId() {
        try {
            CameraManager manager = getCameraManager();
            for (String id : manager.getCameraIdList()) {
                if (Boolean.TRUE.equals(manager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isFlashAvailable() {
        return getFlashCameraId() != null;
    }

    /**
     * 0 off, 1 on, 2 off and no more blinking. The saved flashlight state follows, so that a toggle
     * after it turns the torch the other way.
     */
    public void setFlashState(int state) {
        if (state == 2) {
            mHandler.removeCallbacks(mBlink);
        }
        setTorch(state == 1);
        AppPreferences.setFlashlightOn(state == 1);
    }

    /**
     * Blinks the torch at the mode's pace until stopFlash.
     */
    public void startFlash(int mode) {
        mInterval = MODE_INTERVALS[mode];
        mHandler.removeCallbacks(mBlink);
        mHandler.post(mBlink);
    }

    public void stopFlash() {
        mHandler.removeCallbacks(mBlink);
        setTorch(false);
    }

    private void setTorch(boolean on) {
        mTorchOn = on;
        String id = getFlashCameraId();
        if (id == null) {
            return;
        }
        try {
            getCameraManager().setTorchMode(id, on);
        } catch (CameraAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
