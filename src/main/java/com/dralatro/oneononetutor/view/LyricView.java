/*
 * Draws a scrolling block of up to four lyric lines centred in the text view, with a background
 * thread stepping through the list. showLyric saves the view's existing text, swaps in a new list,
 * resets index under the view's lock and starts a fresh LyricThread. That thread raises
 * scrollOffset one pixel every 10 ms up to 1.5 times the text size, waits for the line's time,
 * then advances index and asks for a redraw. onDraw reads index and scrollOffset to place and fade
 * the lines. stopLyric or detaching the view ends the thread, and stopLyric also puts the saved
 * text back.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;

import java.util.ArrayList;

public class LyricView extends TextView {

    /**
     * Replaced as a whole by showLyric, then read both by onDraw on the UI thread and by
     * LyricThread in the background.
     */
    private ArrayList<LyricContent> lyric = new ArrayList<>();
    public static class LyricContent{
        public long time;
        public String content;
    }
    private Paint currentPaint;
    private Paint notCurrentPaint;
    private Paint clearPaint;
    private Paint appearPaint;
    private float lyricSize;
    /**
     * Pixels the block has moved up in the current step, from 0 up to lyricSize * 3 / 2 (30 at
     * size 20). LyricThread writes it, and onDraw uses it to shift every line and to cross-fade
     * the top and bottom lines.
     */
    private float scrollOffset;
    private int currentColor;
    private int notCurrentColor;

    //当前歌词行序号
    private int index=0;

    /**
     * True between showLyric and stopLyric; while it is false, onDraw leaves the plain TextView
     * drawing alone.
     */
    private boolean isLyric;
    private LyricThread mLyricThread;
    /**
     * Text the view held before showLyric, which stopLyric puts back.
     */
    private String lastText;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLyricThread = new LyricThread();
        currentPaint=new Paint();
        currentPaint.setAntiAlias(true);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        notCurrentPaint = new Paint();
        notCurrentPaint.setAntiAlias(true);
        notCurrentPaint.setTextAlign(Paint.Align.CENTER);
        // Indices 0, 1 and 2 of the LyricView styleable give the current-line colour, the
        // other-line colour and the text size, with fixed ARGB defaults and a size of 20 pixels.
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.LyricView);
        currentColor = array.getColor(0,Color.argb(210, 251, 248, 29));
        notCurrentColor = array.getColor(1,Color.argb(140, 255, 255, 255));
        lyricSize = array.getDimension(2,20);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setFocusable(true);
        if (!isLyric) {
            return;
        }
        // index can equal lyric.size() after the last line advances. A larger index, or a null or
        // empty list, turns lyric mode off instead of drawing.
        if (lyric == null || lyric.size() == 0 || index > lyric.size()) {
            isLyric = false;
            return;
        }
        // Clears the TextView's own text so only the lyric lines show; lastText already holds it.
        setText("");
        currentPaint.setColor(currentColor);
        currentPaint.setTextSize(lyricSize);
        currentPaint.setTypeface(Typeface.SERIF);
        notCurrentPaint.setColor(notCurrentColor);
        notCurrentPaint.setTextSize(lyricSize);
        notCurrentPaint.setTypeface(Typeface.DEFAULT);
        clearPaint = new Paint(notCurrentPaint);
        // The top line fades out as the block scrolls. With a base alpha of 140 and size 20 the
        // step is 140 / 20 = 7 per pixel, so at offset 10 the alpha is 70, and from offset 20 on
        // it is clamped to 0.
        int clearPaintAlpha = clearPaint.getAlpha() - (clearPaint.getAlpha() / (int)lyricSize) * (int) scrollOffset;
        if (scrollOffset == lyricSize) {
            clearPaintAlpha = 0;
        }
        if (clearPaintAlpha < 0) {
            clearPaintAlpha = 0;
        }
        clearPaint.setAlpha(clearPaintAlpha);
        appearPaint = new Paint(notCurrentPaint);
        // The bottom line fades in at the same rate: at offset 10 it is 7 * 10 = 70, and it is
        // capped at the base alpha of 140, which is reached at offset 20.
        int appPaintAlpha = (appearPaint.getAlpha() / (int) lyricSize) * (int) scrollOffset;
        if (appPaintAlpha > appearPaint.getAlpha()) {
            appPaintAlpha = appearPaint.getAlpha();
        }
        appearPaint.setAlpha(appPaintAlpha);
        // From top to bottom the four slots are the line two back (fading out), the previous line,
        // the current line in currentPaint, and the next line (fading in). All four move up by
        // scrollOffset.
        if (index > 1) {
            canvas.drawText(lyric.get(index - 2).content, getWidth() / 2, getHeight() / 2 - lyricSize*2 - scrollOffset, clearPaint);
        }

        if (index != 0) {
            canvas.drawText(lyric.get(index - 1).content, getWidth() / 2, getHeight() / 2 -lyricSize/2 - scrollOffset, notCurrentPaint);
        }
        if (index < lyric.size()) {
            canvas.drawText(lyric.get(index).content, getWidth() / 2, getHeight() / 2 + lyricSize -scrollOffset, currentPaint);
        }
        if (index < lyric.size() - 1) {
            canvas.drawText(lyric.get(index + 1).content, getWidth() / 2, getHeight() / 2 + lyricSize * 5 / 2- scrollOffset, appearPaint);
        }
    }

    public void showLyric(ArrayList<LyricContent> lyric) {
        lastText = getText().toString();
        this.lyric = lyric;
        // The old thread is stopped and index reset under the view's lock, the same lock
        // LyricThread holds when it checks isStop and increments index, so an old thread cannot
        // advance the new list's index after the reset.
        synchronized (this) {
            mLyricThread.stopThread();
            index = 0;
        }
        isLyric = true;
        mLyricThread = new LyricThread();
        mLyricThread.start();
    }

    public void stopLyric() {
        if (mLyricThread != null) {
            mLyricThread.stopThread();
        }
        isLyric = false;
        if (lastText != null) {
            setText(lastText);
        }
    }

    class LyricThread extends Thread {

        public volatile boolean isStop = false;

        @Override
        public void run() {
            // The loop makes one pass more than there are lines, so that extra pass scrolls the
            // last line up before the size check ends the loop.
            postInvalidate();
            //下面就是判断时间，移动歌词了，
            for (int i = 0; i < lyric.size() + 1; i++) {
                scrollOffset = 0;
                // Each step raises the offset by one pixel, sleeps, checks isStop and asks for a
                // redraw from this background thread through postInvalidate.
                while (scrollOffset < (lyricSize * 3 / 2)) {
                    scrollOffset++;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (isStop) {
                        return;
                    }
                    postInvalidate();
                }
                // The extra pass only scrolls, because there is no line at i to wait for.
                if (i >= lyric.size()) {
                    return;
                }
                try {
                    // time is a per-line duration in ms, reduced by the 15 * size ms already spent
                    // scrolling (300 ms at size 20). A shorter line waits no longer, because
                    // Thread.sleep rejects negative values.
                    Thread.sleep(Math.max(0, (long) (lyric.get(i).time - 15 * lyricSize)));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                synchronized (LyricView.this) {
                    if (isStop) {
                        return;
                    }
                    index++;
                }
                postInvalidate();

            }
        }

        /**
         * interrupt wakes a sleeping run, which then returns from its catch block; isStop covers
         * the moments between sleeps.
         */
        public void stopThread() {
            interrupt();
            isStop = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the scroll thread when the view leaves the window.
        mLyricThread.stopThread();
    }

    public int getCurrentColor() {
        return currentColor;
    }

    /**
     * The colour and size setters take effect at the next onDraw, which applies them to the paints
     * on every frame.
     */
    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }

    public int getNotCurrentColor() {
        return notCurrentColor;
    }

    public void setNotCurrentColor(int notCurrentColor) {
        this.notCurrentColor = notCurrentColor;
    }

    public float getLyricSize() {
        return lyricSize;
    }

    public void setLyricSize(float lyricSize) {
        this.lyricSize = lyricSize;
    }
}
