/*
 * Draws a focus square over a camera preview and keeps a small state machine. A tap or defaultDraw
 * places the square in white (FOCUSING), and focusSuccessed or focusFailed then turns it green or
 * red and schedules hideRunnable to clear it one second later. The host sets cameraIsNull to turn
 * off both touch handling and drawing, and supplies StartCameraFocus to start the real focus after
 * each tap. The state, the position and the pending hide are shared by the touch path, the result
 * path and onDraw.
 */
package com.dralatro.libcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 相机预览上的聚焦框：点击处画框并请求聚焦，聚焦成功为绿色，失败为红色
 */
public class CameraFocusView extends View {

    /** 不画框 */
    public static final int STATE_NONE = 0;
    public static final int STATE_FOCUSING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAIL = 3;
    /** 聚焦结果显示的时间(ms) */
    private static final int RESULT_SHOW_TIME = 1000;

    /**
     * Called after the tap has already moved the square, so the host starts focusing while the
     * white square shows.
     */
    public interface StartCameraFocus {
        void onFocus();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The square is twice this, 72dp wide; at density 2 halfSize is 72px and the side is 144px.
     */
    private final float halfSize;
    private int mState = STATE_NONE;
    private boolean cameraIsNull;
    /**
     * Negative means no point has been chosen yet, and onDraw draws nothing until showFocus sets
     * one.
     */
    private float focusX = -1, focusY = -1;
    private StartCameraFocus startCameraFocus;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setmState(STATE_NONE);
            invalidate();
        }
    };

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        halfSize = 36 * getResources().getDisplayMetrics().density;
    }

    /**
     * Changes the state only, with no redraw and no change to the hide timer; hideRunnable
     * invalidates after calling it.
     */
    public void setmState(int state) {
        mState = state;
    }

    public void setCameraIsNull(boolean cameraIsNull) {
        this.cameraIsNull = cameraIsNull;
    }

    public void setStartCameraFocus(StartCameraFocus startCameraFocus) {
        this.startCameraFocus = startCameraFocus;
    }

    /**
     * 在中间画聚焦框
     */
    public void defaultDraw() {
        showFocus(getWidth() / 2f, getHeight() / 2f);
    }

    public void focusSuccessed() {
        showResult(STATE_SUCCESS);
    }

    public void focusFailed() {
        showResult(STATE_FAIL);
    }

    private void showFocus(float x, float y) {
        // Cancels a hide still pending from the last result, so that timer cannot clear this new
        // square.
        removeCallbacks(hideRunnable);
        focusX = x;
        focusY = y;
        mState = STATE_FOCUSING;
        invalidate();
    }

    private void showResult(int state) {
        // A result that comes when nothing is showing, for example after the square was hidden, is
        // dropped instead of reviving the square.
        if (mState == STATE_NONE) {
            return;
        }
        mState = state;
        invalidate();
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, RESULT_SHOW_TIME);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cameraIsNull) {
            return false;
        }
        // Only the finger-up places the square; returning true for the other actions keeps the
        // gesture coming to this view until that UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showFocus(event.getX(), event.getY());
            if (startCameraFocus != null) {
                startCameraFocus.onFocus();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cameraIsNull || mState == STATE_NONE || focusX < 0) {
            return;
        }
        paint.setColor(mState == STATE_SUCCESS ? Color.GREEN : mState == STATE_FAIL ? Color.RED : Color.WHITE);
        canvas.drawRect(focusX - halfSize, focusY - halfSize, focusX + halfSize, focusY + halfSize, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending hide so hideRunnable does not run on a detached view.
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
