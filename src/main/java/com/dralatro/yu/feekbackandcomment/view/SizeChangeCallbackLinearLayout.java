package com.dralatro.yu.feekbackandcomment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A root layout that tells when the soft keyboard opens or closes: with adjustResize the window
 * shrinks by the keyboard's height and grows back when it goes.
 */
public class SizeChangeCallbackLinearLayout extends LinearLayout {

    /** Height changes smaller than this are taken for bars, not the keyboard. */
    static final int KEYBOARD_MIN_HEIGHT = 100;

    private OnLayoutCallBack onLayoutCallBack;

    public SizeChangeCallbackLinearLayout(Context context) {
        super(context);
    }

    public SizeChangeCallbackLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutCallBack(OnLayoutCallBack onLayoutCallBack) {
        this.onLayoutCallBack = onLayoutCallBack;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onLayoutCallBack == null || oldh == 0 || w != oldw) {
            return;
        }
        if (oldh - h > KEYBOARD_MIN_HEIGHT) {
            onLayoutCallBack.keyBoardOpen();
        } else if (h - oldh > KEYBOARD_MIN_HEIGHT) {
            onLayoutCallBack.keyBoardClose();
        }
    }

    public interface OnLayoutCallBack {
        void keyBoardOpen();

        void keyBoardClose();
    }
}
