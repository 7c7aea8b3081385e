/*
 * Clips an ImageView's drawing to a circle centred in the area inside its padding, with a radius
 * of half that area's shorter side.
 */
package com.dralatro.tutor.whiteboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest circle its padded area holds (round avatars).
 */
public class CircleImageView extends ImageView {

    /**
     * Reused on each draw; reset clears the last circle, so size and padding changes take effect.
     */
    private final Path clip = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        clip.reset();
        // A 100 by 60 view with 10 px padding all round gives an 80 by 40 area, centre (50, 30)
        // and radius 20.
        clip.addCircle(getPaddingLeft() + w / 2, getPaddingTop() + h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
