/*
 * Image view whose height is derived from its measured width, using the original width and height
 * of the teacher image stored as integer resources.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dralatro.justalkstudent.R;

public class SquareImageViewForTeacherImg extends ImageView {
    public SquareImageViewForTeacherImg(Context context) {
        super(context);
    }

    public SquareImageViewForTeacherImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageViewForTeacherImg(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpecForTeacherImg) {
        // Height follows the measured width at the teacher image's original ratio
        super.onMeasure(widthMeasureSpec, heightMeasureSpecForTeacherImg);
        // Both resources are read on every measure, and the result is multiplied before the
        // integer division truncates it. With resources of 300 wide and 400 high, a width of 1000
        // gives 1000*400/300 = 1333.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * getResources().getInteger(R.integer.teacher_img_original_height) / getResources().getInteger(R.integer.teacher_img_original_width));
    }




}
