/*
 * Whiteboard widget that stacks one image view per page inside a scrolling parent, with a single
 * WriteView drawing layer over them. The scroll position is held in the PageManager as an offset
 * percent, where 100 is one page height. Before each move, coverDrawer copies the layer's dirty
 * strokes onto the pages under the current scroll. scrollAbs then moves the stack, adds views as
 * needed, and keeps bitmaps only for pages near the current one; pages further away are written to
 * disk through delayed handler messages on a background executor. Remote traces replay images,
 * page jumps, write permission and pen points, and local page moves are sent out through the
 * AnyChatActionIml listener.
 */
package com.dralatro.tutor2.whiteboard.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Int2;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.github.gallerio.libDroid.util.MiscUtils;
import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.cloudTutor.libTutor.R;
import com.dralatro.common.Configuration;
import com.dralatro.common.Constant;
import com.dralatro.common.Utils;
import com.dralatro.eden.writePlate.feeds.WritePoint;
import com.dralatro.eden.writePlate.widget.WriteView;
import com.dralatro.tutor2.whiteboard.core.Page;
import com.dralatro.tutor2.whiteboard.core.PageManager;
import com.dralatro.tutor2.whiteboard.core.PageNumberPainter;
import com.dralatro.tutor2.whiteboard.data.ImageFeed;
import com.dralatro.tutor2.whiteboard.data.TraceRecord;
import com.dralatro.tutor2.whiteboard.data.UserType;
import com.dralatro.tutor2.whiteboard.view.DrawPenView;
import com.dralatro.tutor2.whiteboard.view.ShadowCoverView;
import com.dralatro.tutor2.whiteboard.widget.iml.AnyChatActionIml;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.List;

/**
 * 白板的控件。
 */
public class PageContainer extends LinearLayout {
    static final String TAG = "PageContainer";
    static final int MSG_INIT_UNDER_IMG = 3;
    /**
     * 2 << 8 is 512 and 2 << 9 is 1024; any message code from MSG_CACHE_PAGE_START upward that no
     * other case matches is read as a disk-cache request for page (what - 1024).
     */
    static final int MSG_LOAD_CACHE = 2 << 8;
    static final int MSG_CACHE_PAGE_START = 2 << 9;
    static final int MSG_DISMISS_DRAW_PEN = 1280;
    /**
     * 翻页时页面滑动的步长。50表示，移动屏幕的一半距离。
     */
    static final int OFFSET_STEP_PERCENT = 50;
    public static final int ERROR_ADD_FAILED = -1;
    /**
     * These views are bound in initScreen only outside edit mode, so in the layout editor they
     * stay null.
     */
    View downView;
    View rightView;
    ViewGroup imgParent;
    WriteView drawer;
    LinearLayout evaluateView;
    RatingBar ratingBar;
    RelativeLayout serviceView;
    ImageView serviceImg;
    DrawPenView drawPenView;
    /**
     * Finger scrolls reported by the drawing layer come back here; the fractional pixel distance
     * is truncated before scrollFinger runs.
     */
    AnyChatActionIml listener = new AnyChatActionIml() {
        @Override
        public void onScroll(float preScrollPixels) {
            scrollFinger((int) preScrollPixels);
        }
    };
    Handler mHandler = new InnerHandler(this);
    /**
     * The handler holds the container only through a weak reference, so delayed messages do not
     * keep it reachable; each case re-reads the reference.
     */
    static class InnerHandler extends Handler{
        WeakReference<PageContainer> mReference;

        InnerHandler(PageContainer pageContainer) {
            mReference = new WeakReference<>(pageContainer);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mReference.get() != null) {
                switch (msg.what) {
                    case PageContainer.MSG_INIT_UNDER_IMG:
                        // Page views cannot be sized until the page manager knows the sub page
                        // size, so the message re-posts itself every 100 ms until both dimensions
                        // are positive.
                        if (mReference.get().pm.getSubHeight() <= 0 || mReference.get().pm.getSubWidth() <= 0) {
                            removeMessages(PageContainer.MSG_INIT_UNDER_IMG);
                            sendEmptyMessageDelayed(PageContainer.MSG_INIT_UNDER_IMG, 100);
                            break;
                        }
                        // Rebuilds the stack from the top with the first three pages, which are
                        // indices 0 to 2, each loading its bitmap.
                        mReference.get().imgParent.scrollTo(0, 0);
                        mReference.get().imgParent.removeAllViews();
                        for (int i = 0; i < 3; i++) {
                            mReference.get().addImageView(i, true);
                        }
                        break;
                    case PageContainer.MSG_LOAD_CACHE: {
                        // arg1 carries the page index and obj the bitmap, as posted by
                        // reloadViewBitmap; the child at that index is assumed to be that page's
                        // view.
                        View view = mReference.get().imgParent.getChildAt(msg.arg1);
                        if (view != null && view instanceof ImageView) {
                            view.setBackgroundDrawable(new BitmapDrawable(mReference.get().getResources(), (Bitmap) msg.obj));
                        }
                        break;
                    }
                    case MSG_DISMISS_DRAW_PEN:
                        mReference.get().drawPenView.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        // Example: what 1027 gives page index 3.
                        final int index = msg.what - PageContainer.MSG_CACHE_PAGE_START;
                        final Page page = mReference.get().pm.getPages().get(index);
                        if (page != null) {
                            // The cacheWorking flag stops a second background write of the same
                            // page from starting while one is running; it is cleared only after
                            // the bitmap in memory has been recycled.
                            if (!page.isCacheWorking()) {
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
                        }
                        break;
                }
            }
        }
    }
    /**
     * Base drawing size set by initSize; onSizeChanged passes it to initRuntime together with the
     * real inner size.
     */
    int mBaseWidth = 0;
    int mBaseHeight = 0;
    //记录page的信息等空间
    PageManager pm = new PageManager();
    UserType userType = UserType.User;
    /**
     * Passed to the listener only inside initAnyChat, so it must be set before that call.
     */
    private int userTraceVersion = -1;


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
     * Every constructor runs this: configuration first, then the layout inflation, then binding
     * the child views.
     */
    protected void initScreen() {
        loadConfiguration();
        inflate(getContext(), R.layout.layout_whiteboard, this);
        if (!isInEditMode()) {
            drawer = (WriteView) findViewById(R.id.drawerTrackView);
            drawer.setWriteListener(listener);
            imgParent = (ViewGroup) findViewById(R.id.drawerImageList);
            rightView = findViewById(R.id.rightView);
            downView = findViewById(R.id.downView);
            evaluateView = (LinearLayout) findViewById(R.id.stu_pad_chat_evaluate);
            serviceView = (RelativeLayout) findViewById(R.id.stu_pad_service);
            serviceImg = (ImageView) findViewById(R.id.iv_service);
            drawPenView = (DrawPenView) findViewById(R.id.iv_draw_pen);
        }
    }

    /**
     * Fills the shared static Configuration once, on the first container whose thumbnail width and
     * height are both still 0.
     */
    void loadConfiguration() {
        if (!isInEditMode() && Configuration.ThumbnailWidth == 0 && Configuration.ThumbnailHeight == 0) {
            Configuration.ThumbnailHeight = getResources().getDimensionPixelSize(R.dimen.tutor_ThumbnailHeight);
            Configuration.ThumbnailWidth = getResources().getDimensionPixelSize(R.dimen.tutor_ThumbnailWidth);
            Configuration.CANVAS_BG = getResources().getColor(R.color.canvas_bg);
        }
    }

    public PageManager getPageManager() {
        return pm;
    }

    /**
     * The child's position in imgParent doubles as its page index and is also stored as its tag,
     * which loadBasicView checks. Each view is sized to exactly one sub page.
     */
    private void addImageView(int pageIndex, boolean loadBitmap) {
        ImageView img = (ImageView) inflate(getContext(), R.layout.layout_whiteboard_item, null);
        if (loadBitmap) {
            reloadViewBitmap(img, pm.getPage(pageIndex));
        }
        img.setTag(pageIndex);
        imgParent.addView(img, new LayoutParams(pm.getSubWidth(), pm.getSubHeight()));
    }

    /**
     * Throws before changing anything if the SDK is null, the user id is not positive, or the
     * order id is null or empty. Otherwise it wires the listener to the page manager and handler,
     * starts it, and gives the pages a cache folder for this order.
     */
    public void initAnyChat(AnyChatCoreSDK anyChat, int nAnyChatUserID, String strOrderID, UserType userType) throws InvalidParameterException {
        if (anyChat == null || nAnyChatUserID <= 0 || StringUtils.isNullOrEmpty(strOrderID)) {
            throw new InvalidParameterException("parameters invalid.");
        }
        this.userType = userType;
        listener.setUserTraceVersion(userTraceVersion);
        listener.setScreenManager(pm)
                .setUserType(this.userType)
                .setAnyChat(anyChat)
                .setAnyChatUserID(nAnyChatUserID)
                .setStrOrderID(strOrderID)
                .setHandler(mHandler);
        listener.start();
        pm.setCacheDir(getCacheDir(strOrderID));
    }

    public boolean isEnableWrite() {
        return drawer != null && drawer.isEnableWrite();
    }
    public void setEnableWrite(boolean enabled) {
        if(drawer != null){
            drawer.setEnableWrite(enabled);
        }
    }
    public boolean isEnableFingerScroll() {
        return drawer != null && drawer.isEnableScroll();
    }
    public void setEnableFingerScroll(boolean enabled) {
        if(drawer != null){
            drawer.setEnableScroll(enabled);
        }
    }

    /**
     * Example: order id "A1" gives the folder RunTime/A1 under the app's cache directory.
     */
    protected String getCacheDir(String strOrderID) {
        return new File(getContext().getCacheDir(), "/RunTime/" + strOrderID).getAbsolutePath();
    }

    /**
     * Must be called before the first layout pass that reaches onSizeChanged, since both values
     * feed PageManager.initRuntime there; non-positive sizes throw and leave the old values.
     */
    public void initSize(int width, int height) throws InvalidParameterException {
        if (width <= 0 || height <= 0) {
            throw new InvalidParameterException("Width and height must bigger than 0. width/height:" + width + "/" + height);
        }
        mBaseHeight = height;
        mBaseWidth = width;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!isInEditMode()) {
            //当参数改变时，重新赋值对应的属性。这里主要是应对窗口的变化。
            LogManager.i(TAG, "onSizeChanged: w/h/oldw/oldh=" + w + "|" + h + "|" + oldw + "|" + oldh);
            //根据比例修改Drawer的大小，并计算最大的Y坐标,交给图片滚动时控制
            if (w != 0 && h != 0 && w != oldw && (pm.getSubWidth() + getPaddingLeft() + getPaddingRight() != w) && w >= h) {
                pm.initRuntime(mBaseWidth, mBaseHeight,
                        w - getPaddingLeft() - getPaddingRight(),
                        h - getPaddingBottom() - getPaddingTop());
                //初始化后，需要同步修改的layout
                drawer.setLayoutParams(new RelativeLayout.LayoutParams(pm.getSubWidth(), pm.getSubHeight()));

                //因为会修改layout的画笔，所以这面设置也需要进行同步
                int penWidth = Constant.getMaxPenWidth();
                int pageLeft = getResources().getDimensionPixelSize(R.dimen.tutor_pageNoLeftPadding);
                int pageTop = getResources().getDimensionPixelSize(R.dimen.tutor_pageNoTopPadding);
                int pageNumSize = getResources().getDimensionPixelSize(R.dimen.tutor_textSize_20);
                float density = getDensity();
                // Pixel padding is divided by the screen density before being handed to the page
                // number painter, e.g. 30 px at density 2 becomes 15.
                pageLeft = (int) (pageLeft / density);
                pageTop = (int) (pageTop / density);
                PageNumberPainter.setParas(pageNumSize, pageLeft, pageTop);
                drawer.setPenWidth(penWidth);
                LogManager.d(TAG, "userType 2:" + userType);
                // For the user type whose result code is "1", the right and bottom filler views
                // are painted the canvas background colour.
                if (UserType.getResult(userType).equals("1")) {
                    rightView.setBackgroundColor(getResources().getColor(R.color.canvas_bg));
                    downView.setBackgroundColor(getResources().getColor(R.color.canvas_bg));
                }
            }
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
     * Pending strokes are flushed into the pages first so that the page reported as empty reflects
     * what is on screen.
     */
    public int getNextEmptyPage() {
        //强制空页之前，应该检查该章页是否要覆盖，因为这里涉及到存在覆盖
        coverDrawer();
        //追加空白页
        return pm.getNextEmptyPage();
    }

    /**
     * 添加图片信息。页码无效时，使用下一个空白页。
     * 1.存在文件时，才添加
     *
     * @param info
     * @return -1失败 index 成功
     */
    public synchronized int addImage(ImageFeed info) {
        int index = -1;
        if (info != null) {
            File file = new File(info.getFileName());
            if (file.exists() && file.length() != 0) {
                //JUMP TO Target Screen
                coverDrawer();
                index = info.getPageIndex();
                if (index < 0 || index > 7) {
                    index = pm.getNextEmptyPage();
                }
                if (index >= 0) {
                    info.setPageIndex(index);
                    boolean result = pm.addImage(info);
                    if (result) {
                        setOffsetPercent(index * 100);
                        scrollAbs(pm.getSubHeight() * index);
                        imgParent.invalidate();
                    } else {
                        index = -1;
                    }
                } else {
                    index = -1;
                    LogManager.w(TAG, "no space to add image.");
                }
            }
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
     * Returns false for a null or empty list; otherwise true only if every image in every image
     * record was added. Non-image records are applied in order and do not affect the result.
     */
    public synchronized boolean addTrace(List<TraceRecord> records) {
        boolean result = true;
        if (records != null && !records.isEmpty()) {
            for (TraceRecord item : records) {
                if (item.isImageItem()) {
                    // An image record sets the offset percent before its images are added,
                    // although each successful addImage then moves to its own page.
                    setOffsetPercent(item.getOffset());
                    int imgSize = item.getImages().size();
                    for (int i = 0; i < imgSize; i++) {
                        result &= addImage(item.getImages().get(i)) != ERROR_ADD_FAILED;
                    }
                } else {
                    // 5: 翻页, 10: 设置是否允许书写
                    if (item.getAction() == 5) {
                        pageScrollY(item);
                    } else if(item.getAction() == 10) {
                        setEnableWrite(item.isEnableWrite());
                    } else {
                        writePoint(item);
                    }
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * needCover is computed before the offset is stored. Only a changed offset flushes the drawing
     * layer and goes through scrollAbs; an unchanged offset just scrolls the parent. The target is
     * clamped so the layer's bottom stays within maxHeight, e.g. offset 150, sub height 800 gives
     * 1200, and with layer height 800 and maxHeight 1800 it becomes 1000.
     */
    private void writePoint(TraceRecord item) {
        if (item != null) {
            boolean needCover = item.getOffset() != getOffsetPercent();
            setOffsetPercent(item.getOffset());
            int targetY = (int) (pm.getSubHeight() * (item.getOffset() / 100f));
            //变成绝对值
            //页面的实际Y边界 小于 实际Y + write view height时，页面纠正到最大的Y。
            if (drawer.getHeight() + targetY > pm.getMaxHeight()) {
                targetY = pm.getMaxHeight() - drawer.getHeight();
            }
            if (needCover) {
                coverDrawer();
                scrollAbs(targetY);
            } else {
                imgParent.scrollTo(0, (int) targetY);
            }
            // Coordinates are scaled from the sender's board size to the local sub size, e.g. x
            // 100 on a 500-wide sender with sub width 1000 becomes 200.
            float x = item.getX() * pm.getSubWidth() / item.getWidth();
            float y = item.getY() * pm.getSubHeight() / item.getHeight();
            //形成点
            WritePoint point = new WritePoint(x, y, item.getEventTime(), item.getPressure());
            point.color = item.getColor();
            point.penWidth = item.getPenWidth();
            // Action codes are routed to the layer's down, move and up handlers; the pen marker
            // follows down and move, and any pending hide is cancelled so it stays visible while
            // drawing.
            switch (item.getAction()) {
                case 0:
                    drawer.touchDown(2, point);
                    mHandler.removeMessages(PageContainer.MSG_DISMISS_DRAW_PEN);
                    drawPenView.autoMouse(point, drawer.getWidth(), drawer.getHeight());
                    break;
                case 2:
                    drawer.touchMove(2, point);
                    mHandler.removeMessages(PageContainer.MSG_DISMISS_DRAW_PEN);
                    drawPenView.autoMouse(point, drawer.getWidth(), drawer.getHeight());
                    break;
                case 1:
                case 3:
                    drawer.touchUp(2, point);
                    mHandler.removeMessages(PageContainer.MSG_DISMISS_DRAW_PEN);
                    // After an up, or code 3, the pen marker is hidden 500 ms later unless another
                    // point arrives first.
                    mHandler.sendEmptyMessageDelayed(PageContainer.MSG_DISMISS_DRAW_PEN, 500);
                    break;
            }
        }
    }

    /**
     * Same scroll logic as writePoint, then the page under the new offset is marked dirty, e.g.
     * offset 150 marks page 1.
     */
    private void pageScrollY(TraceRecord item) {
        boolean needCover = item.getOffset() != getOffsetPercent();
        setOffsetPercent(item.getOffset());
        int targetY = (int) (pm.getSubHeight() * (item.getOffset() / 100f));
        //变成绝对值
        //页面的实际Y边界 小于 实际Y + write view height时，页面纠正到最大的Y。
        if (drawer.getHeight() + targetY > pm.getMaxHeight()) {
            targetY = pm.getMaxHeight() - drawer.getHeight();
        }
        if (needCover) {
            coverDrawer();
            scrollAbs(targetY);
        } else {
            imgParent.scrollTo(0, targetY);
        }
        //set dirty
        Page p = pm.getPages().get(item.getOffset() / 100);
        if (p != null) {
            p.setDirty(true);
        }
    }

    public synchronized boolean addTrace(String strXY) {
        return addTrace(TraceRecord.parseTrace(strXY));
    }

    //强制跳屏
    public synchronized void setScreenIndex(int scrIdx) {
        if (pm.getPages().get(scrIdx) != null) {
            int height = pm.getSubHeight() * scrIdx;
            setOffsetPercent(scrIdx * 100);
            coverDrawer();
            //需修改全局的百分比
            scrollAbs(height);
            sendScreenJump(getOffsetPercent());
        }
    }

    /**
     * 首页的坐标。有可能不在页面头部。实际的mOffset坐标/页的高度
     *
     * @return 返回的被隐藏的页
     */
    private int getCurStartPageIndex(int mOffset) {
        // Integer division, e.g. scroll 1200 with sub height 800 gives page 1 even though page 2
        // is also partly visible.
        int curStartPageIndex = mOffset / pm.getSubHeight();
        return curStartPageIndex;
    }

    /**
     * 确保该页的视图存在，并在图片失效时重新加载。
     */
    void loadBasicView(int curPageIdx) {
        // Relies on the child at position curPageIdx being that page's view; a missing child is
        // created with its bitmap, and a child whose tag does not match is only logged.
        Page scr = pm.getPage(curPageIdx);
        View view = imgParent.getChildAt(curPageIdx);
        if (view == null) {
            addImageView(curPageIdx, true);
        } else {
            if (view instanceof ImageView && view.getTag() != null && view.getTag().toString().equals(curPageIdx + "")) {
                boolean resetImage = true;
                ImageView imageView = (ImageView) view;
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                // A live bitmap in the view's drawable means nothing is reloaded; a recycled one
                // is recycled again only if still present, then the page bitmap is loaded
                // asynchronously.
                if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()) {
                    resetImage = false;
                }
                if (resetImage) {
                    if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
                        //回收原来的
                        bitmapDrawable.getBitmap().recycle();
                    }
                    reloadViewBitmap(imageView, scr);
                }
            } else {
                LogManager.e(TAG, "getTag but not equal to page index." + curPageIdx);
            }
        }
    }

    /**
     * 该方法：正确的调用顺序为：根据offset与截图(根据top书写高度计算的宽度与高度)，设置bitmap，并清空drawer，再进行滑动
     * 1.将偏移量与脏区域的交集且矩形映射到相应的区域，(并且掌控好映射的区域)
     */
    public void coverDrawer() {
        if (drawer != null && drawer.isDirty()) {
            int mOffset = imgParent.getScrollY();
            Bitmap bmp = drawer.getCacheBMP();
            // Only the rows down to the bottom of the dirty rectangle are copied; a non-positive
            // or too-large bound falls back to the full bitmap height.
            float dirtyHeight = drawer.getDirtRect().bottom + 1;
            if (dirtyHeight <= 0 || dirtyHeight > bmp.getHeight()) {
                dirtyHeight = bmp.getHeight();
            }
            //首页需要覆盖的经度
            int firstPageCoverHeight = (getCurStartPageIndex(mOffset) + 1) * pm.getSubHeight() - mOffset;
            //非首页需要覆盖的精度
            int height = firstPageCoverHeight;
            int curScrIdx = 0;
            //先使用的数值
            int curStartY = 0;
            int width = drawer.getCacheBMP() == null ? drawer.getWidth() : drawer.getCacheBMP().getWidth();

            if (width <= 0) {
                LogManager.e(TAG, "cover drawer error: width is " + width);
                // With no usable width nothing is copied and the drawing layer stays dirty.
                return;
            }
            curScrIdx = getCurStartPageIndex(mOffset);
            while (true) {
                loadBasicView(curScrIdx);
                // The last strip takes one extra row past the dirty bound, e.g. dirty height 300
                // with a first strip of 400 gives 301 rows, clipped so it never reads past the
                // bitmap.
                if (curStartY + height > dirtyHeight) {
                    height = (int) (dirtyHeight - curStartY)+1;
                    //修复区域。fix,记得截图画笔的宽度，否则会锯齿
                    if (curStartY + height > bmp.getHeight()) {
                        height = bmp.getHeight() - curStartY;
                    }
                }
                if (height > 0) {
                    Bitmap tmp = Bitmap.createBitmap(bmp, 0, curStartY, width, height);
                    // Only the first page is written at a vertical offset inside the page; every
                    // later page receives its strip at its top.
                    pm.setPartBitmap(curScrIdx, tmp, 0, curScrIdx == getCurStartPageIndex(mOffset) ? pm.getSubHeight() - firstPageCoverHeight : 0);
                    tmp.recycle();
                    curStartY += height;
                    if (curStartY >= dirtyHeight) {
                        break;
                    }
                    height = pm.getSubHeight();
                } else {
                    break;
                }
                curScrIdx++;
            }
            drawer.clear();
        }
    }

    /**
     * Moves down by half a page while the layer's bottom is above maxHeight. Example: offset 100,
     * sub height 800 gives target 1200, clamped so the layer stays inside maxHeight; if clamping
     * leaves the scroll unchanged, nothing is stored or sent.
     */
    public synchronized void scrollDown() {
        int curScrollY = imgParent.getScrollY();
        if (drawer.getHeight() + curScrollY < pm.getMaxHeight()) {
            //需要从百分比转向绝对值表示。
            int targetY = (int) (pm.getSubHeight() * ((getOffsetPercent() + OFFSET_STEP_PERCENT) / 100f));
            //变成绝对值
            //页面的实际Y边界 小于 实际Y + write view height时，页面纠正到最大的Y。
            if (drawer.getHeight() + targetY > pm.getMaxHeight()) {
                targetY = pm.getMaxHeight() - drawer.getHeight();
            }
            if (targetY != curScrollY) {
                setOffsetPercent(getOffsetPercent() + OFFSET_STEP_PERCENT);
                coverDrawer();
                scrollAbs(targetY);
                sendScreenJump(getOffsetPercent());
            }
        }
    }

    /**
     * Moves up by half a page. If the computed target is negative or lies below the current
     * scroll, the offset falls back to 0 and the board goes to the top.
     */
    public synchronized void scrollUp() {
        if (getOffsetPercent() > 0) {
            int targetY = (int) (pm.getSubHeight() * ((getOffsetPercent() - OFFSET_STEP_PERCENT) / 100f));
            int curScrollY = imgParent.getScrollY();
            if (curScrollY - targetY < 0 || targetY < 0) {
                setOffsetPercent(0);
                targetY = 0;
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
     * The scroll is snapped to a whole offset percent, truncated and capped at 700, e.g. scroll
     * 1000 plus 37 with sub height 800 gives 129 percent and scroll 1032. Finger scrolls are not
     * sent to the remote side here.
     */
    synchronized void scrollFinger(int preScrollPixels) {
        int curScrollY = imgParent.getScrollY();
        //需要从百分比转向绝对值表示。
        int absOffset = curScrollY + preScrollPixels;
        if (absOffset < 0) {
            absOffset = 0;
        } else if (absOffset > pm.getMaxHeight()) {
            absOffset = pm.getMaxHeight();
        }

        int offsetPercent = (int) (absOffset * 1f / pm.getSubHeight() * 100);
        if (offsetPercent > 700) {
            offsetPercent = 700;
        }
        LogManager.d(TAG, "scrollFinger=" + preScrollPixels + " offsetPercent=" + offsetPercent + "/" + getOffsetPercent());
        if (offsetPercent != getOffsetPercent()) {
            setOffsetPercent(offsetPercent);
            coverDrawer();
            scrollAbs((int) (getOffsetPercent() / 100f * pm.getSubHeight()));
        }
    }

    /**
     * 实际上基于图片的移动,所以是获取切换到当前的页面。所以要根据当前offset的位置，计算出对应的页面Index并构建滚动屏，如果超过页数，则添加页面
     *
     * @param pos
     */
    void scrollAbs(int pos) {
        if (pos >= 0) {
            if (Float.compare(imgParent.getScrollY(), pos) != 0) {
                imgParent.scrollTo(0, pos);
                int curIdx = getCurStartPageIndex(imgParent.getScrollY());
                //需要加载当前的curStartIdx,下面的imgParent.getHeight()-1可能会出现scroll到下一个的状况。
                int height = drawer.getHeight() == 0 ? pm.getSubHeight() : drawer.getHeight();
                //可能出现插入N页+1是，不及时添加index的状况
                while (imgParent.getScrollY() + height > pm.getSubHeight() * imgParent.getChildCount()) {
                    int idx = imgParent.getChildCount();
                    addImageView(idx, true);
                }
                Int2 param = getPageIndexStart2End(curIdx);
                // Only the three-page window around the start page keeps its bitmaps; the other
                // views are cleared and their pages scheduled for disk caching.
                for (int i = 0; i < imgParent.getChildCount(); i++) {
                    Page page = pm.getPages().get(i);
                    if (page != null) {
                        View v = imgParent.getChildAt(i);
                        if (v instanceof ImageView) {
                            ImageView img = (ImageView) v;
                            if (i >= param.x && i <= param.y) {
                                reloadViewBitmap(img, page);
                            } else {
                                img.setImageBitmap(null);
                                img.setBackgroundDrawable(null);
                                //内存优化模式下，采用异步的方式到外存中。
                                cachePage(page);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each page has its own message code, so a new request replaces a pending one and the write
     * happens one second after the last request; reloadViewBitmap cancels it when the page is
     * needed again.
     */
    private void cachePage(Page page) {
        if (page != null && page.isCacheInMem()) {
            int what = MSG_CACHE_PAGE_START + page.getPageIndex();
            mHandler.removeMessages(what);
            mHandler.sendEmptyMessageDelayed(what, 1000);
        }
    }

    /**
     * A view whose background still holds a live bitmap is only checked for a stale page number,
     * such as "1/1" after the page count grew. Otherwise the bitmap and page number are prepared
     * on a background thread and sent back through MSG_LOAD_CACHE.
     */
    private void reloadViewBitmap(final ImageView img, final Page page) {
        if (img != null && page != null) {
            Drawable drawable = img.getBackground();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
                if (bmpDrawable.getBitmap() != null && !bmpDrawable.getBitmap().isRecycled()) {
                    //the pages count has been changed. default: pages count=2 current screen is 1, but still load num=".../1"
                    if (!PageNumberPainter.getPageNo(page.getPageIndex(), pm.getPageCount()).equals(page.getPageNo()) && !page.isLoadCacheWorking()) {
                        PageNumberPainter.paintPageNo(page, pm.getPageCount());
                    }
                    return;
                }
            }

            if (!page.isLoadCacheWorking()) {
                // The pending disk-cache message for this page is removed before loading, so
                // recycling and loading of the same page do not overlap.
                mHandler.removeMessages(MSG_CACHE_PAGE_START + page.getPageIndex());
                page.setLoadCacheWorking(true);
                //为了防止cache与load的多线程问题，需要移除Send page msg.
                MiscUtils.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bmp = page.getCacheBmp();
                        PageNumberPainter.paintPageNo(page, pm.getPageCount());
                        mHandler.obtainMessage(MSG_LOAD_CACHE, page.getPageIndex(), 0, bmp).sendToTarget();
                        LogManager.i(TAG, "scrollAbs load bitmap finished...page=" + page.getPageIndex());
                        page.setLoadCacheWorking(false);
                    }
                });
            }
        }
    }

    /**
     * 实际上用参数的offset来判断边界.get two-side index at num
     */
    private Int2 getPageIndexStart2End(int curIdx) {
        Int2 result = new Int2();
        int half = 1;
        int startIdx = curIdx - half;
        int endIdx = curIdx + half;
        if (startIdx < 0) {
            endIdx -= startIdx;//fill the empty num
            startIdx = 0;
        }
        int lastIdx = pm.getPageCount() - 1;
        if (endIdx > lastIdx) {
            startIdx -= (endIdx - lastIdx);
            endIdx = lastIdx;
        }
        startIdx = startIdx < 0 ? 0 : startIdx;
        result.x = startIdx;
        result.y = endIdx;
        return result;
    }

    /**
     * 获取Chat封面图片的文件名
     * 1.取出非空白Page，再取出Dirt的Page
     */
    public String getChatCover() {
        String cover = null;
        coverDrawer();
        int firstDirty = -1;
        int size = pm.getPageCount();
        for (int i = 0; i < size; i++) {
            Page page = pm.getPages().valueAt(i);
            if (page != null) {
                if (page.hasImageFile()) {
                    if (page.isCacheInMem()) {
                        page.cacheToDisk();
                    }
                    return page.getCacheFileName();
                } else {
                    if (firstDirty == -1 && page.isDirty()) {
                        firstDirty = i;
                    }
                }
            }
        }
        if (firstDirty != -1) {
            Page page = pm.getPages().get(firstDirty);
            if (page != null) {
                if (page.isCacheInMem()) {
                    page.cacheToDisk();
                }
                cover = page.getCacheFileName();
            }
        }
        return cover;
    }

    /**
     * onStop removes all handler messages, so the rebuild message is posted only afterwards, where
     * it survives and re-creates the first three page views once sizes are known.
     */
    public void reset() {
        onStop();
        drawer.clear();
        pm.setOffsetPercent(0);
        mHandler.sendEmptyMessage(MSG_INIT_UNDER_IMG);
        System.gc();
    }

    public void onLowMemory() {
        //TODO:低内存回收
    }

    /**
     * Disposes every page image, resets the page manager, detaches the listener from SDK, handler
     * and pages, and drops pending messages, including delayed disk caching and pen hiding.
     */
    public void onStop() {
        for (int i = 0; i < imgParent.getChildCount(); i++) {
            View view = imgParent.getChildAt(i);
            Utils.disposeImage((ImageView) view);
        }
        pm.reset();
        listener.recycle();
        listener.setAnyChat(null).setHandler(null).setScreenManager(null);
        mHandler.removeCallbacksAndMessages(null);
        System.gc();
    }

    /**
     * Runs the full stop first, then releases the drawing layer.
     */
    public void onDestroy() {
        onStop();
        drawer.onDestroy();
    }

    /**
     * These send helpers only forward to the listener; the page movers call sendScreenJump with
     * the offset percent.
     */
    public void sendAddImageBuffer(Object info, Object wp, Object lp) {
        if (listener != null) {
            listener.sendImageBuffer(info, wp, lp);
        }
    }

    public void sendScreenJump(int offset) {
        if (listener != null) {
            listener.sendSCRJump(offset);
        }
    }

    /**
     * 发送自主书写
     *
     * @param enable
     */
    public void sendStuEnableWrite(boolean enable) {
        if (listener != null) {
            listener.sendEnableWrite(enable);
        }
    }

    /**
     * 预发送图片信息。
     *
     * @param page pageIndex
     */
    public synchronized void preSendImageStart(int page, final String fileName) {
        if (page >= 0 && page < 8) {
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
    }

    /**
     * 预发送的进度
     *
     * @param page
     * @param progress
     */
    public void preSendImage(int page, int progress) {
        View v = imgParent.getChildAt(page);
        if (v != null && v instanceof ShadowCoverView) {
            ShadowCoverView coverView = (ShadowCoverView) v;
            coverView.setProgress(progress);
        }
    }

    /**
     * 发送完成
     *
     * @param page
     */
    public void preSendImageFinish(int page) {
        View v = imgParent.getChildAt(page);
        if (v != null && v instanceof ShadowCoverView) {
            ShadowCoverView coverView = (ShadowCoverView) v;
            coverView.setImageDrawable(null);
            coverView.setEnableShowCover(false);
        }
    }

    /**
     * Returns the display density from the resources, used to scale the page number padding.
     */
    private float getDensity() {
        float dens;
        DisplayMetrics dm = new DisplayMetrics();
        dens = getResources().getDisplayMetrics().density;
        return dens;
    }

    /**
     * Changes only this field; the listener keeps the user type given in initAnyChat.
     */
    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    /**
     * 设置当前用户的版本号
     *
     * @param userTraceVersion
     */
    public void setUserTraceVersion(int userTraceVersion) {
        this.userTraceVersion = userTraceVersion;
    }

    /**
     * Plays the firework animation once, wires the commit button and shows the panel. The rating
     * bar is looked up here, so getEvaluateStart is valid only after this call; a rating of 0 is
     * raised to 1.
     */
    public void showEvaluateView(OnClickListener listener) {
        ImageView fireWork = (ImageView) evaluateView.findViewById(R.id.iv_chat_evaluate_fire_work);
        fireWork.setImageDrawable(getResources().getDrawable(R.drawable.fire_work_animation));
        AnimationDrawable animationDrawable = (AnimationDrawable) fireWork.getDrawable();
        animationDrawable.setOneShot(true);
        animationDrawable.start();
        Button commitBtn = (Button) evaluateView.findViewById(R.id.btn_commit);
        commitBtn.setOnClickListener(listener);
        ratingBar = (RatingBar) evaluateView.findViewById(R.id.rb_evaluate);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating == 0) {
                    ratingBar.setRating(1f);
                }
            }
        });
        evaluateView.setVisibility(VISIBLE);
    }

    public void setEvaluateVisible(int visible) {
        evaluateView.setVisibility(visible);
    }

    public boolean isEvaluateVisible() {
        return evaluateView.getVisibility() == View.VISIBLE;
    }


    public float getEvaluateStart() {
        return ratingBar.getRating();
    }

    /**
     * 根据服务状态设置并返回对应的图片
     *
     * @param serviceType 1 黄色图片 2 红色图片 3 蓝色图片
     * @return
     */
    public Drawable getServiceImg(int serviceType) {
        Drawable drawable = null;
        switch (serviceType) {
            case 1:
                drawable = getResources().getDrawable(R.drawable.service_yellow);
                break;
            case 2:
                drawable = getResources().getDrawable(R.drawable.service_red);
                break;
            case 3:
                drawable = getResources().getDrawable(R.drawable.service_blue);
                break;
        }
        serviceImg.setImageDrawable(drawable);
        return drawable;
    }

    public void setServiceViewVisible(int visible) {
        serviceView.setVisibility(visible);
    }

}
