/*
 * Turns touches of the first finger into a stroke drawn into an offscreen bitmap and reported
 * point by point to an IWriteListener. Callers can also replay strokes through touchDown,
 * touchMove and touchUp, whose tag picks the brush that draws. Every brush draws on one canvas
 * that wraps mBitmap and calls onInvalidate when an area needs repainting; onDraw then copies the
 * bitmap to the screen. The bitmap is created on the first layout with a non-zero size, so strokes
 * drawn before then have no canvas. The dirty flag and mDirtyRect record that writing happened and
 * where; clear resets both and onDestroy frees the bitmaps.
 */
package com.dralatro.eden.writePlate.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dralatro.eden.writePlate.IBrush;
import com.dralatro.eden.writePlate.IBrushListener;
import com.dralatro.eden.writePlate.IWriteListener;
import com.dralatro.eden.writePlate.IWritePlate;
import com.dralatro.eden.writePlate.feeds.WritePoint;

import java.util.ArrayList;
import java.util.List;

public class WriteView extends View implements IWritePlate, IBrushListener {
    /**
     * Cache holding every stroke. It is null until the first layout with a non-zero size and again
     * after onDestroy; mBitmapCanvas draws into it and is shared by all brushes.
     */
    Bitmap mBitmap = null;
    Canvas mBitmapCanvas = null;
    /**
     * The brush with tag 1. Only this brush is driven by the view's own touch input, and its
     * current pen color and width are stamped onto each point sent to the listener.
     */
    Brush brushTag1;
    List<IBrush> brushes = new ArrayList<IBrush>();
    /**
     * Created with no Looper argument, so it is bound to the thread that builds the view; addBrush
     * hands it to every brush.
     */
    Handler mHandler = new Handler();

    public WriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Brushes are built before the view has a size, so they get no canvas here; ensureBitmap
        // attaches it later. Tag 2 is drawn only through calls that pass tag 2.
        brushTag1 = new Brush(1, false);
        brushTag1.setBrushListener(this);
        addBrush(brushTag1);
        addBrush2List(2);
        // Starts as (0,0,0,0), so increaseDirtyRect grows it from the origin and not from the
        // first point.
        mDirtyRect = new RectF();
    }

    @Override
    public void onInvalidate(Rect unionRect) {
        // A null rect repaints the whole view. A non-null rect is copied before invalidating,
        // which leaves the brush's own Rect untouched.
        if (unionRect != null) {
            invalidate(new Rect(unionRect));
        } else {
            invalidate();
        }
    }

    private void addBrush2List(int tag) {
        Brush b = new Brush(tag, false);
        b.setBrushListener(this);
        addBrush(b);
    }

    /**
     * Set true by any stroke event and set false only by clear.
     */
    private boolean mIsDirty;

    public void setIsDirty(boolean b) {
        if (mIsDirty != b) {
            mIsDirty = b;
        }
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // Zero-sized layouts are skipped because Bitmap.createBitmap throws on a zero width or
        // height. ensureBitmap builds the bitmap only once, so later size changes keep the first
        // size.
        if (newWidth != 0 && newHeight != 0) {
            ensureBitmap();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first sized layout, or after onDestroy, only the background drawn by super
        // appears.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    /**
     * 重置磨砂画板
     */
    @Override
    public void clear() {
        log("call write plate clear.");
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // Erasing to transparent removes the strokes but keeps the view background. Zeroing
            // the dirty rect means the next stroke grows the rect from the origin again.
            mBitmap.eraseColor(Color.TRANSPARENT);
        }
        setIsDirty(false);
        mDirtyRect.set(0, 0, 0, 0);
        invalidate();
    }

    void log(Object str) {
    }

    /**
     * Builds the bitmap and canvas once and gives the canvas to every brush added so far. Brushes
     * added later get it in addBrush.
     */
    private void ensureBitmap() {
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mBitmapCanvas = new Canvas(mBitmap);
            for (IBrush brush : brushes) {
                brush.setCanvas(mBitmapCanvas);
            }
        }
    }

    // 释放背景图和缓存位图
    @Override
    public void onDestroy() {
        // Only a BitmapDrawable background owns a bitmap that can be recycled here. After this
        // call, onDraw draws nothing because mBitmap is null.
        Drawable d = getBackground();
        if (d != null && d instanceof BitmapDrawable) {
            if (!((BitmapDrawable) d).getBitmap().isRecycled()) {
                ((BitmapDrawable) d).getBitmap().recycle();
            }
        }
        setBackgroundDrawable(null);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
        System.gc();
    }

    public IBrush getDefaultBrush() {
        return brushTag1;
    }

    @Override
    public IBrush getBrush(int tag) {
        // Linear search in the order brushes were added. With duplicate tags the first one added
        // wins, and an unknown tag gives null.
        for (IBrush brush : brushes) {
            if (brush != null)
                if (brush.getTag() == tag) {
                    return brush;
                }
        }
        return null;
    }

    @Override
    public boolean isDirty() {
        return mIsDirty;
    }

    @Override
    public void addBrush(IBrush brush) {
        // A null brush is ignored. If the bitmap already exists the canvas is attached now;
        // otherwise ensureBitmap attaches it later.
        if (brush != null) {
            brush.setHandler(mHandler);
            brushes.add(brush);
            if (mBitmapCanvas != null) {
                brush.setCanvas(mBitmapCanvas);
            }
        }
    }

    /**
     * 书写经过的区域
     */
    RectF mDirtyRect;

    @Override
    public RectF getDirtRect() {
        return mDirtyRect;
    }

    @Override
    public void touchDown(int tag, WritePoint p) {

        increaseDirtyRect(p);
        setIsDirty(true);
        IBrush brush = getBrush(tag);
        if (brush != null) {
            if (p.color != Integer.MIN_VALUE) {
                brush.setPenColor(p.color);
            }
            if (p.penWidth != Float.MIN_VALUE) {
                brush.setPenWidth(p.penWidth);
            }
            brush.touchDown(p);
        }
    }

    boolean needCutDown = false;

    public void setNeedCutDown(boolean needCutDown) {
        this.needCutDown = needCutDown;
    }

    @Override
    public void touchMove(int tag, WritePoint p) {

        increaseDirtyRect(p);
        setIsDirty(true);
        IBrush brush = getBrush(tag);
        if (brush != null) {
            if (p.color != Integer.MIN_VALUE) {
                brush.setPenColor(p.color);
            }
            if (p.penWidth != Float.MIN_VALUE) {
                brush.setPenWidth(p.penWidth);
            }
            brush.touchMove(p);
        }
    }

    @Override
    public void touchUp(int tag, WritePoint p) {
        increaseDirtyRect(p);
        setIsDirty(true);
        IBrush brush = getBrush(tag);
        if (brush != null) {
            if (p != null) {
                if (p.color != Integer.MIN_VALUE) {
                    brush.setPenColor(p.color);
                }
                if (p.penWidth != Float.MIN_VALUE) {
                    brush.setPenWidth(p.penWidth);
                }
            }
            brush.touchUp(p);
        }
    }

    public void refreshUI(int tag) {
        // Does nothing for an unknown tag. The cast assumes the brush registered under the tag is
        // a Brush.
        Brush b = (Brush) getBrush(tag);
        if (b != null)
            b.sendUpdate();
    }

    private boolean enableWrite = true;
    private boolean enableScroll = false;

    public boolean isEnableWrite() {
        return enableWrite;
    }

    @Override
    public void setEnableWrite(boolean enableWrite) {
        this.enableWrite = enableWrite;
    }

    public boolean isEnableScroll() {
        return enableScroll;
    }

    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    private WritePoint lastDownPoint = null;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (isEnabled() && isEnableWrite()) {
            writePoint(ev);
            handled = true;
        }
        return handled;
    }

    boolean needAddDown = false;
    WritePoint filterPoint;

    private boolean writeAndScroll(MotionEvent ev) {
        boolean handled = false;
        if (ev == null) {
            return handled;
        }
        float x = ev.getX();
        float y = ev.getY();
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        int pointerCount = ev.getPointerCount();
        WritePoint point = new WritePoint(x, y, ev.getEventTime(), ev.getPressure());
        point.action = action;
        point.color = brushTag1.getPenColor();
        point.penWidth = brushTag1.getPenWidth();
        if (filterPoint != null && filterPoint.equals(point)) {
            return true;
        } else {
            filterPoint = point;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                log("ACTION_DOWN " + point.toString());
                if (isEnableWrite() || isEnableScroll()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    handled = true;
                }
                if (isEnableWrite()) {
                    increaseDirtyRect(point);
                    brushTag1.touchDown(point);
                    lastDownPoint = point;
                    log("added touch down.");
                    onActionOccur(point);
                }
                if (isEnableScroll()) {
                    lastPoint = point;
                    lastPointerId = ev.getPointerId(0); // 第一个手指
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                log("ACTION_POINTER_DOWN  " + point.toString());
                if (pointerCount == 2) {
                    brushTag1.touchUp(lastDownPoint);
                    log("pointer down added touch up.");
                    WritePoint p = new WritePoint(lastDownPoint);
                    p.action = MotionEvent.ACTION_UP;
                    onActionOccur(p);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                if (pointerCount == 2) {
                    needAddDown = true;
                    if (isEnableScroll()) {
                        onScrollFinish(ev, pointerCount);
                    }
                }
                log("ACTION_POINTER_UP = " + pointerCount + " needAddDown=" + needAddDown);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (isEnableWrite()) {
                    handled = true;
                    log("ACTION_UP needAddDown=" + needAddDown + " point=" + point.toString());
                    // 上一次为pointerUp，剩下的手指没有发送touchDown，这里补发
                    if (needAddDown) {
                        WritePoint p1 = point.clone();
                        p1.action = MotionEvent.ACTION_DOWN;
                        brushTag1.touchDown(p1);
                        onActionOccur(p1);
                        log("up added touch down.");
                    }
                    increaseDirtyRect(point);
                    int historySize = ev.getHistorySize();
                    for (int i = 0; i < historySize; i++) {
                        WritePoint p = new WritePoint(ev.getHistoricalX(i), ev.getHistoricalY(i));
                        p.action = MotionEvent.ACTION_MOVE;
                        p.color = brushTag1.getPenColor();
                        p.penWidth = brushTag1.getPenWidth();
                        onActionOccur(p);
                        brushTag1.touchMove(p);
                    }
                    brushTag1.touchUp(point);
                    onActionOccur(point);
                    log("added touch up.");
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 单指时写字，多指时滚动
                if (pointerCount == 1 && isEnableWrite()) {
                    handled = true;
                    log("ACTION_MOVE  needAddDown=" + needAddDown + " point=" + point.toString());
                    increaseDirtyRect(point);

                    // 上一次为pointerUp，手指落下，没有发送touchDown， 这里补发
                    if (needAddDown) {
                        needAddDown = false;
                        WritePoint p1 = point.clone();
                        p1.action = MotionEvent.ACTION_DOWN;
                        brushTag1.touchDown(p1);
                        onActionOccur(p1);
                        log("move add touch down.");
                    } else {
                        int historySize = ev.getHistorySize();
                        for (int i = 0; i < historySize; i++) {
                            WritePoint p = new WritePoint(ev.getHistoricalX(i), ev.getHistoricalY(i));
                            p.action = MotionEvent.ACTION_MOVE;
                            p.color = brushTag1.getPenColor();
                            p.penWidth = brushTag1.getPenWidth();
                            onActionOccur(p);
                            brushTag1.touchMove(p);
                        }
                        log("added touch move.");
                    }
                    onActionOccur(point);

                } else if (pointerCount >= 2 && isEnableScroll()) {
                    onScrolling(ev, pointerCount);
                    handled = true;
                }
                break;
            }
            default: {
                break;
            }
        }
        return handled;
    }

    /**
     * Last position and pointer id used by onScrolling and onScrollFinish to measure vertical
     * finger travel.
     */
    WritePoint lastPoint;
    int lastPointerId;

    /**
     * Follows only the pointer whose id is lastPointerId and reports the negated vertical travel.
     * Example: lastPoint.y 100 and y 100.6 truncate to 0, so nothing is reported and lastPoint
     * stays put; a next y of 101.3 reports onScroll(-1.3) and moves lastPoint there.
     */
    void onScrolling(MotionEvent ev, int pointerCount) {
        if (lastPoint != null)
            for (int i = 0; i < pointerCount; i++) {
                int pointId = ev.getPointerId(i);
                if (pointId == lastPointerId) {
                    float x = ev.getX(i);
                    float y = ev.getY(i);
                    float offset = y - lastPoint.y;
                    if ((int) offset != 0) {
                        onScroll(0 - offset);
                        lastPoint = new WritePoint(x, y);
                    }
                    break;
                }
            }
    }

    /**
     * Reports the remaining travel as onScrolling does, then tells the listener that scrolling
     * ended. Both steps happen only when lastPoint is set.
     */
    void onScrollFinish(MotionEvent ev, int pointerCount) {

        if (lastPoint != null) {
            for (int i = 0; i < pointerCount; i++) {
                int pointId = ev.getPointerId(i);
                if (pointId == lastPointerId) {
                    float x = ev.getX(i);
                    float y = ev.getY(i);
                    float offset = y - lastPoint.y;
                    if ((int) offset != 0) {
                        onScroll(0 - offset);
                        lastPoint = new WritePoint(x, y);
                    }
                    break;
                }
            }
            if (getWriteListener() != null)
                getWriteListener().onScrollFinish();
        }
    }

    /**
     * Draws with brushTag1 and reports every point, including batched history points, to the
     * listener. Only pointer id 0 is followed, and pointer actions are mapped to plain DOWN and
     * UP.
     */
    private void writePoint(MotionEvent ev) {
        if (ev == null) {
            return;
        }
        int actionIndex = ev.getActionIndex();
        boolean occurAction = false;
        int pointerId = ev.getPointerId(actionIndex);
        // Any event whose action pointer is not id 0 is dropped, so a second finger never draws.
        if (pointerId != 0) {
            return;
        }
        // These bits hold the action's pointer index. Non-move events for an index above 0 are
        // dropped. ACTION_MOVE covers all pointers, and getX()/getY() below read index 0.
        int maskAction = ev.getAction() & MotionEvent.ACTION_POINTER_ID_MASK;

        // 去除非法多点数据
        if (ev.getAction() != MotionEvent.ACTION_MOVE
                && maskAction != 0) {
            return;
        }

        float x = ev.getX();
        float y = ev.getY();
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        WritePoint point = new WritePoint(x, y, ev.getEventTime(), ev.getPressure());
        point.action = action;
        // The brush's current settings are copied onto each point so the listener can redraw it
        // the same way.
        point.color = brushTag1.getPenColor();
        point.penWidth = brushTag1.getPenWidth();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                occurAction = true;
                // POINTER_DOWN for pointer 0 happens when that finger lands while another is
                // already down. It starts a normal stroke.
                point.action = MotionEvent.ACTION_DOWN;
                // Stops scrolling parents from intercepting the events until the stroke ends.
                getParent().requestDisallowInterceptTouchEvent(true);
                increaseDirtyRect(point);
                log("touch down." + point);
                brushTag1.touchDown(point);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                occurAction = true;
                increaseDirtyRect(point);
                int historySize = ev.getHistorySize();
                // Batched samples are older than the current one, so they are replayed in order,
                // each reported before it is drawn, before the current point.
                for (int i = 0; i < historySize; i++) {
                    WritePoint p = new WritePoint(ev.getHistoricalX(i), ev.getHistoricalY(i), ev.getHistoricalEventTime(i), ev
                            .getHistoricalPressure(i));
                    p.action = MotionEvent.ACTION_MOVE;
                    p.color = brushTag1.getPenColor();
                    p.penWidth = brushTag1.getPenWidth();
                    onActionOccur(p);
                    brushTag1.touchMove(p);
                }
                log("touch move." + point);
                brushTag1.touchMove(point);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_POINTER_UP:
                // The UP variants are renamed to UP and fall through. CANCEL enters the same block
                // keeping its own action, but still ends the stroke with touchUp.
                point.action = MotionEvent.ACTION_UP;
            case MotionEvent.ACTION_CANCEL: {
                occurAction = true;
                increaseDirtyRect(point);
                int historySize = ev.getHistorySize();
                for (int i = 0; i < historySize; i++) {
                    WritePoint p = new WritePoint(ev.getHistoricalX(i), ev.getHistoricalY(i), ev.getHistoricalEventTime(i), ev.getHistoricalPressure
                            (i));
                    p.action = MotionEvent.ACTION_MOVE;
                    p.color = brushTag1.getPenColor();
                    p.penWidth = brushTag1.getPenWidth();
                    onActionOccur(p);
                    log("touch move.");
                    brushTag1.touchMove(p);
                }
                log("touch up." + point);
                brushTag1.touchUp(point);
                // Hands touch interception back to the parent once the stroke has ended.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            default: {
                break;
            }
        }
        // The current point is reported last, after its history points. Actions handled by the
        // default branch report nothing and leave the dirty flag unchanged.
        if (occurAction) {
            setIsDirty(true);
            onActionOccur(point);
        }
    }

    /**
     * Grows the rect to include the point. Example: starting from (0,0,0,0), a point (50,80) gives
     * (0,0,50,80), and then (20,120) gives (0,0,50,120). A null point leaves the rect unchanged.
     */
    void increaseDirtyRect(WritePoint p) {
        if (p != null) {
            mDirtyRect.set(Math.min(p.x, mDirtyRect.left),
                    Math.min(p.y, mDirtyRect.top),
                    Math.max(p.x, mDirtyRect.right),
                    Math.max(p.y, mDirtyRect.bottom));
        }
    }

    void onActionOccur(WritePoint p) {
        // Marks the view dirty even when no listener is set.
        setIsDirty(true);
        if (getWriteListener() != null)
            getWriteListener().onAction(p);
    }

    void onScroll(float offsetY) {
        // A negative offset means the finger moved down. Without a listener the offset is dropped.
        if (getWriteListener() != null)
            getWriteListener().onScroll(offsetY);
    }

    public IWriteListener getWriteListener() {
        return writeListener;
    }

    IWriteListener writeListener;

    public void setWriteListener(IWriteListener writeListener) {
        this.writeListener = writeListener;
    }

    public void setPenWidth(float penSize) {
        // Applies to every brush, tag 2 included. Points from writePoint pick up the new width
        // through brushTag1.
        for (IBrush brush : brushes) {
            brush.setPenWidth(penSize);
        }
    }

    public Bitmap getCacheBMP(){
        // Returns the live cache, which brushes keep drawing into. It is null before the first
        // sized layout and after onDestroy.
        return mBitmap;
    }
}
