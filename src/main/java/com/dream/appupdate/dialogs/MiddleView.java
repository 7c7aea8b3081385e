package com.dream.appupdate.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root of the update dialogs' layouts. It tells its OnLayoutCallBack its width whenever that
 * changes, so the dialog can size its content to a share of the screen.
 */
public class MiddleView extends FrameLayout {

    private OnLayoutCallBack onLayoutCallBack;

    public MiddleView(Context context) {
        super(context);
    }

    public MiddleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiddleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLayoutCallBack(OnLayoutCallBack onLayoutCallBack) {
        this.onLayoutCallBack = onLayoutCallBack;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && onLayoutCallBack != null) {
            onLayoutCallBack.callBack(w);
        }
    }

    public interface OnLayoutCallBack {
        void callBack(int width);
    }
}
