/*
 * Finger-drawing view that keeps finished strokes in an offscreen bitmap through the cache canvas
 * mCanvas. drawDown, drawMove and drawUp grow a DrawBean's path and paint it into that bitmap.
 * onDraw then stacks the subclass background, the cached bitmap and the subclass trace, in that
 * order. The bitmap is made in onSizeChanged or handed in through setBitmap, and nothing is drawn
 * while it is null. Every stroke step sets the dirty flag, and switching the bean to eraser mode
 * makes its path clear cached pixels.
 */
package com.dralatro.lee.tracesplay.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.dralatro.lee.tracesplay.bean.DrawBean;
import com.dralatro.libcommon.Constant;

public abstract class FingerPaint extends View {
    private static final String TAG = "FingerPaint";
    private int INVALID_POINTER = -1;
    private int mActivePointerId;
    /**
     * Smallest move in pixels, on either axis, that extends the path; anything smaller counts as
     * the finger staying still.
     */
    private static final float TOUCH_TOLERANCE = 1;
    private boolean touchMode = true;
    /**
     * Set to true by drawDown, drawUp and by drawMove when it adds a segment; nothing in this
     * class sets it back to false.
     */
    private boolean isDirty = false;
    private Bitmap bitmap;
    /**
     * 缓存绘制
     */
    private Canvas mCanvas;
    private DrawBean mDrawBean;

    public FingerPaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (mCanvas == null) {
            mCanvas = new Canvas();
            // Clears no paint flags and turns on anti-aliasing and bitmap filtering for everything
            // drawn into the cache.
            mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
    }

    /**
     * Subclass hooks: onDraw calls drawBackground below the cached bitmap and drawTrace above it.
     */
    protected abstract void drawBackground(Canvas can);
    protected abstract void drawTrace(Canvas can);

    /**
     * Creates one shared bean on first call, passing -1 as the width to setDefaultPaint.
     */
    protected DrawBean getDefaultDrawBean() {
        if (mDrawBean == null) {
            mDrawBean = new DrawBean();
            setDefaultPaint(mDrawBean, -1);
        }
        return mDrawBean;
    }

    /**
     * isDrawPoint tracks the stroke state: 0 means only a start point, 1 means the finger rested
     * without moving, 2 means a curve segment was added.
     */
    public void drawDown(DrawBean bean, float x, float y) {
        setDirty(true);
        bean.getPath().reset();
        bean.getPath().moveTo(x, y);
        bean.setX(x);
        bean.setY(y);
        bean.setNeedStart(false);
        bean.setIsDrawPoint(0);
    }

    /**
     * @param bean 绑定的DrawBean
     * @param x 手指最新触碰的x
     * @param y 手指最新触碰的y
     * @return true to refresh
     */
    public boolean drawMove(DrawBean bean, float x, float y) {
        // The first move after drawUp (needStart true) starts a new stroke and returns false, so
        // the caller does not refresh.
        if (bean.isNeedStart()) {// 首次
            drawDown(bean, x, y);// 按下操作
            return false;
        } else {
            float dx = Math.abs(x - bean.getX());
            float dy = Math.abs(y - bean.getY());
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                // The previous point is the control point and the midpoint is the end point, which
                // smooths corners. Example: last (10,10) and new (20,14) curve to (15,12), and
                // (20,14) becomes the stored point.
                bean.getPath().quadTo(bean.getX(), bean.getY(), (x + bean.getX()) / 2, (y + bean.getY()) / 2);
                bean.setX(x);
                bean.setY(y);
                // 缓存 mPath
                setDirty(true);
                // The whole path is painted again into the cache on each accepted move.
                mCanvas.drawPath(bean.getPath(), bean.getPaint());
                bean.setIsDrawPoint(2);
            } else {
                // Zero movement before any segment marks a possible tap (1); once the state is 2
                // it stays 2.
                if (dx == 0 && dy == 0 && bean.getIsDrawPoint() == 0)
                    bean.setIsDrawPoint(1);
            }
            // Invalidates and returns true even when the move was below tolerance.
            invalidate();
            return true;
        }
    }

    public Canvas getCacheCanvas() {
        return mCanvas;
    }

    /**
     * Ends the stroke: commits what is left into the cache, clears the path and sets needStart so
     * the next move starts over.
     */
    public void drawUp(DrawBean b, float x, float y) {
        float dx = Math.abs(x - b.getX());
        float dy = Math.abs(y - b.getY());
        if (!b.getPath().isEmpty()) {
            // A resting finger that moved at least 1 pixel on release gets a straight line to the
            // release point.
            if (b.getIsDrawPoint() == 1 && (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)) {
                //  未形成线 并且准备要形成线
                b.getPath().lineTo(x, y);
                // 缓存 mPath
                mCanvas.drawPath(b.getPath(), b.getPaint());
                b.setX(x);
                b.setY(y);
            } else if (b.getIsDrawPoint() == 1) {
                // 未形成线 结束手落点绘制点
                mCanvas.drawPoint(b.getX(), b.getY(), b.getPaint());
            } else {
                // 已经形成线 结束直接绘制
                b.getPath().lineTo(b.getX(), b.getY());
                mCanvas.drawPath(b.getPath(), b.getPaint());
            }
            b.getPath().reset();
        }
        setDirty(true);
        b.setNeedStart(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until a bitmap exists.
        if (getBitmap() != null) {
            drawBackground(canvas);
            canvas.drawBitmap(bitmap, 0, 0, null);
            drawTrace(canvas);
        }
    }

    /**
     * 填充设置
     * @param bean DrawBean
     * @param can 目标画布
     */
    public void drawTrace(DrawBean bean, Canvas can) {
        // 填充内容
        if (!bean.isEraser()) {
            // A normal pen previews the live path on the given canvas without touching the cache.
            can.drawPath(bean.getPath(), bean.getPaint());
        } else {
            if (!bean.getPath().isEmpty()) {
                Paint marker = new Paint();
                marker.setColor(Color.CYAN);
                // The eraser shows an 8-pixel cyan cursor at the last point and applies its CLEAR
                // path straight to the cached bitmap.
                can.drawCircle(bean.getX(), bean.getY(), 8, marker);
                mCanvas.drawPath(bean.getPath(), bean.getPaint());
            }

        }
    }

    /**
     * 绘制设置
     * @param b DrawBean
     */
    public void drawPaintPath(DrawBean b) {
        b.getPaint().setAntiAlias(true);//不显示锯齿
        b.getPaint().setDither(true);//防抖
        b.getPaint().setStyle(Paint.Style.STROKE);
        b.getPaint().setStrokeJoin(Paint.Join.ROUND);
        b.getPaint().setStrokeCap(Paint.Cap.ROUND);
        b.getPaint().setStrokeWidth(Constant.getMaxPenWidth(getWidth()));
        b.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));// 模式 以前：后来 src-over ,以后：前 dst-over
        // setPaintColor calls this method only when the bean is an eraser, and it clears that flag
        // first, so the two calls do not recurse.
        setPaintColor(b, Color.BLACK);
    }

    /**
     * Same pen setup as drawPaintPath, but the width is supplied by the caller and the eraser flag
     * is left unchanged.
     */
    public static void setDefaultPaint(DrawBean b, int width) {
        b.getPaint().setAntiAlias(true);//不显示锯齿
        b.getPaint().setDither(true);//防抖
        b.getPaint().setColor(Color.BLACK);
        b.getPaint().setStyle(Paint.Style.STROKE);
        b.getPaint().setStrokeJoin(Paint.Join.ROUND);
        b.getPaint().setStrokeCap(Paint.Cap.ROUND);
        b.getPaint().setStrokeWidth(Constant.getMaxPenWidth(width));
        b.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));// 模式 以前：后来 src-over ,以后：前 dst-over
    }

    public void setPaintColor(DrawBean b, int Argb) {
        if (b.isEraser()) {
            b.setEraser(false);
            drawPaintPath(b);
        }
        b.getPaint().setColor(Argb);
    }

    /**
     * @param b 橡皮擦工具，DrawBean
     */
    public void eraserPaint(DrawBean b) {
        // Commits the pending stroke with the old paint before switching to the 20-pixel CLEAR
        // eraser.
        drawUp(b, b.getX(), b.getY());// 立即终止之前操作并填充到画布上
        b.setEraser(true);
        b.getPaint().setStrokeWidth(20);
        b.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));//清除
    }

    /**
     * 画布工具，清除绘制内容
     */
    public void clearPaint() {
        // Wipes only the cached strokes; drawBackground still draws.
        if (bitmap != null)
            bitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    /**
     * Once the bitmap is null, onDraw draws nothing.
     */
    public void exit() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * 初始画布,仅调用一次
     * @param w the current view width
     * @param h the current view height
     * @param oldw the old view width
     * @param oldh the old view height
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is made only when none exists and the size is positive, so later resizes keep
        // the first size.
        if (bitmap == null && w > 0 && h > 0) {
            setBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
            getCacheCanvas().setBitmap(bitmap);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Recycles the previous bitmap and points the cache canvas at the new one.
     */
    public void setBitmap(Bitmap mBitmap){
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = mBitmap;
        getCacheCanvas().setBitmap(bitmap);
    }

    @Override
    public boolean isDirty() {
        return isDirty;
    }

    public void setDirty(boolean dirty) {
        isDirty = dirty;
    }
}
