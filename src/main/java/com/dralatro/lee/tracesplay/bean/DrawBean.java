/*
 * Holds the state of one stroke being drawn: its own Path and Paint, the last point, flags for
 * starting a stroke, drawing a point and erasing, and the screen size. convertY and getConvertY
 * use that size to shift y values by whole screen heights.
 */
package com.dralatro.lee.tracesplay.bean;

import android.graphics.Paint;
import android.graphics.Path;

public class DrawBean {
    private Path    path;
    private Paint   paint;
    private float   x,y;
    private boolean needStart       = true;
    private int     isDrawPoint     = 0;
    boolean         isEraser         = false;
    //每屏幕高度/宽度
    private int     perScreenHeight = 0;
    private int     perScreenWidth = 0;
    /**
     * Starts at -1 until setIndex is called.
     */
    private int     index           = -1;
    private int     lastIndex;

    /**
     * Both null checks pass at construction, so each bean gets its own new Paint and Path.
     */
    public DrawBean() {
        if (null == paint) {
            paint     = new Paint();
        }
        if (null == path) {
            path      = new Path();
        }
    }

    /**
     * Empties the path but keeps the same Path and Paint objects, and leaves x, y, index,
     * lastIndex and the screen sizes unchanged.
     */
    public void reset() {
        path.reset();
        needStart   = true;
        isDrawPoint = 0;
        isEraser = false;
    }

    /**
     * Must run before convertY or getConvertY, or both treat the screen height as 0 and return y
     * unchanged.
     */
    public void init(int width,int height) {
        perScreenWidth = width;
        perScreenHeight = height;

    }


    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    /**
     * Subtracts index whole screen heights: with height 1000, y 2500 and index 2 the result is
     * 500.
     */
    public float convertY(float y,int index) {
        return y - perScreenHeight * index;
    }
    /**
     * Uses the stored y and index minus lastIndex: height 1000, y 1200, index 3, lastIndex 2 gives
     * 200; equal indexes return y as is.
     */
    public float getConvertY() {
        return y- (getIndex() - getLastIndex()) * perScreenHeight;
    }
    public void setY(float y) {
        this.y = y;
    }

    public boolean isNeedStart() {
        return needStart;
    }

    public void setNeedStart(boolean needStart) {
        this.needStart = needStart;
    }

    public int getIsDrawPoint() {
        return isDrawPoint;
    }

    public void setIsDrawPoint(int isDrawPoint) {
        this.isDrawPoint = isDrawPoint;
    }

    public boolean isEraser() {
        return isEraser;
    }

    public void setEraser(boolean eraser) {
        isEraser = eraser;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
    public int getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }
}
