/*
 * Draws its text flipped top to bottom. onDraw mirrors the canvas about the view's horizontal
 * centre line, lets TextView draw as usual, then restores the canvas.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn upside down, as the reflection under the number it copies.
 */
public class MirroredTextView extends TextView {

    public MirroredTextView(Context context) {
        super(context);
    }

    public MirroredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MirroredTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Scaling y by -1 about (width/2, height/2) keeps the flipped text inside the view: for a
        // view 40 px high, y=0 maps to 40 and y=40 maps to 0.
        canvas.scale(1f, -1f, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
