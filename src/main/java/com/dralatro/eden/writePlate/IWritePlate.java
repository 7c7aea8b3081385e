/*
 * Contract for a writing surface. It holds brushes added one at a time and read back by index. It
 * takes down, move and up touch points, each tagged with a pen key index, and exposes a dirty flag
 * and rectangle for redrawing. It can be cleared or destroyed.
 */
package com.dralatro.eden.writePlate;

import android.graphics.RectF;

import com.dralatro.eden.writePlate.feeds.WritePoint;

public interface IWritePlate {

    /**
     * Turns writing on or off; the interface does not say what touch calls do while off.
     */
    void setEnableWrite(boolean enable);

    //****************************************************************
    //** 笔刷处理
    //****************************************************************
    void addBrush(IBrush brush);
    IBrush getBrush(int index);

    //****************************************************************
    //** 触摸事件处理
    //****************************************************************
    void touchDown(int penKeyIndex, WritePoint point);
    void touchMove(int penKeyIndex, WritePoint point);
    void touchUp(int penKeyIndex, WritePoint point);


    //****************************************************************
    //** 空间操作
    //****************************************************************
    /**
     * 受影响的矩形区域
     */
    RectF getDirtRect();

    /**
     * 画面是否是脏的
     */
    boolean isDirty();

    //****************************************************************
    //** 清理操作
    //****************************************************************
    void clear();
    /**
     * Separate from clear, which empties the surface while keeping the plate usable.
     */
    void onDestroy();
}
