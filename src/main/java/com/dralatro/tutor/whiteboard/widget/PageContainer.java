/*
 * Hosts a shared whiteboard: a WriteView (drawer) for ink sits over a vertically scrolled column
 * of per-page ImageViews (imgParent), and a PageManager holds page bitmaps and the scroll offset
 * in hundredths of a page height. Before any scroll or page change, coverDrawer bakes the drawer's
 * ink into the pages it covers and clears it. scrollAbs then shows bitmaps for the page in view
 * and its neighbours, and queues the other pages to be written to disk. Remote actions arrive in
 * addTrace and are replayed as images, scrolls, pen settings or pen points. InnerHandler runs
 * bitmap loads, disk caching and pen-cursor hiding through delayed messages. Call initSize before
 * layout and initAnyChat before replaying traces.
 */
package com.dralatro.tutor.whiteboard.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Int2;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.gallerio.libDroid.util.MiscUtils;
import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.eden.writePlate.feeds.WritePoint;
import com.dralatro.eden.writePlate.widget.WriteView;
import com.dralatro.libcommon.Constant;
import com.dralatro.libcommon.R;
import com.dralatro.libcommon.Utils;
import com.dralatro.tutor.socket.Configuration;
import com.dralatro.tutor.whiteboard.core.Page;
import com.dralatro.tutor.whiteboard.core.PageManager;
import com.dralatro.tutor.whiteboard.core.PageNumberPainter;
import com.dralatro.tutor.whiteboard.data.ImageFeed;
import com.dralatro.tutor.whiteboard.data.TraceRecord;
import com.dralatro.tutor.whiteboard.data.UserType;
import com.dralatro.tutor.whiteboard.view.DrawPenView;
import com.dralatro.tutor.whiteboard.view.ShadowCoverView;
import com.dralatro.tutor.whiteboard.widget.iml.AnyChatActionIml;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.List;

/**
 * Offsets passed to the PageManager are percentages of one page height, so 0 is the top of page 0
 * and 250 is halfway down page 2.
 */
public class PageContainer extends LinearLayout {

    static final String TAG = "PageContainer";
    public static final int ERROR_ADD_FAILED = -1;
    /**
     * scrollUp and scrollDown move by half a page per call.
     */
    static final int OFFSET_STEP_PERCENT = 50;
    static final int MSG_INIT_UNDER_IMG = 3;
    static final int MSG_LOAD_CACHE = 512;
    /**
     * Disk-cache messages use what = 1024 + page index, which the handler's default branch turns
     * back into the index. MSG_DISMISS_DRAW_PEN is 1280, so indexes from 256 upward would collide
     * with it.
     */
    static final int MSG_CACHE_PAGE_START = 1024;
    static final int MSG_DISMISS_DRAW_PEN = 1280;

    ViewGroup imgParent;
    WriteView drawer;
    View rightView;
    View downView;
    DrawPenView drawPenView;

    /**
     * Base drawing size from initSize, passed to PageManager.initRuntime on each qualifying size
     * change. Both stay 0 until initSize is called.
     */
    int mBaseWidth = 0, mBaseHeight = 0;
    PageManager pm = new PageManager();
    UserType userType = UserType.User;

    /**
     * Finger scrolls on the drawer arrive as a float distance, are truncated to whole pixels and
     * are applied by scrollFinger.
     */
    AnyChatActionIml listener = new AnyChatActionIml() {
        @Override
        public void onScroll(float distance) {
            scrollFinger((int) distance);
        }
    };

    public PageContainer(Context context) {
        super(context);
        initScreen();
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreen();
    }

    public PageContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScreen();
    }

    /**
     * Configuration is loaded before inflating. In the layout editor the method returns before the
     * child lookups, which leaves drawer and the other views null; that is why the public pen and
     * scroll setters check drawer for null.
     */
    protected void initScreen() {

        loadConfiguration();

        inflate(getContext(), R.layout.layout_whiteboard, this);

        if (isInEditMode()) {
            return;
        }

        drawer = (WriteView) findViewById(R.id.drawerTrackView);
        drawer.setWriteListener(listener);
        imgParent = (ViewGroup) findViewById(R.id.drawerImageList);

        rightView = findViewById(R.id.rightView);
        downView = findViewById(R.id.downView);

        drawPenView = (DrawPenView) findViewById(R.id.iv_draw_pen);

    }

    /**
     * Thumbnail size and canvas colour are static Configuration values. They are filled once, and
     * later calls skip the load if either thumbnail dimension is already non-zero.
     */
    void loadConfiguration() {
        if (isInEditMode()) {
            return;
        }

        if (Configuration.ThumbnailWidth != 0 || Configuration.ThumbnailHeight != 0) {
            return;
        }

        Configuration.ThumbnailHeight = getResources().getDimensionPixelSize(R.dimen.tutor_ThumbnailHeight);
        Configuration.ThumbnailWidth = getResources().getDimensionPixelSize(R.dimen.tutor_ThumbnailWidth);

        Configuration.CANVAS_BG = getResources().getColor(R.color.canvas_bg);
    }

    public PageManager getPageManager() {
        return pm;
    }

    /**
     * The new view is appended at the end of imgParent. Callers pass the next index in sequence,
     * so that getChildAt(pageIndex) and the tag stay equal to the page index.
     */
    private void addImageView(int pageIndex, boolean loadBitmap) {
        ImageView img = (ImageView) View.inflate(getContext(), R.layout.layout_whiteboard_item, null);
        if (loadBitmap) {
            reloadViewBitmap(img, pm.getPage(pageIndex));
        }
        img.setTag(pageIndex);
        imgParent.addView(img, new LinearLayout.LayoutParams(pm.getSubWidth(), pm.getSubHeight()));
    }

    /**
     * Configures the action listener with the page manager, this view's handler, a trace count of
     * 0 and the first-command flag. The listener is started before the cache directory is set. A
     * null or empty order ID throws before any state changes.
     */
    public void initAnyChat(AnyChatActionIml.SendMessage sendMessage, String strOrderID, UserType userType) throws
            InvalidParameterException {
        if (StringUtils.isNullOrEmpty(strOrderID)) {
            throw new InvalidParameterException("parameters invalid.");
        }

        this.userType = userType;

        listener.setUserTraceVersion(2);
        listener.setScreenManager(pm).setUserType(this.userType).setStrOrderID(strOrderID)
                .setHandler(mHandler).setTracesNum(0).setIsFirstCommand(true);
        listener.setSendMessage(sendMessage);
        listener.start();

        // Each order gets its own cache folder under the app cache directory, named after the
        // order ID.
        pm.setCacheDir(getCacheDir(strOrderID));
    }

    public boolean isEnableWrite() {
        return drawer != null && drawer.isEnableWrite();
    }

    public void setEnableWrite(boolean enabled) {
        if (drawer != null) {
            drawer.setEnableWrite(enabled);
        }
    }

    public boolean isEnableFingerScroll() {
        return drawer != null && drawer.isEnableScroll();
    }

    public void setEnableFingerScroll(boolean enabled) {
        if (drawer != null) {
            drawer.setEnableScroll(enabled);
        }
    }

    /**
     * The path is resolved against the app cache directory as RunTime/<order ID>.
     */
    protected String getCacheDir(String strOrderID) {
        return new File(getContext().getCacheDir(), "/RunTime/" + strOrderID).getAbsolutePath();
    }

    /**
     * Only stores the size. It takes effect at the next onSizeChanged that passes that method's
     * filters.
     */
    public void initSize(int width, int height) throws InvalidParameterException {
        if (width <= 0 || height <= 0) {
            throw new InvalidParameterException("Width and height must bigger than 0. width/height:"
                    + width + "/" + height);
        }

        this.mBaseHeight = height;
        this.mBaseWidth = width;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (isInEditMode()) {
            return;
        }
        LogManager.i(TAG, "onSizeChanged: w/h/oldw/oldh=" + w + "|" + h + "|" + oldw + "|" + oldh
                +",mw:"+mBaseWidth+",mh:"+mBaseHeight);

        // The layout is rebuilt only when the new size is non-zero, the width changed, the width
        // differs from the current page width plus horizontal padding, and the view is landscape
        // or square.
        if (w == 0 || h == 0 || w == oldw
                || pm.getSubWidth() + getPaddingLeft() + getPaddingRight() == w || w < h) return;

        // The page size is derived from the base size and the padded content area, and the drawer
        // is sized to exactly one page.
        pm.initRuntime(mBaseWidth, mBaseHeight, w - getPaddingLeft() - getPaddingRight(),
                h - getPaddingBottom() - getPaddingTop());
        drawer.setLayoutParams(new RelativeLayout.LayoutParams(pm.getSubWidth(), pm.getSubHeight()));

        int penWidth = Constant.getMaxPenWidth(),
                pageLeft = getResources().getDimensionPixelSize(R.dimen.tutor_pageNoLeftPadding),
                pageTop = getResources().getDimensionPixelSize(R.dimen.tutor_pageNoTopPadding),
                pageNumSize = getResources().getDimensionPixelSize(R.dimen.textSize_20);
        float density = getDensity();
        // Converts the page-number padding from pixels to density-independent units. For example,
        // 30 px at density 3.0 becomes 10.
        pageLeft /= density;
        pageTop /= density;

        PageNumberPainter.setParas(pageNumSize, pageLeft, pageTop);
        drawer.setPenWidth(penWidth);
        LogManager.d(TAG, "userType 2:" + userType);
        // For the user type whose result is "1", the right and bottom margin views are filled with
        // the canvas colour.
        if (UserType.getResult(userType).equals("1")) {
            rightView.setBackgroundColor(getResources().getColor(R.color.canvas_bg));
            downView.setBackgroundColor(getResources().getColor(R.color.canvas_bg));
        }
    }

    public void setPaintColor(int color) {
        if (drawer != null && drawer.getDefaultBrush() != null) {
            drawer.getDefaultBrush().setPenColor(color);
        }
    }

    public void setPaintWidth(float penWith) {
        if (drawer != null && drawer.getDefaultBrush() != null) {
            drawer.getDefaultBrush().setPenWidth(penWith);
        }
    }

    /**
     * Pending ink is baked into the pages first, so a page holding only undrawn ink is not
     * reported as empty.
     */
    public int getNextEmptyPage() {
        coverDrawer();

        return pm.getNextEmptyPage();
    }

    /**
     * Returns the page index the image was placed on, or ERROR_ADD_FAILED for a null feed, a
     * missing or zero-length file, a full board, or a failed PageManager add.
     */
    public synchronized int addImage(ImageFeed info) {
        int index = ERROR_ADD_FAILED;
        if (info == null) {
            return index;
        }

        File fi = new File(info.getFileName());
        if (!fi.exists() || fi.length() == 0) {
            return index;
        }

        coverDrawer();

        index = info.getPageIndex();
        // Requested indexes outside 0..7 fall back to the next empty page. A negative result from
        // that means no page is free.
        if (index < 0 || index > 7) {
            index = pm.getNextEmptyPage();
        }

        if (index < 0) {
            index = ERROR_ADD_FAILED;
            LogManager.w(TAG, "no space to add image.");
            return index;
        }

        info.setPageIndex(index);
        boolean result = pm.addImage(info);
        if (!result) {
            index = ERROR_ADD_FAILED;
        } else {
            // On success the view jumps to the top of the image's page. For example, page 2 with a
            // page height of 600 gives offset 200 and scrollY 1200.
            setOffsetPercent(index * 100);
            scrollAbs(pm.getSubHeight() * index);
            imgParent.invalidate();
        }

        return index;
    }

    public int getOffsetPercent() {
        return pm.getOffsetPercent();
    }

    public void setOffsetPercent(int offsetPercentVal) {
        pm.setOffsetPercent(offsetPercentVal);
    }

    /**
     * Replays records in order and returns false if the list is empty or any image failed to add.
     * Later records are still applied after a failure. Action 5 is a scroll, 7 with command type 1
     * toggles writing, 8 with command type 2 sets pen colour and width, and any other action is
     * replayed as a pen point.
     */
    public synchronized boolean addTrace(List<TraceRecord> records) {
        boolean result = false;
        if (records == null || records.isEmpty()) {
            return result;
        }
        result = true;

        for (TraceRecord item : records) {
            if (item.isImageItem()) {
                setOffsetPercent(item.getOffset());
                int imgSize = item.getImages().size();
                for (int i = 0; i < imgSize; i++) {
                    result &= addImage(item.getImages().get(i)) != ERROR_ADD_FAILED;
                }
            } else if (item.getAction() == 5) {
                pageScrollY(item);
            } else if (item.getAction() == 7) {
                if(item.getCommandType() == 1) {
                    setEnableWrite(item.isEnableWrite());
                }
            } else if(item.getAction() == 8) {
                if (item.getCommandType() == 2) {
                    setPaintColor(item.getColor());
                    setPaintWidth(item.getPenWidth());
                }
            } else {
                writePoint(item);
            }
        }
        // The drawer is redrawn once after the whole batch, not per point.
        refreshDraw();

        return result;
    }

    /**
     * Moves the view to the record's offset before drawing the point, so the coordinates land on
     * the page the sender saw.
     */
    private void writePoint(TraceRecord item) {
        if (item == null) {
            return;
        }
        // Compared before the offset is overwritten. Only a changed offset needs baking and page
        // reloads.
        boolean needCover = (item.getOffset() != getOffsetPercent());
        setOffsetPercent(item.getOffset());
        // For example, page height 600 and offset 150 give 900. If the drawer is 600 tall and the
        // maximum height is 1200, 1500 exceeds it, so the target is clamped to 600, the last
        // position where the drawer still fits.
        int targetY = (int) (pm.getSubHeight() * (item.getOffset() / 100.0f));
        if (drawer.getHeight() + targetY > pm.getMaxHeight()) {
            targetY = pm.getMaxHeight() - drawer.getHeight();
        }
        if (needCover) {
            coverDrawer();
            scrollAbs(targetY);
        } else {
            // Same offset: the drawer's ink is still aligned, so only the column is scrolled,
            // without baking or reloading bitmaps.
            imgParent.scrollTo(0, targetY);
        }

        float x = item.getX();
        float y = item.getY();
        WritePoint point = new WritePoint(x, y,
                item.getEventTime(), item.getPressure());
        point.color = item.getColor();
        point.penWidth = item.getPenWidth();

        switch (item.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawer.touchDown(2, point);
                // Each down or move cancels a pending hide so the pen cursor stays visible while
                // points keep coming. Up or cancel schedules the hide 500 ms later.
                mHandler.removeMessages(MSG_DISMISS_DRAW_PEN);
                drawPenView.autoMouse(point, drawer.getWidth(), drawer.getHeight());
                break;
            case MotionEvent.ACTION_MOVE:
                drawer.touchMove(2, point);
                mHandler.removeMessages(MSG_DISMISS_DRAW_PEN);
                drawPenView.autoMouse(point, drawer.getWidth(), drawer.getHeight());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawer.touchUp(2, point);
                mHandler.removeMessages(MSG_DISMISS_DRAW_PEN);
                mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DRAW_PEN, 500);
                break;
        }
    }

    /**
     * Uses the same drawer id, 2, that writePoint passes with remote points.
     */
    public void refreshDraw() {
        //做老师网络数据刷新显示
        drawer.refreshUI(2);
    }

    /**
     * Applies a remote scroll the same way writePoint positions the view. It then marks the page
     * at offset / 100 as dirty; for example, offset 250 marks page 2.
     */
    private void pageScrollY(TraceRecord item) {
        boolean needCover = (item.getOffset() != getOffsetPercent());
        setOffsetPercent(item.getOffset());
        int targetY = (int) (pm.getSubHeight() * (item.getOffset() / 100.0f));
        if (drawer.getHeight() + targetY > pm.getMaxHeight()) {
            targetY = pm.getMaxHeight() - drawer.getHeight();
        }
        if (needCover) {
            coverDrawer();
            scrollAbs(targetY);
        } else {
            imgParent.scrollTo(0, targetY);
        }

        Page p = pm.getPages().get(item.getOffset() / 100);
        if (p != null) {
            p.setDirty(true);
        }
    }

    /**
     * Integer division gives the page under a scroll position. For example, scrollY 1300 with page
     * height 600 gives page 2.
     */
    private int getCurStartPageIndex(int mOffset) {
        return (int) mOffset / pm.getSubHeight();
    }

    /**
     * Makes sure the child view for a page exists and shows a live bitmap before ink is baked into
     * that page. A missing child is appended, which lines up with the index only when the index
     * equals the current child count. A child whose tag does not match is only logged.
     */
    void loadBasicView(int curPageIdx) {
        Page scr = pm.getPage(curPageIdx);
        View view = imgParent.getChildAt(curPageIdx);
        ImageView v;
        if (view == null) {
            addImageView(curPageIdx, true);
        } else if ((!(view instanceof ImageView))
                || (view.getTag() == null || !view.getTag().toString().equals("" + curPageIdx))) {
            LogManager.e(TAG, "getTag but not equal to page index."
                    + curPageIdx);
        } else {
            boolean resetImage = true;
            v = (ImageView) view;
            BitmapDrawable bd = (BitmapDrawable) v.getDrawable();
            // A null or recycled foreground bitmap is recycled if present and then reloaded from
            // the page.
            if (bd != null && bd.getBitmap() != null && !bd.getBitmap().isRecycled()) {
                resetImage = false;
            }
            if (resetImage) {
                if (bd != null && bd.getBitmap() != null) {
                    bd.getBitmap().recycle();
                }
                reloadViewBitmap(v, scr);
            }
        }
    }

    /**
     * Splits the drawer's cached bitmap into slices by page boundary and writes each slice into
     * its page. This uses the column's current scroll position, so callers run it before
     * scrolling.
     */
    public void coverDrawer() {
        if (drawer == null || !drawer.isDirty()) {
            return;
        }

        int mOffset = imgParent.getScrollY();
        Bitmap bmp = drawer.getCacheBMP();
        if (bmp == null) {
            return;
        }
        // Only rows up to the bottom of the dirty rectangle are copied. A bottom outside the
        // bitmap falls back to the full bitmap height.
        float dirtyHeight = drawer.getDirtRect().bottom + 1;
        if (dirtyHeight <= 0 || dirtyHeight > bmp.getHeight()) {
            dirtyHeight = bmp.getHeight();
        }
        int curScrIdx = getCurStartPageIndex(mOffset);
        // The first slice runs from the scroll position to the end of that page. For example, page
        // height 600 and scrollY 900 give page 1 and a first slice of 300 rows.
        int firstPageCoverHeight = (curScrIdx + 1) * pm.getSubHeight() - mOffset;
        int height = firstPageCoverHeight, curStartY = 0;
        int bmpWidth = drawer.getCacheBMP() == null ? drawer.getWidth() : drawer
                .getCacheBMP().getWidth();
        if (bmpWidth <= 0) {
            LogManager.e(TAG, "cover drawer error: width is " + bmpWidth);
            return;
        }
        while (true) {
            loadBasicView(curScrIdx);
            // The last slice is trimmed to the dirty height plus one row, and to the bitmap.
            // Continuing the example with dirtyHeight 451: the first slice covers 0..299 into page
            // 1. The second slice is trimmed to 152 rows into page 2, after which curStartY 452
            // ends the loop.
            if (curStartY + height > dirtyHeight) {
                height = (int) (dirtyHeight - curStartY) + 1;
                if (curStartY + height > bmp.getHeight()) {
                    height = bmp.getHeight() - curStartY;
                }
            }
            if (height <= 0) {
                break;
            }
            Bitmap tmp = Bitmap.createBitmap(bmp, 0, curStartY, bmpWidth, height);
            // In the first page the slice is placed at the scroll position within that page (600 -
            // 300 = 300 in the example). Later pages receive slices at their top.
            pm.setPartBitmap(curScrIdx, tmp, 0,
                    curScrIdx == getCurStartPageIndex(mOffset)
                            ? pm.getSubHeight() - firstPageCoverHeight : 0);
            tmp.recycle();
            curStartY += height;
            if (curStartY >= dirtyHeight) {
                break;
            }
            height = pm.getSubHeight();
            curScrIdx++;
        }

        // Clearing after baking keeps the same ink from being written into the pages twice.
        drawer.clear();
    }

    /**
     * Does nothing once the drawer's bottom reaches the maximum height. The offset grows by 50
     * even when the target is clamped, and the peer is told the new offset after the local scroll.
     */
    public synchronized void scrollDown() {
        int curScrollY = imgParent.getScrollY();
        if (drawer.getHeight() + curScrollY < pm.getMaxHeight()) {
            int targetY = (int) (pm.getSubHeight() * ((getOffsetPercent() + OFFSET_STEP_PERCENT) / 100.0F));
            if (drawer.getHeight() + targetY > pm.getMaxHeight()) {
                targetY = pm.getMaxHeight() - drawer.getHeight();
            }
            if (targetY != curScrollY) {
                setOffsetPercent(getOffsetPercent() + OFFSET_STEP_PERCENT);
                // Baking runs after the offset update but before scrollAbs, while imgParent still
                // has the old scroll position that the ink was drawn against.
                coverDrawer();
                scrollAbs(targetY);
                sendScreenJump(getOffsetPercent());
            }
        }
    }

    /**
     * Moves up half a page. If the computed target is negative or lies below the current scroll
     * position, it jumps to the top with offset 0.
     */
    public synchronized void scrollUp() {
        if (getOffsetPercent() > 0) {
            int targetY = (int) (pm.getSubHeight() * ((getOffsetPercent() - OFFSET_STEP_PERCENT) / 100.0F));
            int curScrollY = imgParent.getScrollY();
            if (curScrollY - targetY < 0 || targetY < 0) {
                targetY = 0;
                setOffsetPercent(0);
            } else {
                setOffsetPercent(getOffsetPercent() - OFFSET_STEP_PERCENT);
            }
            if (targetY != curScrollY) {
                coverDrawer();
                scrollAbs(targetY);
                sendScreenJump(getOffsetPercent());
            }
        }
    }

    /**
     * The new position is clamped to 0..maxHeight and turned into a truncated percentage capped at
     * 700, the top of page 7. For example, scrollY 600 plus distance 90 with page height 600 gives
     * 115, and the view scrolls to 690. Unlike the button scrolls, this does not call
     * sendScreenJump.
     */
    synchronized void scrollFinger(int distance) {
        int curScrollY = imgParent.getScrollY();
        int absOffset = curScrollY + distance;
        if (absOffset < 0) absOffset = 0;
        else if (absOffset > pm.getMaxHeight()) {
            absOffset = pm.getMaxHeight();
        }
        int offsetPercent = (int) (absOffset * 1.0f / pm.getSubHeight() * 100.0F);
        if (offsetPercent > 700) offsetPercent = 700;
        LogManager.d(TAG, "scrollFinger=" + distance + " offsetPercent=" + offsetPercent + "/" + getOffsetPercent());
        if (offsetPercent != getOffsetPercent()) {
            setOffsetPercent(offsetPercent);
            coverDrawer();
            scrollAbs((int) (getOffsetPercent() / 100.0F * pm.getSubHeight()));
        }
    }

    /**
     * Scrolls the column, grows it with page views until they reach the bottom of the drawer's
     * window, and then swaps bitmaps so only nearby pages stay loaded. Negative or unchanged
     * positions are ignored.
     */
    void scrollAbs(int pos) {
        if (pos < 0 || Float.compare(imgParent.getScrollY(), pos) == 0) {
            return;
        }

        imgParent.scrollTo(0, pos);
        int curIdx = getCurStartPageIndex(imgParent.getScrollY());
        int height = drawer.getHeight() == 0 ? pm.getSubHeight() : drawer.getHeight();
        // For example, scrollY 1200, window 600, page height 600 and 2 children: 1800 > 1200 adds
        // page 2, and then 1800 > 1800 fails and the loop stops.
        while (imgParent.getScrollY() + height > pm.getSubHeight() * imgParent.getChildCount()) {
            int idx = imgParent.getChildCount();
            addImageView(idx, true);
        }

        // Pages within one page of the visible start page are reloaded. Others lose their bitmaps
        // and are queued for disk caching.
        Int2 param = getPageIndexStart2End(curIdx);
        for (int i = 0; i < imgParent.getChildCount(); i++) {
            Page page = pm.getPages().get(i);
            if (page == null) {
                continue;
            }
            View v = imgParent.getChildAt(i);
            if (v instanceof ImageView) {
                ImageView img = (ImageView) v;
                if (i >= param.x && i <= param.y) {
                    reloadViewBitmap(img, page);
                } else {
                    img.setImageBitmap(null);
                    img.setBackgroundDrawable(null);
                    cachePage(page);
                }
            }
        }
    }

    /**
     * Only pages held in memory are queued. Removing the message first restarts the 1 s delay, so
     * repeated scrolls past a page cause a single disk write.
     */
    private void cachePage(Page page) {
        if (page == null)
            return;

        if (page.isCacheInMem()) {
            int what = MSG_CACHE_PAGE_START + page.getPageIndex();
            mHandler.removeMessages(what);
            mHandler.sendEmptyMessageDelayed(what, 1000);
        }
    }

    /**
     * If the view's background already holds a live bitmap, only the page number is repainted, and
     * only when it no longer matches the page count. Otherwise the bitmap is loaded on the
     * executor and posted back as MSG_LOAD_CACHE, with the page index in arg1, for the handler to
     * set on the UI side.
     */
    private void reloadViewBitmap(ImageView img, final Page page) {
        if (img == null || page == null) {
            return;
        }

        Drawable drawable = img.getBackground();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            if (bmpDrawable.getBitmap() != null && !bmpDrawable.getBitmap().isRecycled()) {
                // 判断页数是否正确
                if (!PageNumberPainter.getPageNo(page.getPageIndex(), pm.getPageCount())
                        .equals(page.getPageNo())) {
                    if (!page.isLoadCacheWorking()) {
                        PageNumberPainter.paintPageNo(page, pm.getPageCount());
                    }
                }
                return;
            }
        }

        // The loading flag keeps a page from being loaded twice at once. The pending disk-cache
        // message is cancelled so the page is not evicted while it comes back into view.
        if (!page.isLoadCacheWorking()) {
            mHandler.removeMessages(MSG_CACHE_PAGE_START + page.getPageIndex());
            page.setLoadCacheWorking(true);
            MiscUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bmp = page.getCacheBmp();
                    PageNumberPainter.paintPageNo(page, pm.getPageCount());
                    mHandler.obtainMessage(MSG_LOAD_CACHE, page.getPageIndex(), 0, bmp).sendToTarget();
                    LogManager.i(TAG, "scrollAbs load bitmap finished...page="
                            + page.getPageIndex());
                    page.setLoadCacheWorking(false);
                }
            });
        }
    }

    /**
     * Returns a window of three page indexes around curIdx, shifted to fit 0..pageCount-1. For
     * example, curIdx 0 gives 0..2, and curIdx 7 with 8 pages gives 5..7. With 2 pages, the start
     * shifts to -1 and is clamped, giving 0..1.
     */
    private Int2 getPageIndexStart2End(int curIdx) {
        Int2 result = new Int2();
        int half = 1;
        int startIdx = curIdx - half, endIdx = curIdx + half;
        if (startIdx < 0) {
            endIdx -= startIdx;
            startIdx = 0;
        }

        int lastIdx = pm.getPageCount() - 1;
        if (endIdx > lastIdx) {
            startIdx -= endIdx - lastIdx;
            endIdx = lastIdx;
        }

        if (startIdx < 0) {
            startIdx = 0;
        }

        result.x = startIdx;
        result.y = endIdx;

        return result;
    }

    /**
     * Holds the view through a WeakReference, so delayed messages do not keep a detached view
     * alive. Messages that arrive after the view is collected are dropped.
     */
    static class InnerHandler extends Handler {

        WeakReference<PageContainer> mReference;

        InnerHandler(PageContainer pageContainer) {
            mReference = new WeakReference<>(pageContainer);
        }

        @Override
        public void handleMessage(Message msg) {
            PageContainer pageContainer = mReference.get();
            if (pageContainer == null) {
                return;
            }
            switch (msg.what) {
                case MSG_INIT_UNDER_IMG:
                    // Until the page size is known, this retries every 100 ms, keeping at most one
                    // pending retry. It then scrolls to the top and rebuilds the column with pages
                    // 0 to 2.
                    if (pageContainer.pm.getSubHeight() <= 0 || pageContainer.pm.getSubWidth() <= 0) {
                        removeMessages(MSG_INIT_UNDER_IMG);
                        sendEmptyMessageDelayed(MSG_INIT_UNDER_IMG, 100);
                    } else {
                        pageContainer.imgParent.scrollTo(0, 0);
                        pageContainer.imgParent.removeAllViews();
                        for (int i = 0; i < 3; i++) {
                            pageContainer.addImageView(i, true);
                        }
                    }
                    break;
                case MSG_LOAD_CACHE: {
                    // Runs after a background load. The bitmap becomes the background of the child
                    // at arg1, provided that child is still an ImageView.
                    View view = pageContainer.imgParent.getChildAt(msg.arg1);
                    if (view != null && view instanceof ImageView) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(pageContainer.getResources(),
                                (Bitmap) msg.obj);
                        view.setBackgroundDrawable(bitmapDrawable);
                    }
                }
                break;
                case MSG_DISMISS_DRAW_PEN:
                    pageContainer.drawPenView.setVisibility(View.INVISIBLE);
                    break;
                default: // cache to disk thread
                    // Any other message is a disk-cache request for page what - 1024. The page is
                    // written to disk and its in-memory bitmap is freed on the executor, with
                    // cacheWorking keeping a page from being cached twice at once.
                    int index = msg.what - MSG_CACHE_PAGE_START;
                    final Page page = pageContainer.pm.getPages().get(index);
                    if (page != null && !page.isCacheWorking()) {
                        page.setCacheWorking(true);
                        MiscUtils.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                LogManager.d(TAG, "cache page start, index=" + page.getPageIndex());
                                page.cacheToDisk();
                                page.recycleBmpInMem();
                                LogManager.d(TAG, "cache page finish, index=" + page.getPageIndex());
                                page.setCacheWorking(false);
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Created during field initialisation, before any constructor body runs, so initScreen and
     * initAnyChat can already use it. A plain Handler binds to the Looper of the thread that
     * constructs the view.
     */
    Handler mHandler = new InnerHandler(this);

    /**
     * Frees everything through onStop, returns to offset 0 and posts MSG_INIT_UNDER_IMG, which
     * rebuilds the first three page views once the page size is valid. The message is posted after
     * onStop has cleared the queue, so it survives.
     */
    public void reset() {
        onStop();
        drawer.clear();
        pm.setOffsetPercent(0);
        mHandler.sendEmptyMessage(MSG_INIT_UNDER_IMG);
        System.gc();
    }

    public void onLowMemory() {

    }

    /**
     * Disposes each child's image, resets the page manager, recycles the listener and drops every
     * queued message, including pending disk caching and the pen hide. The loop casts each child
     * to ImageView.
     */
    public void onStop() {

        View view;
        ImageView img;
        for (int i = 0; i < imgParent.getChildCount(); i++) {
            view = imgParent.getChildAt(i);
            img = (ImageView) view;
            Utils.disposeImage(img);
        }

        pm.reset();
        listener.recycle();
        mHandler.removeCallbacksAndMessages(null);
        System.gc();
    }

    /**
     * onStop runs first, so no queued message can reach the drawer after it is destroyed.
     */
    public void onDestroy() {
        onStop();
        drawer.onDestroy();
    }

    /**
     * Both send methods forward to the listener that initAnyChat configured.
     */
    public void sendAddImageBuffer(String info, float x, float y, int pageIndex, int mode) {
        if (listener != null) {
            listener.sendImageBuffer(info, x, y, pageIndex, mode);
        }
    }

    public void sendScreenJump(int offset) {
        if (listener != null) {
            listener.sendSCRJump(offset);
        }
    }

    /**
     * Shows a local preview of an image being sent to page 0..7. Ink is baked and the view scrolls
     * to the page's top before the preview and its progress cover are set on the page's child.
     * This happens only when that child is a ShadowCoverView.
     */
    public synchronized void preSendImageStart(int page, String fileName) {
        if (page < 0 || page >= 8) {
            return;
        }
        Bitmap bitmap = pm.scalePic(null, fileName);
        coverDrawer();
        scrollAbs(pm.getSubHeight() * page);
        View v = imgParent.getChildAt(page);
        if (v != null && v instanceof ShadowCoverView) {
            ShadowCoverView coverView = (ShadowCoverView) v;
            coverView.setImageBitmap(bitmap);
            coverView.setEnableShowCover(true);
        }
    }

    /**
     * Progress and finish act only when the page's child is a ShadowCoverView. Finish removes the
     * preview image and hides the cover.
     */
    public void preSendImage(int page, int progress) {
        View v = imgParent.getChildAt(page);
        if (v != null && v instanceof ShadowCoverView) {
            ShadowCoverView coverView = (ShadowCoverView) v;
            coverView.setProgress(progress);
        }
    }

    public void preSendImageFinish(int page) {
        View v = imgParent.getChildAt(page);
        if (v != null && v instanceof ShadowCoverView) {
            ShadowCoverView coverView = (ShadowCoverView) v;
            coverView.setImageDrawable(null);
            coverView.setEnableShowCover(false);
        }
    }

    /**
     * Returns the display density used to convert page-number padding in onSizeChanged.
     */
    private float getDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        return getResources().getDisplayMetrics().density;
    }

    /**
     * The new type takes effect at the next onSizeChanged that rebuilds the layout, where it
     * decides the margin colours.
     */
    public void setUserType(UserType userType) {
        this.userType = userType;
    }
}
