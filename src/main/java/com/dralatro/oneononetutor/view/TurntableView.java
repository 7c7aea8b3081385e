/*
 * Spinning prize wheel drawn as a rotated image. startAnimation speeds the wheel up through two
 * turns, then switches the same animator to an endless steady spin and runs the caller's runnable.
 * pauseAnimation cancels that spin and eases the wheel to a random angle inside the slice of the
 * requested prize, at least two turns further on, then runs its own runnable. mStatus tracks the
 * phase and gates the end callbacks, and mInitialRotation carries the resting angle from one spin
 * to the next.
 */
package com.dralatro.oneononetutor.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dralatro.oneononetutor.helper.SimpleAnimationListener;

import java.util.Random;

public class TurntableView extends ImageView {

    private ObjectAnimator mRotationAnimator;

    private float mInitialRotation;

    public final int STATUS_NONE = 1;
    public final int STATUS_ACCELERATE = 2;
    public final int STATUS_LINEAR = 3;
    public final int STATUS_DECELERATE = 4;

    private int mStatus = STATUS_NONE;
    private Random mRandom;

    /**
     * The wheel is split into one equal slice per enum value, in declaration order. With eight
     * prizes each slice is 45 degrees, and slice 0 is NONE.
     */
    private final Prize[] prizes = Prize.values();
    private int mPrizeCount = prizes.length;
    private float mPerPrizeDegree = 360.0f / mPrizeCount;

    private boolean mIsDetachedFromWindow = false;

    public enum Prize {
        NONE, HUNDRED_COIN, FIFTY_COIN, TWENTY_COIN, TEN_COIN, FIVE_COIN, THREE_COIN, ONE_COIN;
    }

    public static Prize getPrize(int coin) {
        // Maps a coin amount to its prize. Any amount other than 0, 1, 3, 5, 10, 20, 50 or 100
        // gives null.
        return coin == 0 ? Prize.NONE : coin == 1 ? Prize.ONE_COIN : coin == 3 ? Prize.THREE_COIN : coin == 5 ?
                Prize.FIVE_COIN : coin == 10 ? Prize.TEN_COIN : coin == 20 ? Prize.TWENTY_COIN : coin == 50 ? Prize
                .FIFTY_COIN : coin == 100 ? Prize.HUNDRED_COIN : null;
    }

    public TurntableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TurntableView(Context context) {
        this(context, null, 0);
    }

    public TurntableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 开始转动，直到取消
     */
    public void startAnimation(final Runnable runnable) {
        // A call while the animator is still running is ignored, so repeated calls do not restart
        // the wheel.
        if (mRotationAnimator == null || !mRotationAnimator.isRunning()) {
            // Two full turns, starting from the resting angle left by the previous stop.
            mRotationAnimator = ObjectAnimator.ofFloat(this, "rotation", mInitialRotation, mInitialRotation + 720);
            mRotationAnimator.setInterpolator(new AccelerateInterpolator());
            mRotationAnimator.setDuration(2000);
            mRotationAnimator.addListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // onAnimationEnd also fires on cancel(), and for the steady spin, which reuses this
                    // animator: only the end of the speed-up starts the steady spin and the runnable,
                    // and not after the view is detached.
                    if (!mIsDetachedFromWindow && mStatus == STATUS_ACCELERATE) {
                        mRotationAnimator.setFloatValues(getRotation(), getRotation() + 360);
                        mRotationAnimator.setInterpolator(new LinearInterpolator());
                        mRotationAnimator.setDuration(500);
                        mRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        mStatus = STATUS_LINEAR;
                        mRotationAnimator.start();
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }
            });
            mStatus = STATUS_ACCELERATE;
            mRotationAnimator.start();
        }
    }

    /**
     * 指定获得金额时停下
     *
     * @param prize 奖品金币数
     */
    public void pauseAnimation(Prize prize, final Runnable runnable) {
        // Set before cancel() because cancel fires the start listener's onAnimationEnd, which must
        // see this status so it does not restart the steady spin.
        mStatus = STATUS_DECELERATE;
        mRotationAnimator.cancel();
        // The same angle on screen, below 360°, so the absolute target below always lies ahead of it.
        mInitialRotation = getRotation() % 360;
        // This is the nearest slice to the current angle, rounded. At 80°, 80/45 + 0.5 = 2.28,
        // which becomes 2, and 2 % 8 gives 2.
        int currentPrizeIndex = ((int) (mInitialRotation / mPerPrizeDegree + 0.5) % mPrizeCount);
        // Steps forward one slice at a time until it reaches the requested prize, going at most
        // once round the wheel. If the prize is never matched, for example null, eight steps bring
        // the index back to where it started.
        for (Prize p : prizes) {
            if (prize == prizes[currentPrizeIndex]) {
                break;
            }
            currentPrizeIndex = (currentPrizeIndex + 1) % mPrizeCount;
        }
        if (mRandom == null) {
            mRandom = new Random();
        }
        // An offset between 10% and 90% of a slice, which is 4.5 to 40.5 degrees at 45 degrees per
        // slice, so the wheel never stops on a slice edge.
        float randomAdjustDegree = (mRandom.nextFloat() * 0.8f + 0.1f) * mPerPrizeDegree;
        // For example, target slice 2 with an offset of 22.5 gives 2*45 + 22.5 + 720 = 832.5
        // degrees as the end angle.
        mRotationAnimator = ObjectAnimator.ofFloat(this, "rotation", mInitialRotation, currentPrizeIndex * mPerPrizeDegree
                + randomAdjustDegree + 720);//多旋转两圈
        mRotationAnimator.setDuration(2000);
        mRotationAnimator.setInterpolator(new DecelerateInterpolator());
        mRotationAnimator.addListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Kept unreduced. The next pause reduces it modulo 360, and the next start spins
                // on from it.
                mInitialRotation = getRotation();
                mStatus = STATUS_NONE;
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        mStatus = STATUS_DECELERATE;
        mRotationAnimator.start();
    }

    /**
     * 结束动画
     */
    public void cancelTurntable() {
        // Does nothing before any animation has been created.
        if (mRotationAnimator != null) {
            mRotationAnimator.cancel();
        }
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is set before cancel(), which fires the end callbacks, so the start listener
        // sees the view as detached.
        mIsDetachedFromWindow = true;
        if (mRotationAnimator != null) {
            mRotationAnimator.cancel();
        }
    }

}
