/*
 * Draws a "page/total" label such as "2/3" into the lower-right corner of a page's canvas using
 * one shared Paint. Text size and margins are static settings changed through setParas, and the
 * label width is measured once from "8/8", the widest label for eight pages. Before drawing, the
 * label area is clipped and filled with the canvas background colour, so an older label is wiped
 * first. Pages whose bitmap is not in memory are skipped and false is returned.
 */
package com.dralatro.tutor.whiteboard.core;

import android.graphics.Color;
import android.graphics.Paint;

import com.github.gallerio.libDroid.util.StringUtils;
import com.dralatro.tutor.socket.Configuration;

/**
 * Page number painter in screen
 */
public class PageNumberPainter {

    static final String TAG = "ScreenNumberPainter";
    /**
     * Width reserved for every label, so labels of different lengths share one rectangle.
     */
    static float txtWid = 0;
    static float leftPadding = 30;
    static float topPadding = 20;

    private static Paint txtPaint = new Paint();

    static {
        txtPaint.setAntiAlias(true);
        txtPaint.setColor(Color.BLACK);
        setParas(20, leftPadding, topPadding);
    }


    /**
     * 修改页面显示的页码的文字大小和偏移位置（右下角）
     *
     * @param textSize 文字大小，<= 0不设置
     * @param leftPaddingPara 为正数，页码距离右边的间隔
     * @param topPaddingPara  为正数，页码距离底部的间隔
     */
    public static void setParas(float textSize, float leftPaddingPara, float topPaddingPara) {
        // Zero or negative arguments leave the current value unchanged.
        if (textSize > 0) {
            txtPaint.setTextSize(textSize);
            txtWid = txtPaint.measureText("8/8");
        }
        if (leftPaddingPara > 0) {
            leftPadding = leftPaddingPara;
        }
        if (topPaddingPara > 0) {
            topPadding = topPaddingPara;
        }
    }

    /**
     * 绘制页码
     *
     * @param screen    页面对象
     * @param pageCount 总页数
     * @return 绘制是否成功
     */
    public static boolean paintPageNo(Page screen, int pageCount) {
        return paintPageNo(screen, getPageNo(screen.getPageIndex(), pageCount));
    }

    /**
     * Synchronized on the class because every page shares the one Paint object.
     */
    public static synchronized boolean paintPageNo(Page screen, String no) {
        boolean rt = false;
        if (txtPaint != null
                && screen != null
                && screen.getCanvas() != null
                && screen.isCacheInMem() && !StringUtils.isNullOrEmpty(no)) {

            if (!no.equals(screen.getPageNo())) {
                screen.setPageNo(no);
            }

            float left = screen.getWidth() - txtWid - leftPadding;
            // ascent() is negative, so the label box starts |ascent| plus topPadding above the
            // page bottom and ends descent below that baseline.
            float top = screen.getHeight() + txtPaint.ascent() - topPadding;

            float right = left + txtWid;
            float bottom = top + Math.abs(txtPaint.ascent()) + txtPaint.descent();
            screen.getCanvas().save();
            screen.getCanvas().clipRect(left, top, right, bottom);
            // The fill erases any earlier label inside the clip before the new text is drawn.
            screen.getCanvas().drawColor(Configuration.CANVAS_BG);
            screen.getCanvas().drawText(no, left, top + Math.abs(txtPaint.ascent()), txtPaint);

            screen.getCanvas().restore();

            rt = true;

        }

        return rt;
    }

    public static String getPageNo(int pageIndex, int pageCount) {
        // Indexes are zero-based while labels start at one: index 0 with 3 pages gives "1/3".
        int page = pageIndex + 1;
        return page + "/" + pageCount;
    }


}
