/*
 * Abstract picker whose subclass supplies the item count and draws each item at a given center.
 * The base fits five rows into the view's height around the selected row, moves them with the
 * finger while dragging, and on release moves the selection by the rounded number of rows dragged.
 * A release within the touch slop counts as a tap on the row under the finger. The result is
 * clamped to the items and reported only when it changes.
 */
package com.welvelio.callshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A vertical picker: the selected item in the middle, its neighbours above and below. A drag
 * moves the selection by the rows dragged, a tap selects the row tapped; OnSelectedListener hears
 * each new selection.
 */
public abstract class ScrollPickerView extends View {
    /**
     * Each row is height / 5, for example 100 pixels in a 500-pixel view.
     */
    private static final int VISIBLE_ITEMS = 5;

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }

    private OnSelectedListener mOnSelectedListener;
    private int mSelectedPosition;
    private float mDownY;
    private float mOffset;

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract int getCount();

    protected abstract void drawItem(Canvas canvas, int position, float centerY, boolean selected);

    public void setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    /**
     * Without a listener call; new data starts with its middle item selected.
     */
    protected void resetSelection() {
        // Count 7 selects 3, count 6 selects 3, and count 0 selects 0.
        mSelectedPosition = getCount() / 2;
        invalidate();
    }

    private float getItemHeight() {
        return (float) getHeight() / VISIBLE_ITEMS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // This offset is added to every row's center in onDraw, so the items follow the
                // finger.
                mOffset = event.getY() - mDownY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                float itemHeight = getItemHeight();
                // Tap example: selection 4, height 500, release at 380 gives (380 - 250) / 100 =
                // 1.3, which rounds to 1, so the target is 5. Drag example: moving up from 300 to
                // 120 gives -180 / 100, which rounds to -2, so the target is 6 and lower rows come
                // to the middle.
                int target = Math.abs(event.getY() - mDownY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        ? mSelectedPosition + Math.round((event.getY() - getHeight() / 2f) / itemHeight)
                        : mSelectedPosition - Math.round((event.getY() - mDownY) / itemHeight);
                mOffset = 0;
                // Clamped to 0 through count - 1; with no items the result is 0.
                select(Math.max(0, Math.min(getCount() - 1, target)));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void select(int position) {
        boolean changed = position != mSelectedPosition;
        mSelectedPosition = position;
        invalidate();
        if (changed && mOnSelectedListener != null) {
            mOnSelectedListener.onSelected(this, position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        for (int i = 0; i < getCount(); i++) {
            float centerY = getHeight() / 2f + (i - mSelectedPosition) * itemHeight + mOffset;
            // Only rows whose center lies within one row height outside the view are drawn.
            if (centerY > -itemHeight && centerY < getHeight() + itemHeight) {
                drawItem(canvas, i, centerY, i == mSelectedPosition);
            }
        }
    }
}
