/*
 * Contract for a drawing brush. It receives a Handler and a Canvas to draw on and carries a pen
 * width, color, MaskFilter and an integer tag. It takes a stroke as touchDown, touchMove and
 * touchUp calls, each carrying a WritePoint.
 */
package com.dralatro.eden.writePlate;

import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.os.Handler;

import com.dralatro.eden.writePlate.feeds.WritePoint;

public interface IBrush {

    /**
     * 设置笔刷使用的 Handler
     * @param handler 父消息处理器
     */
    void setHandler(Handler handler);

    /**
     * 设置笔刷在 canvas 上运行
     * @param canvas Canvas
     */
    void setCanvas(Canvas canvas);

    /**
     * 设置笔刷的 MaskFilter
     */
    void setMaskFilter(MaskFilter maskFilter);

    //****************************************************************
    //** 笔刷大小
    //****************************************************************
    void setPenWidth(float width);
    /**
     * Pairs with setPenWidth; this interface fixes no unit or range.
     */
    float getPenWidth();

    //****************************************************************
    //** 笔刷颜色
    //****************************************************************
    void setPenColor(int color);
    int getPenColor();

    //****************************************************************
    //** 笔刷写入数据
    //****************************************************************
    void touchDown(WritePoint point);
    void touchMove(WritePoint point);
    void touchUp(WritePoint point);

    /**
     * 设置笔刷的标识信息
     * @param tag 标识
     */
    void setTag(int tag);
    /**
     * Returns the identifier stored by setTag.
     */
    int getTag();

}
