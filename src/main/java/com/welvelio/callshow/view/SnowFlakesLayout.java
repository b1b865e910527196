/*
 * Spawns image views at random x positions along the top edge and animates each one down to the
 * bottom edge, either on a straight line or on a quadratic curve that bows sideways, with an
 * optional fade. The setters only store values. startSnowing reads the whole timing once, and the
 * other values are read again at each spawn, so a change made during a run applies from the next
 * flake. startSnowing reposts one runnable on the view's queue until its deadline passes, then
 * schedules a single cleanup that clears the layout and calls the end listener. Each flake removes
 * itself when its own animation ends.
 */
package com.welvelio.callshow.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * Lets images fall over the screen: a new one every generate timing for the whole timing, each
 * falling for the animate duration, curving and fading when enabled. The end listener runs when
 * the last one has landed.
 */
public class SnowFlakesLayout extends FrameLayout {

    public interface FlakesEndListener {
        void onFlakesEnd();
    }

    private final Random mRandom = new Random();
    private long mWholeAnimateTiming;
    private long mAnimateDuration;
    private long mGenerateSnowTiming;
    private int mImageResourceID;
    private boolean mEnableRandomCurving;
    private boolean mEnableAlphaFade;
    private FlakesEndListener mFlakesEndListener;

    public SnowFlakesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only removes child views. A runnable that startSnowing has already posted keeps spawning
     * flakes until its own deadline.
     */
    public void init() {
        removeAllViews();
    }

    public void setWholeAnimateTiming(long wholeAnimateTiming) {
        mWholeAnimateTiming = wholeAnimateTiming;
    }

    public void setAnimateDuration(long animateDuration) {
        mAnimateDuration = animateDuration;
    }

    public void setGenerateSnowTiming(long generateSnowTiming) {
        mGenerateSnowTiming = generateSnowTiming;
    }

    public void setImageResourceID(int imageResourceID) {
        mImageResourceID = imageResourceID;
    }

    public void setEnableRandomCurving(boolean enableRandomCurving) {
        mEnableRandomCurving = enableRandomCurving;
    }

    public void setEnableAlphaFade(boolean enableAlphaFade) {
        mEnableAlphaFade = enableAlphaFade;
    }

    public void setFlakesEndListener(FlakesEndListener flakesEndListener) {
        mFlakesEndListener = flakesEndListener;
    }

    /**
     * type: 0 entering the app, 1 leaving it.
     */
    public void startSnowing(int type) {
        // The deadline is fixed once, on the uptime clock. For example, a whole timing of 3000 ms
        // started at uptime 10000 keeps spawning while uptime is below 13000.
        final long end = SystemClock.uptimeMillis() + mWholeAnimateTiming;
        post(new Runnable() {
            @Override
            public void run() {
                // Each run either spawns a flake and reschedules itself, or, once past the
                // deadline, schedules the cleanup exactly once. A whole timing of 3000 with a
                // generate timing of 500 therefore gives about six flakes, the first at once. A
                // whole timing of 0 gives none and goes straight to the delayed cleanup.
                if (SystemClock.uptimeMillis() < end) {
                    addFlake();
                    postDelayed(this, mGenerateSnowTiming);
                } else {
                    // The extra animate duration lets the last flake, spawned just before the
                    // deadline, finish its fall. removeAllViews then also drops any flake still
                    // animating.
                    postDelayed(() -> {
                        removeAllViews();
                        // The listener is read when the cleanup fires, so it can be set or cleared
                        // after snowing starts.
                        if (mFlakesEndListener != null) {
                            mFlakesEndListener.onFlakesEnd();
                        }
                    }, mAnimateDuration);
                }
            }
        });
    }

    /**
     * Positions come from the layout's current size. While the layout is unmeasured (width and
     * height 0), every flake starts and ends at 0,0.
     */
    private void addFlake() {
        ImageView flake = new ImageView(getContext());
        flake.setImageResource(mImageResourceID);
        addView(flake, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Math.max keeps nextInt from receiving 0, which would throw. x lies in [0, width).
        float x = mRandom.nextInt(Math.max(1, getWidth()));
        Path path = new Path();
        path.moveTo(x, 0);
        if (mEnableRandomCurving) {
            // Both ends share x, and the control point sits at mid-height, shifted by up to half
            // the width either way, so the flake drifts sideways and comes back. For example,
            // width 1000, x 300 and nextFloat 0.9 put the control point at x 700.
            path.quadTo(x + (mRandom.nextFloat() - 0.5f) * getWidth(), getHeight() / 2f, x, getHeight());
        } else {
            path.lineTo(x, getHeight());
        }
        AnimatorSet animator = new AnimatorSet();
        // This ofFloat overload drives translationX and translationY together from the path. With
        // wrap_content and no gravity, the flake is laid out at the top-left, so path coordinates
        // equal layout coordinates.
        AnimatorSet.Builder fall = animator.play(ObjectAnimator.ofFloat(flake, View.TRANSLATION_X, View.TRANSLATION_Y, path));
        if (mEnableAlphaFade) {
            // with() starts the fade together with the fall, so both take the duration set on the
            // whole set.
            fall.with(ObjectAnimator.ofFloat(flake, View.ALPHA, 1f, 0f));
        }
        animator.setDuration(mAnimateDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing each flake as it lands keeps only the falling flakes as children.
                removeView(flake);
            }
        });
        animator.start();
    }
}
