/*
 * Runs a counter only while the view is attached and visible, passing each value to onCircle on
 * the UI thread. Attach, detach and both visibility callbacks funnel into updateRunning. It starts
 * or stops the one self-reposting Runnable, so at most one step is ever queued.
 */
package com.dralatro.lee.tracesplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示时循环计数的View：每隔一段时间以0..count-1依次回调onCircle，用于转圈的等待动画
 */
public abstract class AbstractLoopView extends View {
    /** 每一步的间隔(ms) */
    private static final int STEP_TIME = 80;
    private int count = 1;
    private int index;
    private boolean running;
    private boolean attached;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            onCircle(index);
            // Modulo wraps the index: with count 12 the values run 0..11 and back to 0. setCount
            // keeps count at least 1, so this never divides by zero.
            index = (index + 1) % count;
            postDelayed(this, STEP_TIME);
        }
    };

    public AbstractLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        // Non-positive counts become 1, and the index restarts at 0 so that it stays below the new
        // count.
        this.count = count > 0 ? count : 1;
        index = 0;
    }

    public abstract void onCircle(int i);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateRunning();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateRunning();
    }

    /**
     * 只在显示在窗口中时循环
     */
    private void updateRunning() {
        // getWindowVisibility covers the whole window being hidden, while getVisibility reads only
        // this view's own flag.
        boolean run = attached && getWindowVisibility() == VISIBLE && getVisibility() == VISIBLE;
        // The loop is acted on only when the state changes, so repeated callbacks cannot post a
        // second copy. removeCallbacks drops any pending step before the new state takes effect.
        if (run != running) {
            running = run;
            removeCallbacks(loop);
            if (run) {
                post(loop);
            }
        }
    }
}
