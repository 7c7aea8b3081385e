/*
 * Draws "index/total" labels, such as "2/3", into the bottom-right corner of a page's canvas using
 * one shared static Paint. Each call first fills the label box with the canvas background colour
 * so that an older label is covered. Pages whose bitmap is not in memory are skipped and get
 * false.
 */
package com.dralatro.tutor2.whiteboard.core;

import android.graphics.Color;
import android.graphics.Paint;

import com.github.gallerio.libDroid.util.StringUtils;
import com.dralatro.common.Configuration;

public class PageNumberPainter {
	static final String TAG = "ScreenNumberPainter";
	static float txtWid = 0;
	static float leftPadding = 30;
	static float topPadding = 20;
	private static Paint txtPaint = new Paint();
	static {
		txtPaint.setAntiAlias(true);
		txtPaint.setColor(Color.BLACK);
		setParas(20, 30, 20);
	}
	/**
	 * Arguments that are not positive keep the current value. The box width is measured from the
	 * text "8/8" and reused for every label.
	 */
	public static void setParas(float txtSize, float leftMargin,
			float topMargin) {
		if (txtSize > 0) {
			txtPaint.setTextSize(txtSize);
			txtWid = txtPaint.measureText("8/8");
		}
		if (leftMargin > 0) {
			leftPadding = leftMargin;
		}
		if (topMargin > 0) {
			topPadding = topMargin;
		}
	}

	public static boolean paintPageNo(Page scr, int totalPageCount) {
		return paintPageNo(scr, PageNumberPainter.getPageNo(scr.getPageIndex(), totalPageCount));
	}


    public static synchronized boolean paintPageNo(Page scr, String msg) {
        boolean re = false;
        if (txtPaint != null && scr != null && scr.getCanvas() != null
                && scr.isCacheInMem() && !StringUtils.isNullOrEmpty(msg)) {
            re = true;
            if (!msg.equals(scr.getPageNo()))
                scr.setPageNo(msg);

            // The box's right edge sits leftPadding from the page's right side. Because ascent is
            // negative, the text baseline lands topPadding above the page bottom (20 pixels by
            // default), and the box spans from ascent to descent around it.
            float left = scr.getWidth() - txtWid - leftPadding;
            float top = (float) scr.getHeight() + txtPaint.ascent()
                    - (float) topPadding;
            float right = left + txtWid;
            float bottom = top + txtPaint.descent() + Math.abs(txtPaint.ascent());
			scr.getCanvas().save();
            scr.getCanvas().clipRect(left, top, right, bottom);
			scr.getCanvas().drawColor(Configuration.CANVAS_BG);

            scr.getCanvas().drawText(msg, left, top + Math.abs(txtPaint.ascent()), txtPaint);
			scr.getCanvas().restore();
        }
        return re;
    }

	/**
	 * Index is 0-based, so index 1 of 3 pages gives "2/3".
	 */
	public static String getPageNo(int index, int totalPageCount) {
		return (index + 1) + "/" + totalPageCount;
	}
}
