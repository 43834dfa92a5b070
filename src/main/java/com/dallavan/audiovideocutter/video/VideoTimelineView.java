/*
 * Draws a trim bar and lets the user drag its two handles, stored as fractions of the width with
 * left never past right. The handle nearer the touch is chosen on ACTION_DOWN and stays chosen for
 * the rest of the gesture. Each down or move updates that handle, redraws, and reports the
 * handle's position in milliseconds using the length read in setVideoPath. reset returns both
 * handles to the full range and clears the length.
 */
package com.dallavan.audiovideocutter.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dallavan.audiovideocutter.util.MediaLoader;

/**
 * Trim bar: two handles mark the chosen range as fractions (0..1) of the video length; dragging a
 * handle reports the handle's position in milliseconds.
 */
public class VideoTimelineView extends View {

    private float leftProgress = 0f;
    private float rightProgress = 1f;
    /**
     * Milliseconds; while it is 0, every reported position is 0.
     */
    private long videoLength = 0;
    /**
     * Chosen on ACTION_DOWN and kept for the following moves, so a handle does not switch
     * mid-drag.
     */
    private boolean draggingLeft = true;
    private ProgressChangeListener listener;
    private final Paint barPaint = new Paint();
    private final Paint rangePaint = new Paint();
    private final Paint handlePaint = new Paint();

    public VideoTimelineView(Context context) {
        this(context, null);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.GRAY);
        rangePaint.setColor(0xFF4CAF50);
        handlePaint.setColor(Color.WHITE);
    }

    public void reset() {
        leftProgress = 0f;
        rightProgress = 1f;
        videoLength = 0;
        invalidate();
    }

    public void setVideoPath(String path) {
        // Handle positions are kept; only reset returns them to 0 and 1.
        videoLength = MediaLoader.getDuration(path);
        invalidate();
    }

    public void setOnProgressChangeListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public long getVideoLength() {
        return videoLength;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Touch x is turned into a fraction and clamped, so a drag past either edge gives 0 or 1;
        // with zero width it is 0.
        float p = getWidth() > 0 ? Math.max(0f, Math.min(1f, event.getX() / getWidth())) : 0f;
        if (action == MotionEvent.ACTION_DOWN) {
            // Example: handles at 0.2 and 0.8 and a touch at 0.3 give distances 0.1 and 0.5, so
            // the left handle is dragged.
            float toLeft = Math.abs(p - leftProgress);
            float toRight = Math.abs(p - rightProgress);
            // On a tie (handles together) the side of the touch decides.
            draggingLeft = toLeft < toRight || (toLeft == toRight && p <= leftProgress);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float value;
            if (draggingLeft) {
                // A handle stops at the other one, e.g. right at 0.5 and left dragged to 0.7
                // leaves left at 0.5.
                leftProgress = Math.min(p, rightProgress);
                value = leftProgress;
            } else {
                rightProgress = Math.max(p, leftProgress);
                value = rightProgress;
            }
            invalidate();
            if (listener != null) {
                // Example: 0.25 of a 60000 ms video reports 15000; seeking is always true, and
                // ACTION_UP reports nothing.
                listener.onProgressChanged(true, (long) (value * videoLength));
            }
        }
        // Returning true for every event keeps the move events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float left = leftProgress * w;
        float right = rightProgress * w;
        // Handles are h/6 wide and centered on their positions; the bar and range fill the middle
        // third of the height.
        float half = h / 12f;
        canvas.drawRect(0, h / 3f, w, h * 2f / 3f, barPaint);
        canvas.drawRect(left, h / 3f, right, h * 2f / 3f, rangePaint);
        canvas.drawRect(left - half, 0, left + half, h, handlePaint);
        canvas.drawRect(right - half, 0, right + half, h, handlePaint);
    }

    public interface ProgressChangeListener {
        void onProgressChanged(boolean seeking, long progress);
    }
}
