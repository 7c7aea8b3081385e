/*
 * Handles each gesture itself. ACTION_DOWN picks the row under the finger, and ACTION_MOVE turns
 * the gesture into a slide once it clearly goes sideways. ACTION_UP or ACTION_CANCEL pass the row
 * to settle, which animates it off or back and tells the listener only after the off animation
 * ends. Gestures that never become a slide reach the ListView unchanged, so scrolling and clicks
 * still work.
 */
package com.dralatro.yu.feekbackandcomment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped off sideways. A row dragged past a third of the width, or
 * flung, slides out and the RemoveListener is told its position and direction; a shorter drag
 * slides it back.
 */
public class SlideCutListView extends ListView {
    /**
     * In pixels per second, matching the 1000 ms units passed to computeCurrentVelocity.
     */
    private static final int SNAP_VELOCITY = 600;
    private static final int ANIM_DURATION = 200;

    public enum RemoveDirection {
        RIGHT, LEFT
    }

    public interface RemoveListener {
        void removeItem(RemoveDirection direction, int position);
    }

    private RemoveListener mRemoveListener;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mSlidePosition = INVALID_POSITION;
    private View mItemView;
    private float mDownX;
    private float mDownY;
    private boolean mIsSlide;

    public SlideCutListView(Context context) {
        this(context, null);
    }

    public SlideCutListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideCutListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRemoveListener(RemoveListener removeListener) {
        mRemoveListener = removeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsSlide = false;
                mSlidePosition = pointToPosition((int) mDownX, (int) mDownY);
                mItemView = mSlidePosition == INVALID_POSITION ? null
                        : getChildAt(mSlidePosition - getFirstVisiblePosition());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // E.g. with a slop of 16, dx 40 and dy 10 start a slide, while dx 40 and dy 50
                // leave the gesture to the list.
                if (!mIsSlide && mItemView != null && mRemoveListener != null
                        && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mIsSlide = true;
                    // The list stops its own press and scroll handling for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mIsSlide) {
                    mItemView.setTranslationX(dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsSlide) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocityX = mVelocityTracker.getXVelocity();
                    float offset = mItemView.getTranslationX();
                    // A cancelled gesture always slides back. E.g. at width 900 a 350 px drag is
                    // cut, a 200 px drag at 300 px/s slides back, and a 200 px drag at 800 px/s is
                    // cut.
                    boolean cut = ev.getAction() == MotionEvent.ACTION_UP
                            && (Math.abs(offset) > getWidth() / 3 || Math.abs(velocityX) > SNAP_VELOCITY);
                    // Direction follows the sign of the offset; only when the row sits exactly at
                    // 0 does the sign of the velocity decide.
                    settle(mItemView, mSlidePosition, cut, offset > 0 || (offset == 0 && velocityX > 0));
                    mIsSlide = false;
                    releaseTracker();
                    return true;
                }
                releaseTracker();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void settle(final View itemView, final int position, final boolean cut, final boolean toRight) {
        float target = cut ? (toRight ? getWidth() : -getWidth()) : 0;
        itemView.animate().translationX(target).setDuration(ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // View.animate() returns the same animator for this view each time, so the
                        // listener is cleared to keep it from firing on later animations of the
                        // row. The translation goes back to 0 because the row view is reused for
                        // other items.
                        itemView.animate().setListener(null);
                        itemView.setTranslationX(0);
                        if (cut && mRemoveListener != null) {
                            // Header rows are subtracted so the position indexes the list data;
                            // e.g. with one header, position 3 is reported as 2.
                            mRemoveListener.removeItem(toRight ? RemoveDirection.RIGHT : RemoveDirection.LEFT,
                                    position - getHeaderViewsCount());
                        }
                    }
                }).start();
    }

    /**
     * Recycles the tracker after each gesture; onTouchEvent obtains a fresh one on the next event.
     */
    private void releaseTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
