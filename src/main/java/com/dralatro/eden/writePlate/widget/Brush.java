/*
 * Draws a handwriting stroke onto a supplied Canvas as touch samples arrive. touchDown clears the
 * stroke state and starts a Path. touchMove smooths the samples through Bezier3 and extends the
 * Path with every fourth new curve point. touchUp finishes the line and paints the Path. An
 * optional Handler can repost a runnable that paints the Path in progress and reports the
 * whole-stroke region to the listener.
 */
package com.dralatro.eden.writePlate.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import com.dralatro.eden.writePlate.feeds.WritePoint;
import com.dralatro.eden.writePlate.iml.ABrush;

import java.util.ArrayList;
import java.util.List;

public class Brush extends ABrush {
    
    final static int DEFAULT_DELAY = 0;
    /**
     * Starts equal to the color for which setShowLayer adds no shadow.
     */
    int mColor = 0x80000000;
    float mPenWidth = Float.MIN_VALUE;
    boolean hasMove = false;
    boolean hasDown = false;
    
    private Paint mPaint = new Paint();
    private Paint mPathPaint = new Paint();
    private Path mPath = new Path();
    private float lastX,lastY;
    private RectF mDirtyRect;
    private RectF mMaxDirtyRect;
    private float mStrokeWidth;
    private Canvas mCanvas;
    private Handler mHandler;
    /**
     * originPoints holds the raw samples of the current stroke and ctlPoints the curve points made
     * from them; curStartIdx and curEndIdx bound the points added by the latest move.
     */
    private List<WritePoint> originPoints;
    private List<WritePoint> ctlPoints;
    private int curStartIdx;
    private int curEndIdx;
    private boolean mUpdateImmediate;

    public Brush(int brushTag, boolean immediate) {
        
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        
        mPathPaint.setAntiAlias(true);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        
        // Runs while mColor still has its initial value, so no shadow is set here; the setPenColor
        // call below adds it.
        setPenWidth(3);
        mDirtyRect = new RectF();
        mMaxDirtyRect = new RectF();
        originPoints = new ArrayList<WritePoint>(128);
        ctlPoints = new ArrayList<WritePoint>(128);
        setTag(brushTag);
        setPenColor(0xFF000000);
        mUpdateImmediate = immediate;
    }
    
    public Brush() {
        this(BRUSH_TAG_1, false);
    }

    @Override
    public void setHandler(Handler handler) {
        mHandler = handler;
    }
    
    @Override
    public void setMaskFilter(MaskFilter maskfilter) {
        if(mPathPaint != null) {
            mPathPaint.setMaskFilter(maskfilter);
        }
        
    }

    @Override
    public void setCanvas(Canvas canvas) {
        mCanvas = canvas;
    }

    /**
     * mDirtyRect spans only from the previous position to this event, while mMaxDirtyRect keeps
     * growing from the point touchDown set.
     */
    private void resetDirtyRect(float eventX, float eventY) {
        
        mDirtyRect.left = Math.min(lastX, eventX);
        mDirtyRect.right = Math.max(lastX, eventX);
        mDirtyRect.top = Math.min(lastY, eventY);
        mDirtyRect.bottom = Math.max(lastY, eventY);
        
        mMaxDirtyRect.left = Math.min(eventX, mMaxDirtyRect.left);
        mMaxDirtyRect.right = Math.max(eventX, mMaxDirtyRect.right);
        mMaxDirtyRect.top = Math.min(eventY, mMaxDirtyRect.top);
        mMaxDirtyRect.bottom = Math.max(eventY, mMaxDirtyRect.bottom);
    }
    
    public Rect getDirtyRect() {
        // Pads each side by the stroke width and truncates to int: a segment from (10,10) to
        // (20,15) with width 3 gives Rect(7, 7, 23, 18).
        return new Rect((int)(mDirtyRect.left - mStrokeWidth), (int)(mDirtyRect.top - mStrokeWidth),
                (int)(mDirtyRect.right + mStrokeWidth), (int)(mDirtyRect.bottom + mStrokeWidth));
    }
    
    public Rect getMaxDirtyRect() {
        return new Rect((int)(mMaxDirtyRect.left - mStrokeWidth), (int)(mMaxDirtyRect.top - mStrokeWidth),
                (int)(mMaxDirtyRect.right + mStrokeWidth), (int)(mMaxDirtyRect.bottom + mStrokeWidth));
    }
    
    @Override
    public void setPenWidth(float paintSize) {
        mStrokeWidth = paintSize;
        mPaint.setStrokeWidth(paintSize - 0.5f);
        mPathPaint.setStrokeWidth(paintSize);
        mPenWidth = paintSize;
        setShowLayer();
    }

    @Override
    public float getPenWidth() {
        return mPenWidth;
    }

    void setShowLayer() {
        if (mColor != 0x80000000) {
            mPaint.setShadowLayer(2f, 1f, 1f, Color.rgb(206, 203, 165));
        }
    }
    
    @Override
    public int getPenColor() {
        return mColor;
    }
    
    @Override
    public void setPenColor(int color) {
        if (mColor != color) {
            if (mPath != null) {
                // A stroke in progress is painted in the old color and cleared. The flags below
                // are dropped so the next move restarts the Path at its own point.
                if (!mPath.isEmpty() && mCanvas != null) {
                    mCanvas.drawPath(mPath, mPathPaint);
                    mPath.reset();
                    onInvalidate(getMaxDirtyRect());
                }
            }
            hasDown = false;
            hasMove = false;
            mColor = color;
            mPathPaint.setColor(color);
            mPaint.setColor(color);
            setShowLayer();
        }
    }
    
    void sendUpdate() {
        if (mHandler != null) {
            mHandler.removeCallbacks(updater);
            mHandler.postDelayed(updater, DEFAULT_DELAY);
        }
    }
    
    void stopUpdate() {
        if (mHandler != null) {
            mHandler.removeCallbacks(updater);
        }
    }
    
    Runnable updater = new Runnable() {
        @Override
        public void run() {
            mCanvas.drawPath(mPath, mPathPaint);
            // In immediate mode the runnable reposts itself with zero delay after each paint,
            // running from touchDown until touchUp calls stopUpdate; otherwise it runs once and
            // invalidates with a null region.
            if (mUpdateImmediate) {
                onInvalidate(getMaxDirtyRect());
                mHandler.postDelayed(this, DEFAULT_DELAY);
            } else {
                onInvalidate(null);
            }
        }
    };
    
    void log(Object o) {
    }
    
    @Override
    public synchronized void touchDown(WritePoint point) {
        if(point == null || mCanvas == null) {
            return;
        }
        if (mUpdateImmediate) {
            sendUpdate();
        }
        // Each stroke starts with empty lists, a single dot at the first point and a max dirty
        // rect collapsed onto that point.
        curStartIdx = 0;
        curEndIdx = 0;
        originPoints.clear();
        ctlPoints.clear();
        originPoints.add(point);
        mCanvas.drawPoint(point.x, point.y, mPaint);
        log("path reset." + point);
        mPath.reset();
        mPath.moveTo(point.x, point.y);
        lastX = point.x;
        lastY = point.y;
        mMaxDirtyRect.set(lastX, lastY, lastX, lastY);
        hasMove = false;
        hasDown = true;
    }

    @Override
    public synchronized void touchMove(WritePoint point) {
        if(point == null || mCanvas == null) {
            return;
        }
        if(!hasMove) {
            hasMove = true;
        }
        log("path move." + point);
        
        if(!hasDown) {
            hasDown = true;
            log("add path down.");
            mPath.reset();
            mPath.moveTo(point.x, point.y);
        }
        
        originPoints.add(point);
        // Index of the last curve point from earlier moves, so the loop below starts with the
        // first new one; on the first move it is clamped to 0, and the loop starts at index 1.
        curStartIdx = ctlPoints.size() - 1;
        if(curStartIdx < 0){
            curStartIdx = 0;
        }
        List<WritePoint> points = Bezier3.getRealtimePoints(originPoints, ctlPoints, 1);
        ctlPoints.addAll(points);
        curEndIdx = ctlPoints.size() - 1;
        
        // With curStartIdx 5 and curEndIdx 14 this uses indices 6, 10 and 14; each quadTo takes
        // the previous end as its control point.
        for(int i = curStartIdx + 1;i <= curEndIdx; i+=4){
            WritePoint p = ctlPoints.get(i);
            mPath.quadTo(lastX, lastY, p.x, p.y);
            lastX = p.x;
            lastY = p.y;
        }
        resetDirtyRect(point.x, point.y);
        // The next move's first quadTo takes this raw sample as its control point, while the Path
        // itself ends at the last curve point used.
        lastX = point.x;
        lastY = point.y;
    }
    
    @Override
    public synchronized void touchUp(WritePoint point) {
        if(mCanvas == null) {
            return;
        }
        if (mUpdateImmediate) {
            stopUpdate();
        }
        log("path up." + (point == null ? "" : point));
        float x,y;
        // A null point ends the stroke at the last known position.
        x = point == null ? lastX : point.x;
        y = point == null ? lastY : point.y;
        if(hasMove) {
            mCanvas.drawLine(lastX, lastY, x, y, mPaint);
        }
        // Replaces the Path's final point with the release position before the Path is painted and
        // reset.
        mPath.setLastPoint(x, y);
        mCanvas.drawPath(mPath, mPathPaint);
        mPath.reset();
        hasDown = false;
        resetDirtyRect(x, y);
    }
    
    @Override
    public String toString() {
        return "Brush type[" + getTag() + "] penColor=" + getPenColor() + " penSize=" + mPaint.getStrokeWidth();
    }
}
