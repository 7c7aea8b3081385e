/*
 * Places a pen-sized image so that its bottom-left corner sits on a whiteboard write point, and
 * shows it only when its laid-out size matches the pen size. setLocation and autoMouse set the
 * frame directly. moveLocation goes through RelativeLayout margins and repeats its visibility
 * check on the next onLayout. The draw-area size passed to moveLocation or autoMouse is kept in
 * fields and used by every later placement to clamp the box inside it. Until a non-zero size
 * arrives, no clamping happens.
 */
package com.dralatro.tutor.whiteboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dralatro.eden.writePlate.feeds.WritePoint;
import com.dralatro.libcommon.R;

public class DrawPenView extends ImageView {

    /**
     * Box computed by setParams from the last write point and read by setLocation and
     * moveLocation.
     */
    int left, top, right, bottom;
    /**
     * Draw-area size; while either value is zero, setParams skips clamping.
     */
    int drawWidth = 0, drawHeight = 0;
    /**
     * The pen box is square and sized from a dimension resource; onMeasure forces this size.
     */
    int penWidth = getResources().getDimensionPixelSize(R.dimen.draw_pen_size)
                    , penHeight = penWidth;
    /**
     * Set by moveLocation so the next onLayout checks the size again once the new layout params
     * apply; any hide clears it.
     */
    private boolean sizeCheckPending = false;

    public DrawPenView(Context context) {
        super(context);
    }

    public DrawPenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawPenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * setFrame applies the size at once, so the visibility check below reads the new width and
     * height.
     */
    public void setLocation(WritePoint wp) {

        setParams(wp);
        setFrame(left, top, right, bottom);
        if (getWidth() == penWidth && getHeight() == penHeight) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Puts the point at the box's bottom-left corner, then clamps each edge while keeping the pen
     * size. With pen 40, area 300x200 and point (290, 20): right is 330, above 300, so right
     * becomes 300 and left 260; top is -20, so top becomes 0 and bottom 40. If the area is smaller
     * than the pen, the later right/bottom clamp wins and left or top goes negative.
     */
    private void setParams(WritePoint wp) {

        left = (int) wp.x;
        top = (int) wp.y - penHeight;
        right = (int) wp.x + penWidth;
        bottom = (int) wp.y;

        if (drawWidth != 0 && drawHeight != 0) {
            if (left < 0) {
                left  = 0;
                right = left + penWidth;
            }
            if (right > drawWidth) {
                right = drawWidth;
                left  = right - penWidth;
            }
            if (top < 0) {
                top    = 0;
                bottom = top + penHeight;
            }
            if (bottom > drawHeight) {
                bottom = drawHeight;
                top = bottom - penHeight;
            }
        }

    }

    /**
     * Until layout runs, getWidth and getHeight may still hold the old size, so the check here is
     * provisional and onLayout repeats it.
     */
    public void moveLocation(WritePoint wp, int drawW, int drawH) {

        drawWidth = drawW;
        drawHeight = drawH;
        setParams(wp);

        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.leftMargin = left;
        params.rightMargin = right;
        params.topMargin = top;
        params.bottomMargin = bottom;
        params.width = penWidth;
        params.height = penHeight;
        setLayoutParams(params);
        if (getWidth() == penWidth && getHeight() == penHeight) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }
        // Must come after the setVisibility calls above, because a hide clears this flag.
        sizeCheckPending = true;
    }

    @Override
    public void setVisibility(int visibility) {
        // A hide asked for after moveLocation wins over the check that the next layout makes.
        if (visibility != VISIBLE) {
            sizeCheckPending = false;
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Ignores the measure specs and always reports the pen size.
        setMeasuredDimension(penWidth , penHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once per moveLocation; the flag is cleared before setVisibility so it stays off
        // even when the result is VISIBLE.
        if (sizeCheckPending) {
            sizeCheckPending = false;
            setVisibility(getWidth() == penWidth && getHeight() == penHeight ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Returns true in every case.
     */
    public boolean autoMouse(WritePoint wp, int drawW, int drawH) {
        drawWidth = drawW;
        drawHeight = drawH;
        setLocation(wp);
        return true;
    }

}
