/*
 * Positions a fixed-size pen image so that its lower-left corner sits on a touch point, and keeps
 * it inside the drawing area once that area's size is known. setParams computes the bounds, and
 * both placement paths share them. setLocation and autoMouse place the view at once with setFrame.
 * moveLocation places it through RelativeLayout margins and then leaves a final size check to the
 * next onLayout through sizeCheckPending. The view is visible only while its laid-out size equals
 * the pen size, and onMeasure always reports that size.
 */
package com.dralatro.tutor2.whiteboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dralatro.cloudTutor.libTutor.R;
import com.dralatro.eden.writePlate.feeds.WritePoint;

public class DrawPenView extends ImageView {

    /**
     * A drawing-area size of 0 means the size is unknown, and setParams then skips all clamping.
     */
    int drawWidth = 0;
    int drawHeight = 0;
    int penWidth;
    int penHeight;
    /**
     * Set by moveLocation. It is cleared by the next onLayout or by any call that hides the view,
     * so a hide made in between is not undone.
     */
    private boolean sizeCheckPending = false;

    /**
     * Bounds written by setParams and read right after by setLocation or moveLocation.
     */
    int bottom;
    int right;
    int top;
    int left;

    public DrawPenView(Context context) {
        super(context);
        penWidth = getResources().getDimensionPixelSize(R.dimen.draw_pen_size);
        penHeight = getResources().getDimensionPixelSize(R.dimen.draw_pen_size);
    }

    public DrawPenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        penWidth = getResources().getDimensionPixelSize(R.dimen.draw_pen_size);
        penHeight = getResources().getDimensionPixelSize(R.dimen.draw_pen_size);
    }

    public DrawPenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        penWidth = getResources().getDimensionPixelSize(R.dimen.draw_pen_size);
        penHeight = getResources().getDimensionPixelSize(R.dimen.draw_pen_size);
    }

    /**
     * setFrame applies the frame immediately, so getWidth and getHeight already reflect it in the
     * check below.
     */
    public void setLocation(WritePoint ptDown) {
        setParams(ptDown);
        setFrame(left, top, right, bottom);
        if(getWidth() == penWidth && getHeight() == penHeight) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With a pen size of 40 and a point at (290, 20) in a 300-wide area, the raw box is left 290,
     * top -20, right 330, bottom 20. The top clamp makes top 0 and bottom 40, and the right clamp
     * makes right 300 and left 260. Each clamp shifts the box and keeps its size.
     */
    private void setParams(WritePoint ptDown) {
        int x = (int) ptDown.x;
        int y = (int) ptDown.y;
        left = x;
        top = y - penHeight;
        right = x + penWidth;
        bottom = y;

        if(drawWidth == 0 || drawHeight == 0) {
            return;
        }

        // keep the pen image inside the drawing area
        if(left < 0) {
            left = 0;
            right = left + penWidth;
        }
        if(right > drawWidth) {
            right = drawWidth;
            left = right - penWidth;
        }
        if(top < 0) {
            top = 0;
            bottom = top + penHeight;
        }
        if(bottom > drawHeight) {
            bottom = drawHeight;
            top = bottom - penHeight;
        }
    }

    public void moveLocation(WritePoint ptDown, int drawWidth_, int drawHeight_) {
        drawWidth = drawWidth_;
        drawHeight = drawHeight_;
        setParams(ptDown);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.rightMargin = right;
        layoutParams.topMargin = top;
        layoutParams.bottomMargin = bottom;
        layoutParams.width = penWidth;
        layoutParams.height = penHeight;
        setLayoutParams(layoutParams);

        // getWidth and getHeight report the last completed layout, not the parameters just set.
        // The next layout checks again with the new size.
        if(getWidth() == penWidth && getHeight() == penHeight) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
        sizeCheckPending = true;
    }

    @Override
    public void setVisibility(int visibility) {
        // A hide asked for after moveLocation wins over the check that the next layout makes.
        if (visibility != View.VISIBLE) {
            sizeCheckPending = false;
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides whatever the measure specs asked for, so layout sees exactly penWidth by
        // penHeight.
        setMeasuredDimension(penWidth, penHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (sizeCheckPending) {
            sizeCheckPending = false;
            // Repeats the check from moveLocation, now that the new layout params have been
            // applied.
            setVisibility(getWidth() == penWidth && getHeight() == penHeight ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Stores the drawing size so setLocation can clamp against it. Always returns true.
     */
    public boolean autoMouse(WritePoint ptDown, int drawWidth_, int drawHeight_) {
        drawWidth = drawWidth_;
        drawHeight = drawHeight_;
        setLocation(ptDown);
        return true;
    }
}
