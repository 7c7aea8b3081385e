package com.cyvabex.cloud.jusdoodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Justalk doodle SDK's DoodleView (com.cyvabex.cloud.jusdoodle, no registry
 * package; DoodleActivity's source uses it): one page, a background image under a stroke layer.
 * Strokes are drawn into the layer, so an eraser clears strokes and leaves the background; strokes
 * drawn before the page has a size are kept and drawn once it has one.
 */
public class DoodleView extends View {

    private Bitmap mBackground;
    private Bitmap mLayer;
    private Canvas mLayerCanvas;
    private final Rect mDst = new Rect();
    private final List<Object[]> mEarlyStrokes = new ArrayList<Object[]>();

    public DoodleView(Context context, int canvasWidth) {
        super(context);
    }

    public void setBackgroundImage(Bitmap bitmap) {
        mBackground = bitmap;
        invalidate();
    }

    public void drawPath(Path path, Paint paint) {
        if (mLayerCanvas != null) {
            mLayerCanvas.drawPath(path, paint);
            invalidate();
        } else {
            mEarlyStrokes.add(new Object[]{new Path(path), new Paint(paint)});
        }
    }

    public void clean() {
        mEarlyStrokes.clear();
        if (mLayerCanvas != null) {
            mLayerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            Bitmap layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mLayerCanvas = new Canvas(layer);
            if (mLayer != null) {
                mLayerCanvas.drawBitmap(mLayer, 0, 0, null);
            }
            mLayer = layer;
            for (Object[] stroke : mEarlyStrokes) {
                mLayerCanvas.drawPath((Path) stroke[0], (Paint) stroke[1]);
            }
            mEarlyStrokes.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBackground != null) {
            float scale = Math.min((float) getWidth() / mBackground.getWidth(),
                    (float) getHeight() / mBackground.getHeight());
            int w = (int) (mBackground.getWidth() * scale);
            int h = (int) (mBackground.getHeight() * scale);
            mDst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            canvas.drawBitmap(mBackground, null, mDst, null);
        }
        if (mLayer != null) {
            canvas.drawBitmap(mLayer, 0, 0, null);
        }
    }
}
