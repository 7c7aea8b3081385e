/*
 * Callback through which a brush reports the rectangle that needs redrawing.
 */
package com.dralatro.eden.writePlate;

import android.graphics.Rect;

/**
 * 笔刷操作接口
 */
public interface IBrushListener {

    void onInvalidate(Rect rect);
}
