/*
 * A whiteboard page whose whole content can be replaced by a ready-made image, stretched to the
 * page size.
 */
package com.dralatro.lee.tracesplay;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.dralatro.tutor.whiteboard.core.Page;

/**
 * 回放的一页。拖动进度后由DrawTrail画好的整页图片替换本页的内容
 */
public class PlayBackPage extends Page {

    public PlayBackPage(int width, int height) {
        super(width, height);
    }

    /**
     * 用bitmap替换本页的像素，bitmap缩放到页的大小。bitmap之后可以回收
     */
    public synchronized void setBackground(Bitmap bitmap) {
        // With no usable source bitmap or no cache bitmap to draw into, the page is left
        // unchanged.
        if (bitmap == null || bitmap.isRecycled() || getCacheBmp() == null) {
            return;
        }
        eraseBmp();
        // The null source rect takes the whole bitmap, and the destination rect scales it to the
        // page's width and height.
        getCanvas().drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        setDirty(true);
    }
}
