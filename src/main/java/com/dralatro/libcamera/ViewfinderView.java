package com.dralatro.libcamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * This view is overlaid on top of the camera preview. It draws grid lines
 * dividing the view into thirds.
 */
public final class ViewfinderView extends View {

  private final Paint paint;
  private final int frameColor;

  // This constructor is used when the class is built from an XML resource.
  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Resources resources = getResources();
    frameColor = resources.getColor(android.R.color.white);
  }

  @Override
  public void onDraw(Canvas canvas) {
    // Nothing is drawn until layout has given the view a size.
    if (getWidth() <= 0 || getHeight() <= 0) {
      return;
    }
    paint.setAlpha(0);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(frameColor);
    paint.setStrokeWidth(2.0f);
    Rect frame = new Rect(0, 0, getWidth(), getHeight());
    // Lines at one and two thirds of each side use integer division. Width 900 gives x=300 and
    // x=600.
    canvas.drawLine(frame.left + getWidth() / 3, frame.top, frame.left + getWidth() / 3,
            frame.bottom, paint);
    canvas.drawLine(frame.right - getWidth() / 3, frame.top, frame.right - getWidth() / 3,
            frame.bottom, paint);
    canvas.drawLine(frame.left, frame.top + getHeight() / 3, frame.right,
            frame.top + getHeight() / 3, paint);
    canvas.drawLine(frame.left, frame.bottom - getHeight() / 3, frame.right,
            frame.bottom - getHeight() / 3, paint);
  }
}
