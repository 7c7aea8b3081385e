/*
 * Adds a clear button to an EditText by drawing it, with no drawable. init reserves right padding
 * for it. onDraw paints a grey circle with a white cross while the field is focused and not empty.
 * onTouchEvent empties the field on a finger-up in the right-hand strip while the button shows.
 */
package com.dralatro.login.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button: while it has focus and holds text, a grey round "x" shows at
 * its right end, and a tap on it empties the field.
 */
public class EditTextWithDelete extends EditText {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The circle's diameter in pixels, 18dp converted once in init.
     */
    private int buttonSize;

    public EditTextWithDelete(Context context) {
        super(context);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // At density 3 this is 54px, and 81px is added to the right padding that the constructor
        // already applied from XML.
        buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                getResources().getDisplayMetrics());
        // Room for the button, so text never runs under it.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + buttonSize * 3 / 2, getPaddingBottom());
    }

    private boolean isDeleteShowing() {
        return isFocused() && length() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isDeleteShowing()) {
            return;
        }
        float r = buttonSize / 2f;
        // The scroll offsets keep the button fixed while long text scrolls. With 54px the centre
        // is 54px from the right edge and the circle spans width-81 to width-27, inside the
        // reserved padding.
        float cx = getScrollX() + getWidth() - buttonSize;
        float cy = getScrollY() + getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFBDBDBD);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(r / 4);
        // Cross arms reach r/2.5 from the centre: with r 27, d is 10.8 and the cross is 21.6px
        // across.
        float d = r / 2.5f;
        canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
        canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit strip is two button widths, 108px at 54px, wider than the circle. getX is
        // relative to the view, so scrolling does not matter here. Returning true keeps super from
        // handling this finger-up.
        if (event.getAction() == MotionEvent.ACTION_UP && isDeleteShowing()
                && event.getX() > getWidth() - buttonSize * 2) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
