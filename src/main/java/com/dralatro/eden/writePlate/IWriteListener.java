/*
 * Callback for writing input: new scroll position, end of scrolling, and each point.
 */
package com.dralatro.eden.writePlate;

import com.dralatro.eden.writePlate.feeds.WritePoint;

/**
 * 書寫操作
 */
public interface IWriteListener {
    void onScroll(float newScrollY);
    void onAction(WritePoint point);
    void onScrollFinish();
}
