/*
 * Image view that can paint a translucent cover over its drawable or background, with the cover's
 * top edge pushed down by a progress value from 0 to 100. The cover is drawn only when enabled and
 * not in the layout editor. setShadowMode picks whether the drawable's bounds (0) or the
 * background's bounds (1) frame the cover. When those bounds are missing or empty, the whole view
 * is used instead. Changes to progress and the enable flag trigger a redraw; changes to color and
 * mode do not.
 */
package com.dralatro.tutor.whiteboard.view;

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
     * Progress percent, kept within 0 to 100 by setProgress.
     */
    int prg = 0;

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
        // The default cover is grey at alpha 204 of 255.
        setCoverColor(Color.argb(204, 105, 105, 105));
    }

    /**
     * Out-of-range or unchanged values are dropped with no redraw; postInvalidate allows calls
     * from threads other than the UI thread.
     */
    public void setProgress(int progress) {
        if (progress >= 0
                && progress <= 100
                && prg != progress) {
            prg = progress;
            postInvalidate();
        }
    }


    public void setCoverColor(int color) {
        paint.setColor(color);
    }

    boolean enableShowCover = false;

    public boolean isEnableShowCover() {
        return enableShowCover;
    }

    public void setEnableShowCover(boolean enableShowCover) {
        if (this.enableShowCover != enableShowCover) {
            this.enableShowCover = enableShowCover;
            invalidate();
        }
    }

    /**
     * Read only in onDraw; setShadowMode accepts only 0 and 1 and leaves the mode unchanged
     * otherwise.
     */
    int mode = 0;

    /**
     * 0为前景，1为背景
     *
     * @param md mode
     * @return success
     */
    public boolean setShadowMode(int md) {

        boolean success = true;
        if (md == 0 || md == 1) {
            mode = md;
        } else {
            success = false;
        }
        return success;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInEditMode() && isEnableShowCover()) {
            // The count is recorded so that restoreToCount undoes the save below.
            int sc = canvas.getSaveCount();
            canvas.save();
            android.graphics.Rect rect = null;
            if (mode == 0) {
                if (getDrawable() != null)
                    rect = getDrawable().copyBounds();
            } else if (mode == 1) {
                if (getBackground() != null)
                    rect = getBackground().copyBounds();
            }

            if (rect == null || rect.isEmpty())
                rect = new Rect(0, 0, getWidth(), getHeight());
            // Only the top moves. For the fallback rect of a 200 px tall view, progress 25 sets
            // top to 50, so the cover spans from 50 down; at 100 the rect is empty and nothing
            // shows.
            rect.top = (int) (prg / 100.0f * rect.height());

            canvas.drawRect(rect, paint);
            canvas.restoreToCount(sc);
        }
    }
}
