/*
 * Draws a translucent rectangle over the image, the background or the whole view, and its top edge
 * moves down as progress rises, so the cover shrinks from the top. The setters only store
 * progress, color, mode and the show flag and request a redraw, and onDraw reads them all. Nothing
 * is drawn while the show flag is false.
 */
package com.dralatro.tutor2.whiteboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShadowCoverView extends ImageView {

    Paint paint;
    /**
     * Progress from 0 to 100, which sets how far down the cover's top edge starts.
     */
    int prg = 0;
    int mode = 0;
    boolean enableShowCover = false;

    public ShadowCoverView(Context context) {
        super(context);
        init();
    }

    public ShadowCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShadowCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        paint = new Paint();
        setScaleType(ScaleType.MATRIX);
        // Alpha 204 of 255 gives a mostly opaque gray by default.
        setCoverColor(Color.argb(204, 105, 105, 105));
    }

    public void setProgress(int p) {
        // Values outside 0 to 100 are dropped without any change. postInvalidate lets this be
        // called off the UI thread.
        if(p >= 0 && p <= 100) {
            if(prg != p) {
                prg = p;
                postInvalidate();
            }
        }
    }

    public void setCoverColor(int color) {
        this.paint.setColor(color);
    }

    public boolean isEnableShowCover() {
        return enableShowCover;
    }

    /**
     * 是否显示蒙板
     *
     * @param enableShowCover true 显示
     */
    public void setEnableShowCover(boolean enableShowCover) {
        if (this.enableShowCover != enableShowCover) {
            this.enableShowCover = enableShowCover;
            invalidate();
        }
    }

    /**
     * 变换遮罩方式
     *
     * @param mode 0 按图片; 1 按背景
     *
     * @return returns TRUE if the mode is valid and has been set.
     */
    public boolean setShadowMode(int mode) {
        boolean flag = true;
        if (mode == 0 || mode == 1) {
            this.mode = mode;
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode() || !isEnableShowCover())
            return;

        // Saving and restoring to the recorded count leaves the canvas state as it was for any
        // later drawing.
        final int count = canvas.getSaveCount();
        canvas.save();

        Rect bounds = null;
        if (mode == 0) {
            if (getDrawable() != null)
                bounds = getDrawable().copyBounds();
        } else if (mode == 1) {
            if (getBackground() != null)
                bounds = getBackground().copyBounds();
        }

        if (bounds == null || bounds.isEmpty()) {
            bounds = new Rect(0, 0, getWidth(), getHeight());            // 若无图片, 则遮罩全部图像
        }
        // With the whole-view fallback of height 200 and progress 25, the top becomes 50, so rows
        // 50 to 200 are covered. At 100 the rectangle is empty.
        bounds.top = (int) (prg / 100.0f * bounds.height());
        canvas.drawRect(bounds, paint);

        canvas.restoreToCount(count);
    }

}
