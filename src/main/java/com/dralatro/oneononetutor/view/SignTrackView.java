/*
 * Draws a row of seven circles labelled "+1" and linked by short lines, filling the first hasSign
 * circles. Filled circles are red with a deep-red outline, line and text, and the rest are gray
 * outlines. Below the row, an arrow bitmap and a "N天" label mark the last filled circle. A gray
 * "7天" label sits near the right end unless hasSign is exactly 7. All geometry comes from the view
 * width on each draw, and setHasSign stores the count and redraws.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.Utils;

public class SignTrackView extends View {
    private Paint mCirclePaint = new Paint();
    private Paint mTextPaint;
    private Paint mLinePaint;
    private Paint mBitmapPaint;

    /**
     * radius and lineLength are recomputed in onDraw, while the other sizes are set once in the
     * constructor.
     */
    private float radius;
    private float strokeSize;
    private float textSize;
    private float lineSize;
    private float lineLength;

    /**
     * This is the number of filled circles, and 0 or less fills none and draws no arrow or count
     * label.
     */
    private int hasSign;

    public SignTrackView(Context context) {
        this(context, null);
    }

    public SignTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCirclePaint.setAntiAlias(true);

        strokeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        mCirclePaint.setStrokeWidth(strokeSize);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);


        mBitmapPaint = new Paint();


        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Seven circles of two radii each, plus six gaps of half a radius, span 17 radii. Integer
        // division runs first, so a 340 px width with a 2 px stroke gives 20 - 2 = 18.
        radius = getWidth() / 17 - strokeSize;

        // Centers are 2.5 radii apart, so a half-radius line runs exactly from the right edge of
        // circle i-1 to the left edge of circle i.
        lineLength = radius / 2;

        for (int i = 0; i < 7; i++) {
            int color;
            // Filled circles are drawn twice, first filled red here and then outlined in deep red
            // by the shared call below.
            if (i < hasSign) {
                color = getResources().getColor(R.color.has_sign_red);
                mCirclePaint.setColor(color);
                mTextPaint.setColor(getResources().getColor(R.color.has_sign_deep_red));
                mCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawCircle(strokeSize + radius * (1 + 2.5f * i), strokeSize + radius, radius, mCirclePaint);

                mCirclePaint.setColor(getResources().getColor(R.color.has_sign_deep_red));
                mCirclePaint.setStyle(Paint.Style.STROKE);

                mLinePaint.setColor(getResources().getColor(R.color.has_sign_deep_red));
            } else {
                color = getResources().getColor(R.color.background_gray);
                mCirclePaint.setStyle(Paint.Style.STROKE);
                mCirclePaint.setColor(color);

                mLinePaint.setColor(color);
                mTextPaint.setColor(Color.GRAY);
            }

            // The first circle has no line before it.
            if (i != 0) {
                canvas.drawLine(strokeSize + radius * (2.5f * i - 0.5f),
                        strokeSize + radius,
                        strokeSize + radius * (2.5f * i - 0.5f) + lineLength,
                        strokeSize + radius, mLinePaint);
            }

            canvas.drawCircle(strokeSize + radius * (1 + 2.5f * i), strokeSize + radius, radius, mCirclePaint);
            // The text is center-aligned on x, and a baseline half the text size below the center
            // line places it near the vertical middle.
            canvas.drawText("+1", radius * (1 + 2.5f * i), radius + textSize / 2 + strokeSize, mTextPaint);
        }

        Bitmap tag = BitmapFactory.decodeResource(getResources(), R.drawable.sign_in_arrow);

        int marge = Utils.dip2px(getContext(), 5);
        // getScaledHeight(canvas) scales the bitmap height to the canvas density.
        int height = tag.getScaledHeight(canvas);

        if (hasSign != 7) {
            mTextPaint.setColor(Color.GRAY);
            // This uses the same baseline as the count label, which sits two radii, two margins
            // and twice the arrow height down.
            canvas.drawText("7天", getWidth() - radius - strokeSize - textSize * 2, radius * 2 + marge * 2 + 2 * height, mTextPaint);
        }

        if (hasSign > 0) {
            // Circle hasSign-1 has its center at (2.5·hasSign − 1.5)·radius, which is 6 radii for
            // hasSign 3. The arrow is centered there, one margin below the row.
            canvas.drawBitmap(tag, radius * (2.5f * hasSign - 1.5f) - tag.getScaledWidth(canvas) / 2, radius * 2 + marge, mBitmapPaint);

            mTextPaint.setColor(getResources().getColor(R.color.has_sign_deep_red));
            canvas.drawText(hasSign + "天", radius * (2.5f * hasSign - 1.5f), radius * 2 + marge * 2 + 2 * height, mTextPaint);
        }
    }

    public int getHasSign() {
        return hasSign;
    }

    public void setHasSign(int hasSign) {
        this.hasSign = hasSign;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
