/*
 * An ImageView that fades in or out when its visibility changes instead of switching at once. A
 * VISIBLE request starts an alpha-in animation, and only its end calls setVisibility with VISIBLE,
 * which then takes the direct branch. Any other value starts an alpha-out animation whose end
 * calls back with GONE, so an INVISIBLE request also ends as GONE. Both animations are loaded from
 * resources on first use and keep their final alpha with fillAfter.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jit.video.R;

public class ShareTopBannerView extends ImageView {

    /**
     * Each animation is loaded once and reused, and each animated call replaces the listener on
     * the same Animation object.
     */
    Animation mInAnimation;
    Animation mOutAnimation;
    boolean isInAnimationOver = false;
    /**
     * It is reset to false only in onAnimationStart, which runs only on the animated path. Once a
     * fade-out has ended it stays true, so later hides apply at once.
     */
    boolean isOutAnimationOver = false;

    public ShareTopBannerView(Context context) {
        super(context);
    }

    public ShareTopBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareTopBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            // isInAnimationOver is only ever set to true, so after the first fade-in every later
            // VISIBLE is applied at once without animation. The finished fade-out is cleared
            // first, since its fillAfter would keep the view at alpha 0.
            if (isInAnimationOver) {
                clearAnimation();
                super.setVisibility(visibility);
            } else {
                if (mInAnimation == null) {
                    mInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_in);
                }

                // Visibility is not changed here, and the view becomes VISIBLE only through the
                // call in onAnimationEnd.
                startAnimation(mInAnimation);
                mInAnimation.setFillAfter(true);
                mInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isInAnimationOver = true;
                        // The flag is set before this call, so the call takes the direct branch
                        // instead of starting the fade-in again.
                        ShareTopBannerView.this.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

        } else {
            if (isOutAnimationOver) {
                super.setVisibility(visibility);
            } else {
                if (mOutAnimation == null) {
                    mOutAnimation = AnimationUtils.loadAnimation(getContext(),
                            R.anim.anim_alpha_out);
                }

                // The requested value is not kept, and the view keeps its visibility until the
                // fade-out ends.
                startAnimation(mOutAnimation);
                mOutAnimation.setFillAfter(true);
                mOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isOutAnimationOver = false;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isOutAnimationOver = true;
                        // The flag is set first, so this GONE goes through the direct branch and
                        // does not restart the fade-out.
                        ShareTopBannerView.this.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }
}
