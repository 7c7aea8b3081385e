/*
 * Base for brushes: keeps an integer tag, which stays -1 until setTag is called, and an optional
 * listener that receives repaint regions. It declares the paint settings and the down, move and up
 * touch handlers that a concrete brush must implement.
 */
package com.dralatro.eden.writePlate.iml;

import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Rect;
import android.os.Handler;

import com.dralatro.eden.writePlate.IBrush;
import com.dralatro.eden.writePlate.IBrushListener;
import com.dralatro.eden.writePlate.feeds.WritePoint;

public abstract class ABrush implements IBrush {

    public final static int BRUSH_TAG_1 = 1;
    public final static int BRUSH_TAG_2 = 2;
    int mTag = -1;
    
    @Override
    public int getTag() {
        return mTag;
    }

    @Override
    public void setTag(int type) {
        mTag = type;
    }

    protected IBrushListener listener;
    public IBrushListener getBrushListener() {
        return listener;
    }
    
    public void setBrushListener(IBrushListener listener) {
        this.listener = listener;
    }
    

    /**
     * Passes the region to the listener when one is set and does nothing otherwise; subclasses may
     * pass null as the region.
     */
    protected void onInvalidate(Rect rect) {
        if (listener != null) {
            listener.onInvalidate(rect);
        }
    }

    
    public abstract void setPenColor(int color);
    public abstract void setMaskFilter(MaskFilter maskFilter);
    public abstract void setPenWidth(float paintSize);
    public abstract float getPenWidth();
    public abstract int getPenColor();
    public abstract void setCanvas(Canvas canvas);
    public abstract void setHandler(Handler handler);
    
    /**
     * Together these three carry one stroke from first contact to release.
     */
    public abstract void touchDown(WritePoint point);
    public abstract void touchMove(WritePoint point);
    public abstract void touchUp(WritePoint point);
}
