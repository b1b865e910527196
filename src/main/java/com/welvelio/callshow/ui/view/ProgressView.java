/*
 * Draws the whole track in one color, then the done part from the left edge in another, with the
 * done width scaled by currentCount over maxCount. Each setter triggers a redraw.
 */
package com.welvelio.callshow.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.welvelio.callshow.R;

/**
 * A horizontal bar filled to currentCount / maxCount.
 */
public class ProgressView extends View {
    private final Paint mTrackPaint = new Paint();
    private final Paint mDonePaint = new Paint();
    private float mMaxCount = 100;
    private float mCurrentCount;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(ContextCompat.getColor(context, R.color.textSecondary));
        mDonePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setMaxCount(float maxCount) {
        mMaxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(float currentCount) {
        // Values above the maximum are capped to it. For example, with width 200 and max 100, a
        // count of 30 fills 60 pixels and a count of 150 fills all 200.
        mCurrentCount = Math.min(currentCount, mMaxCount);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mTrackPaint);
        canvas.drawRect(0, 0, getWidth() * mCurrentCount / mMaxCount, getHeight(), mDonePaint);
    }
}
