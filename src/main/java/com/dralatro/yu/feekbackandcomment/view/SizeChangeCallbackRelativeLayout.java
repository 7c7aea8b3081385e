/*
 * Reports the soft keyboard opening or closing from height changes of this layout, with the same
 * threshold and rules as the LinearLayout version.
 */
package com.dralatro.yu.feekbackandcomment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * SizeChangeCallbackLinearLayout as a RelativeLayout: tells when the soft keyboard opens or
 * closes.
 */
public class SizeChangeCallbackRelativeLayout extends RelativeLayout {

    private OnLayoutCallBack onLayoutCallBack;

    public SizeChangeCallbackRelativeLayout(Context context) {
        super(context);
    }

    public SizeChangeCallbackRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutCallBack(OnLayoutCallBack onLayoutCallBack) {
        this.onLayoutCallBack = onLayoutCallBack;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An oldh of 0 is the first layout, and a width change means a rotation or resize rather
        // than the keyboard, so neither is reported.
        if (onLayoutCallBack == null || oldh == 0 || w != oldw) {
            return;
        }
        // E.g. a height going from 1800 to 1100 drops by 700, above the 100 threshold, so the
        // keyboard counts as open; a 50 px change reports nothing.
        if (oldh - h > SizeChangeCallbackLinearLayout.KEYBOARD_MIN_HEIGHT) {
            onLayoutCallBack.keyBoardOpen();
        } else if (h - oldh > SizeChangeCallbackLinearLayout.KEYBOARD_MIN_HEIGHT) {
            onLayoutCallBack.keyBoardClose();
        }
    }

    public interface OnLayoutCallBack {
        void keyBoardOpen();

        void keyBoardClose();
    }
}
