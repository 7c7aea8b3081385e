/*
 * Manages up to eight playback pages and renders their bitmaps on a background HandlerThread
 * through DrawTrailAPI, then hands each bitmap to a handler on the thread that built the manager.
 * Call onAttach before anything else to start the worker thread. initWithDrawTrail sets the page
 * scale and binds the trace records. seek queues a render; the worker draws the current page and
 * the page after it first, then the rest, and posts each bitmap back, where it becomes a page
 * background and triggers a RequestInvalidate update. The volatile recordSeekTime links the two
 * threads so that bitmaps from an older seek are dropped. onDetach routes an exit message through
 * the worker and then the UI handler, which ends drawing and quits the thread.
 */
package com.dralatro.lee.tracesplay;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dralatro.drawtrail.DrawTrailAPI;
import com.dralatro.tutor.whiteboard.core.Page;
import com.dralatro.tutor.whiteboard.core.PageManager;
import com.dralatro.tutor.whiteboard.core.PageNumberPainter;
import com.dralatro.tutor.whiteboard.data.TraceRecord;

import java.util.List;

public class PlayBackPageManager extends PageManager {

    private static final String TAG = "PlayBackScreenManager";
    private TracesDrawApiHelper mDrawApiHelper;

    /**
     * Message codes shared by both handlers; MSG_GET_IMAGE and MSG_EXIT mean different steps on
     * the worker handler and on the UI handler.
     */
    private final static int MSG_GET_IMAGE = 598;
    private final static int MSG_EXIT = 599;
    private final static int MSG_CLEAR_SCREEN = 600;
    private final static int MSG_WRITE_CACHE = 597;

    private static final int DEFAULT_VALUE = -1;
    private final static int MSG_SEEK_END = 601;


    /**
     * Written by seek and by the UI handler, and read on the worker thread in postToUpdateUI,
     * hence volatile; DEFAULT_VALUE means no seek is in progress.
     */
    private volatile int recordSeekTime = DEFAULT_VALUE;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this manager, so
     * every RequestInvalidate callback and page mutation below runs there.
     */
    Handler mUiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_IMAGE:
                    if (msg.obj != null && msg.obj instanceof Bitmap) {
                            drawSeekBg(msg.arg2, (Bitmap) msg.obj);
                    }
                break;

                // Reached only after the worker forwards its own MSG_EXIT, so any render already
                // running finishes before drawApi.end and the looper quit; nulling looper lets a
                // later onAttach start a new thread.
                case MSG_EXIT:
                    if (drawApi != null) {
                        drawApi.end();
                    }
                    if (looper != null) {
                        looper.quit();
                        looper = null;
                    }
                break;
                case MSG_CLEAR_SCREEN: {

                    if (requestInvalidate != null) {
                        requestInvalidate.clearScreen();
                    }
                }
                break;
                case MSG_SEEK_END: {
                    recordSeekTime = DEFAULT_VALUE;
                }
                break;
            }
        }
    };
    RequestInvalidate requestInvalidate;
    HandlerThread looper;
    MyThreadHandler mThreadHandler;
    private DrawTrailAPI drawApi;

    public PlayBackPageManager(RequestInvalidate requestInvalidate) {
        this.requestInvalidate = requestInvalidate;
    }

    /**
     * Returns false when DrawTrailAPI.Init reports a negative result. A second call ends the
     * previous drawApi session and reuses it, but keeps the first helper, so later records,
     * version and base size are ignored.
     */
    public boolean initWithDrawTrail(int baseWidth,
                                     int baseHeight,
                                     int subWidth,
                                     int subHeight,
                                     String dataPath,
                                     String traceName,
                                     List<TraceRecord> records,
                                     int version) {
        init(baseWidth, baseHeight, subWidth, subHeight);
        boolean ret = true;
        if (drawApi == null) {
            drawApi = new DrawTrailAPI();
        } else {
            Log.e(TAG, "initWithDrawTrail drawApi end");
            drawApi.end();
        }
        if (mDrawApiHelper == null) {
            mDrawApiHelper = new TracesDrawApiHelper(records, version, baseWidth, baseHeight);
        }

        // Must follow init, because scaleWidth and scaleHeight are computed there.
        if (drawApi.Init(traceName, dataPath, subWidth, subHeight, scaleWidth, scaleHeight, mDrawApiHelper) < 0) {
            Log.e(TAG, "drawApi int fail");
            ret = false;
        }

        return ret;
    }

    @Override
    public void init(int baseWidth, int baseHeight, int subWidth, int subHeight) {
        super.init(baseWidth, baseHeight, subWidth, subHeight);
        // Scale is sub size over base size; for example, sub width 1080 on base 1920 gives 0.5625.
        scaleWidth = subWidth * 1.0f/getBaseWidth();
        scaleHeight = subHeight * 1.0f/getBaseHeight();
        // Eight page heights, matching the eight-page limit in getPage.
        maxHeight = subHeight * 8;
    }

    @Override
    public void reset() {
        super.reset();
    }

    public void onAttach() {
        if (looper == null) {
            looper = new HandlerThread("playBack looper");
            looper.start();
            mThreadHandler = new MyThreadHandler(looper.getLooper());
        }
    }

    /**
     * Removing any queued clear first means a burst of seeks produces a single pending
     * clearScreen.
     */
    private void postToSeekStart(int seekTime) {
        mUiHandler.removeMessages(MSG_CLEAR_SCREEN);
        Message nextMsg = mUiHandler.obtainMessage(MSG_CLEAR_SCREEN);
        mUiHandler.sendMessage(nextMsg);
    }

    private void postToSeekFinish() {
        Message nextMsg = mUiHandler.obtainMessage(MSG_SEEK_END);
        mUiHandler.sendMessage(nextMsg);
    }

    /**
     * A bitmap is forwarded only while no seek is pending or while it belongs to the latest seek
     * time; otherwise it is not sent to the UI handler.
     */
    private void postToUpdateUI(int seekTime,int pagePosition, int currentIndex, Bitmap bitmap) {
        if (recordSeekTime == seekTime || recordSeekTime == DEFAULT_VALUE) {

            Message nextMsg = mUiHandler.obtainMessage(MSG_GET_IMAGE);
            nextMsg.arg1 = seekTime;
            nextMsg.arg2 = pagePosition;
            nextMsg.obj = bitmap;
            mUiHandler.sendMessage(nextMsg);
        }
    }

    /**
     * Runs on the UI handler thread and takes over the bitmap: it recycles the bitmap after
     * requesting the update, but only when requestInvalidate is set. Positions of 8 or more, or
     * not below the page count, are ignored.
     */
    private void drawSeekBg(int pagePostion, Bitmap bitmap) {
        if (pagePostion < 8 && pagePostion < getPageCount()) {
            Page screen = getPage(pagePostion);
            ((PlayBackPage)screen).setBackground(bitmap);

            for (int i = 0; i < getPageCount(); i++) {
                Page tmpScr = screens.valueAt(i);
                if (tmpScr != null) {
                    PageNumberPainter.paintPageNo(tmpScr, getPageCount());
                }
            }

            if (requestInvalidate != null) {
                requestInvalidate.needUpdate(pagePostion);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Clears pending renders so that the exit message is the next thing the worker handles.
     */
    public void onDetach() {
        if (mThreadHandler != null) {
            mThreadHandler.removeCallbacksAndMessages(null);
            mThreadHandler.sendEmptyMessage(MSG_EXIT);
        }

    }

    @Override
    public Bitmap getCacheBitmap(int pageNo) {
        Page scr = getPage(pageNo);
        return scr != null ? scr.getCacheBmp() : null;
    }

    /**
     * No-op until onAttach has created the worker handler. Each call drops renders that have not
     * started yet, so only the newest seek is queued.
     */
    public void seek(final int time, int progress) {
        Log.d(TAG, "seek time=" + time + ",ScreenIndex=" + progress + ",recordSeekTime=" + recordSeekTime);

        if (mThreadHandler != null) {
            recordSeekTime = time;
            mThreadHandler.removeCallbacksAndMessages(null);
            mThreadHandler.cancel(true);
            // arg2 carries the progress value, whose hundreds give the page index, so progress 250
            // selects page 2.
            Message msg = mThreadHandler.obtainMessage(MSG_GET_IMAGE);
            msg.arg1 = time;
            msg.arg2 = progress;
            msg.obj = getPageCount();
            mThreadHandler.sendMessage(msg);
        }
    }

    @Override
    public PlayBackPage getPage(int pageNo) {
        PlayBackPage scr = null;
        // Only indices 0 to 7 are served; any other index returns null. A missing page is created
        // lazily, stored, and page numbers are then repainted on every page.
        if (pageNo >= 0 && pageNo <= 7) {
            scr = (PlayBackPage) screens.get(pageNo);

            if (scr == null) {
                scr = new PlayBackPage(getSubWidth(), getSubHeight());
                scr.setPageIndex(pageNo);
                scr.setCacheFileName("");
                screens.put(scr.getPageIndex(), scr);
                // getCacheBitmap calls getPage again, which now finds the stored page; its result
                // is discarded.
                getCacheBitmap(scr.getPageIndex());

                //设置页码
                for (int i = 0; i < getPageCount(); i++) {
                    Page tmpScr = screens.valueAt(i);
                    if (tmpScr != null) {
                        PageNumberPainter.paintPageNo(tmpScr, getPageCount());
                    }
                }
            }
        }
        return scr;
    }

    /**
     * Implemented by the view; both callbacks run on the UI handler thread.
     */
    public interface RequestInvalidate {
        void clearScreen();
        void needUpdate(int pagePosition);
    }
    /**
     * Runs on the playback HandlerThread and performs the DrawTrailAPI work for one seek per
     * message.
     */
    class MyThreadHandler extends Handler {
        boolean cancel = false;
        public MyThreadHandler(Looper looper) {
            super(looper);
        }

        public void cancel(boolean cancel) {
        }

        @Override
        public void handleMessage(Message msg) {
            final int MAX_RENDER_COUNT = 8;
            int renderedScreenCount = 8;

            int tmp = 1;
            switch (msg.what) {
                case MSG_GET_IMAGE:
                {
                    final int currentIndex = msg.arg2 / 100;
                    final int lastIndex = msg.arg2 / 100;

                    // The returned count decides whether the page after the current one is drawn
                    // early.
                    int pageCount =  drawApi.DrawCurrent(msg.arg1, msg.arg2);

                    int nextIndex = lastIndex;

                    postToSeekStart(msg.arg1);
                    if (pageCount > 0) {
                        // Removes bitmaps from an earlier render that the UI thread has not yet
                        // consumed, before this seek's bitmaps are posted.
                        mUiHandler.removeMessages(MSG_GET_IMAGE);
                        postToUpdateUI(msg.arg1, lastIndex,currentIndex, drawApi.GetBitmap(lastIndex));

                        // The next page is posted early only when more than one page exists and
                        // the current index is below 7.
                        if (pageCount > 1 && nextIndex < MAX_RENDER_COUNT - 1) {
                            nextIndex += 1;
                            postToUpdateUI(msg.arg1,nextIndex,currentIndex, drawApi.GetBitmap(nextIndex));
                        }
                    }

                    // skip the pages already drawn above
                    int anotherIndex = nextIndex > lastIndex ? nextIndex - tmp : nextIndex;
                    // Trace with progress 250 and a page count of 2: lastIndex 2, nextIndex 3,
                    // anotherIndex 2, tmp 1, so the loop skips pages 2 and 3. With a page count of
                    // 1, tmp is 0 and only page 2 is skipped.
                    tmp = pageCount > tmp ? 1 : 0;

                    for (int i = 0; i < renderedScreenCount && !cancel; i++) {
                        if (i == anotherIndex ||
                                i == anotherIndex + tmp) {
                            continue;
                        }

                        // Each remaining page is drawn for the same seek time before its bitmap is
                        // fetched and posted.
                        drawApi.postDraw(msg.arg1, i);

                        postToUpdateUI(msg.arg1, i,currentIndex, drawApi.GetBitmap(i));
                    }

                    // Posted after all pages, so the UI handler resets recordSeekTime only after
                    // this seek's bitmaps are queued ahead of it.
                    postToSeekFinish();
                }
                break;
                case MSG_EXIT: {
                    mUiHandler.sendEmptyMessage(MSG_EXIT);
                }
                break;
            }
        }
    }

}
