/*
 * Image view whose height is derived from its measured width at a fixed 720:376 ratio, whatever
 * height the parent offers.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewForTeacherDetailTop extends ImageView {
    public SquareImageViewForTeacherDetailTop(Context context) {
        super(context);
    }

    public SquareImageViewForTeacherDetailTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageViewForTeacherDetailTop(Context context, AttributeSet attrs,
                                              int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpecForTeacherImg) {
        // Height follows the measured width at a fixed 720:376 ratio
        super.onMeasure(widthMeasureSpec, heightMeasureSpecForTeacherImg);
        // Multiplying before the integer division keeps precision. A width of 1080 gives
        // 1080*376/720 = 564, and a width of 1000 gives 522 after truncation.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 376 / 720);
    }
}
