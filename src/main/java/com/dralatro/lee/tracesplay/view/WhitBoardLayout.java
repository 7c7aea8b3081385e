/*
 * Replays recorded whiteboard pen traces onto a vertically scrolling stack of page bitmaps held in
 * a TracesListCache, with a TracesView overlay that draws live strokes. init stores the base size
 * and records, and initScreenManager sets up the PlayBackPageManager once the base size,
 * actualWidth and view height are all known; onSizeChanged retries it, so setDataPath and
 * setActualWidth must be called before that point. addTraces picks one of three paths: a seek
 * reset, a same-index scroll sync, or drawing a record range. drawTrace maps each record to
 * pixels, scrolls to its page and either loads a page background image or passes the stroke to the
 * overlay. In drag state, touch scrolls the list by hand and the overlay strokes are baked into
 * the pages by dealPageAndTraceView.
 */
package com.dralatro.lee.tracesplay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.gallerio.libDroid.util.StringUtils;
import com.dralatro.lee.tracesplay.PlayBackPageManager;
import com.dralatro.lee.tracesplay.R;
import com.dralatro.lee.tracesplay.TracesLayoutImpl;
import com.dralatro.lee.tracesplay.bean.DrawBeanManager;
import com.dralatro.tutor.whiteboard.core.Page;
import com.dralatro.tutor.whiteboard.core.PageNumberPainter;
import com.dralatro.tutor.whiteboard.data.ImageFeed;
import com.dralatro.tutor.whiteboard.data.TraceRecord;
import com.dralatro.tutor.whiteboard.view.DrawPenView;

import java.util.List;

public class WhitBoardLayout extends RelativeLayout implements TracesLayoutImpl, PlayBackPageManager.RequestInvalidate {
    private static final String TAG = "WhitBoardLayout";

    /**
     * Hides the replay overlay before notifying; with no ReplayInterface set, a click only hides
     * it.
     */
    View.OnClickListener replayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissReplayView();
            if (replayInterface != null) {
                replayInterface.replay();
            }
        }
    };

    TextView mVideoMsg;
    TextView mVideoTime;
    ImageView mLoadingImg;
    int mBaseWidth = 0;
    int mBaseHeight = 0;
    /**
     * Switched only through setState; STATE_DRAG makes onTouchEvent scroll the page list by hand.
     */
    private int state = STATE_PLAY;
    private static final int STATE_PLAY = 0x100;
    public static final int STATE_DRAG = 0x101;
    /**
     * scrollToAbs ignores scroll changes of 10 pixels or less, so small offset jitter does not
     * flush and clear the overlay.
     */
    private static final int MIN_DISTANCE = 10;
    TracesView drawer;
    TracesListCache imgList;
    PlayBackPageManager sm;
    DrawBeanManager drawBeanManager;
    private DrawPenView drawPenImg;
    private List<TraceRecord> records;
    int actualWidth = 0;
    private String traceName;
    private String dataPath;
    /**
     * In addTraces, a posBegin jump of more than 50 records forward, or any backward jump, is
     * handled as a seek reset rather than drawn record by record.
     */
    private static final int INTERVAL = 50;
    int traceVersion;

    ReplayInterface replayInterface;
    FullScreenInterface fullScreenInterface;

    LinearLayout replayLayout;

    FrameLayout replayView;

    public WhitBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        sm = new PlayBackPageManager(this);
        drawBeanManager = new DrawBeanManager();
    }

    /**
     * The label text is set in a posted Runnable, so it runs later on the UI thread's queue.
     * initScreenManager does nothing here while actualWidth or the view height is still zero.
     */
    public void init(int baseWidth, int baseHeight, List<TraceRecord> traces,
                     String recordTime, String teacherName,
                     String classNumber, int traceVersion) {
        this.mBaseWidth = baseWidth;
        this.mBaseHeight = baseHeight;
        this.traceVersion = traceVersion;
        this.records = traces;
        post(new Runnable() {
            @Override
            public void run() {
                setLoadText(recordTime, teacherName, classNumber);
            }
        });
        initScreenManager();
    }

    /**
     * Builds the loading caption and colours the teacher name and the class number yellow.
     */
    private void setLoadText(String recordTime, String teacherName,
                             String classNumber) {
        mVideoTime.setText(getResources().getString(
                R.string.traces_player_video_time)
                + recordTime);
        // A null or empty class number is replaced by the not-exist text before it is truncated.
        if (StringUtils.isNullOrEmpty(classNumber)) {
            classNumber = getResources().getString(
                    R.string.traces_player_user_not_exist);
        }
        // Keeps only the first four characters, e.g. "ABCDEFG" becomes "ABCD...".
        if (classNumber.length() > 4) {
            String name = classNumber.substring(0, 4);
            classNumber = name + "...";
        }
        mVideoMsg.setText(teacherName
                + getResources().getString(R.string.traces_player_teacher_msg)
                + classNumber
                + getResources().getString(R.string.traces_player_user_msg));
        SpannableStringBuilder style = new SpannableStringBuilder(
                mVideoMsg.getText());
        ForegroundColorSpan teacherSpan = new ForegroundColorSpan(getResources().getColor(R.color.traces_player_yellow));
        ForegroundColorSpan classSpan = new ForegroundColorSpan(getResources().getColor(R.color.traces_player_yellow));
        style.setSpan(teacherSpan, 0, teacherName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int teacherlength = teacherName.length();
        // The class-number span starts 8 characters after the teacher name, e.g. at index 10 for a
        // two-letter name. This matches the text only when the traces_player_teacher_msg string is
        // 8 characters long.
        int classnumberStart = teacherlength + 8;
        int classnumberlength = classNumber.length();
        style.setSpan(classSpan, classnumberStart, classnumberStart + classnumberlength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mVideoMsg.setText(style);
    }

    /**
     * Binds the child views by id. The overlay shares drawBeanManager, which initScreenManager
     * sizes later.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        drawer = (TracesView) findViewById(R.id.drawerTrackView);
        drawer.init(drawBeanManager);
        imgList = (TracesListCache) findViewById(R.id.drawerImageList);
        mLoadingImg = (ImageView) findViewById(R.id.traces_player_loadingImg);
        mVideoTime = (TextView) findViewById(R.id.traces_player_videoTime);
        mVideoMsg = (TextView) findViewById(R.id.traces_player_videoMsg);
        replayView = (FrameLayout) findViewById(R.id.traces_player_replayView);
        replayLayout = (LinearLayout) findViewById(R.id.traces_player_replay);
        replayLayout.setOnClickListener(replayListener);
        drawPenImg = (DrawPenView) findViewById(R.id.iv_draw_pen);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only on a real width change. initScreenManager still configures the manager just
        // once, because it requires sm.getSubWidth() to be 0.
        if (w > 0 && h > 0 && oldw != w) {
            initScreenManager();
        }
    }

    private int touchY;
    private int deletaY;

    /**
     * Every touch hides the replay overlay, and each ACTION_DOWN asks for full screen. In drag
     * state it returns true so it keeps getting the whole gesture; DOWN records the y position,
     * and MOVE, UP and CANCEL scroll by the change since then.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismissReplayView();
        if (fullScreenInterface != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            fullScreenInterface.setScreen();
        }
        if (state == STATE_DRAG) {
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchY = y;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // The pen indicator is hidden while the user scrolls by hand.
                    drawPenImg.setVisibility(View.INVISIBLE);
                    scrollImageList(y);

                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    scrollImageList(y);
                    break;
                }
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    int lastDeletaY = 0;

    /**
     * Moving the finger down lowers scrollY. The target is scrollY - (y - touchY), clamped to [0,
     * (childCount-1)*height]. Example: scrollY 300, touchY 500, y 450 gives delta -50 and target
     * 350. touchY is then reset, so each move scrolls only by its own step.
     */
    private void scrollImageList(int y) {
        deletaY = y - touchY;
        int preOffset = (imgList.getChildCount() - 1) * imgList.getHeight();
        if (-deletaY + imgList.getScrollY() < 0) {
                deletaY = 0;
            } else if (-deletaY + imgList.getScrollY() > preOffset) {
                deletaY = preOffset;
            } else {
                deletaY = imgList.getScrollY() - deletaY;
            }
            imgList.scrollTo(0, deletaY);
            touchY = y;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sm.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sm.onDetach();
    }

    /**
     * Returns false only when initWithDrawTrail fails. It returns true when the setup is skipped,
     * whether for missing sizes or because it already ran. On success the draw beans are sized to
     * the manager's page size.
     */
    private boolean initScreenManager() {
        boolean ret = true;
        if (sm.getSubWidth() == 0 && mBaseWidth > 0 && mBaseHeight > 0
                && actualWidth > 0 && getHeight() > 0) {
            if (!(sm.initWithDrawTrail(mBaseWidth, mBaseHeight, actualWidth, getHeight(), dataPath, traceName, records, traceVersion))) {
                ret = false;
            } else {
                drawBeanManager.init(sm.getSubWidth(), sm.getSubHeight());
            }
        }
        return ret;
    }

    @Override
    public void addTraces(List<TraceRecord> records, int startIndex, int endIndex, boolean posBegin, long time) {
        // Seek path: clears image tracking, the drawing flag and the overlay. A negative endIndex
        // means no record is reached yet, so it shows a blank page 0 at the top. Otherwise it
        // seeks to the end record's time and offset and draws only that record.
        if (posBegin && (endIndex < startIndex || endIndex - startIndex > INTERVAL)) {
            imageOffer = -1;
            imgOfferChange = false;
            isDrawing = false;
            drawer.clearPaint();
            drawer.resetDrawBean();
            if (endIndex < 0) {
                imgList.scrollTo(0, 0);
                drawWhenEndSeek();
            } else {
                TraceRecord tmpRecord = getEndRecord(endIndex, records);
                sm.seek((int) (tmpRecord.getTimestamp()), tmpRecord.getOffset());
                drawTrace(tmpRecord, startIndex, endIndex);
            }
        } else if (startIndex == endIndex) {
            TraceRecord endRecord = getEndRecord(endIndex, records);
            int realEndIndex = getEndIndex(endIndex, records);
            // An offset's hundreds give the page and its remainder gives the percent into the next
            // page. Example: offset 250 with subHeight 800 gives 2*800 + 50*800/100 = 2000.
            int height = endRecord.getOffset() / 100 * sm.getSubHeight() + (int) ((endRecord.getOffset() % 100) * sm.getSubHeight() / 100.0f);
            if (imgList.getScrollY() != height) {
                // False only when endIndex is negative and clamps to 0; the list then scrolls to
                // the top instead.
                if (realEndIndex != 0 || endIndex >= 0) {
                    imgList.scrollTo(0, height);
                } else {
                    imgList.scrollTo(0, 0);
                }
            }
            if (endIndex == 0) {
                // The first record is drawn once its time is reached. drawInFirstRcd stops it
                // being drawn again until setDrawInFirstRcd clears it.
                if (records.get(0).getTimestamp() <= time && !drawInFirstRcd) {
                    drawInFirstRcd = true;
                    drawTrace(records.get(0), 0, 0);
                }
            }
        } else {
            // Range path: clamps the indices to the list and draws each record from startIndex to
            // endIndex inclusive. isDrawing makes clearTrace leave the overlay alone.
            if (startIndex < 0)
                startIndex = 0;
            if (endIndex >= records.size()) {
                endIndex = records.size() - 1;
            }
            while (startIndex <= endIndex) {
                TraceRecord tmpRecord = records.get(startIndex);
                isDrawing = true;
                drawTrace(tmpRecord, startIndex, endIndex);
                startIndex++;
            }
        }
    }

    /**
     * Resets playback to page 0, blanks that page's bitmap and hides the loading views.
     */
    public void drawWhenEndSeek() {
        sm.seek(0, 0);
        checkPage(0);
        sm.getPage(0).eraseBmp();
        dismissLoadView();
    }

    private TraceRecord getEndRecord(int endIndex, List<TraceRecord> records) {
        int i = getEndIndex(endIndex, records);
        return records.get(i);
    }

    /**
     * Clamps into [0, size-1]: with 5 records, 7 becomes 4 and -1 becomes 0.
     */
    private int getEndIndex(int endIndex, List<TraceRecord> records) {
        int i = endIndex >= records.size() ? records.size() - 1 : endIndex;
        i = i < 0 ? 0 : i;
        return i;
    }

    private void drawTrace(TraceRecord tmpRecord, int startIndex, int endIndex) {
        long time = tmpRecord.getTimestamp();
        // For any other trace version, x and y stay 0.
        float x = 0f;
        float y = 0f;
        // Version 0 stores coordinates as fractions of the page. Version 1 stores them relative to
        // the record's own width and height. Version 2 stores them in pixels of the base page.
        if (traceVersion == 0) {
            x = tmpRecord.getX() * sm.getSubWidth();
            y = tmpRecord.getY() * sm.getSubHeight();
        } else if (traceVersion == 1) {
            x = (tmpRecord.getX() * sm.getSubWidth()) / tmpRecord.getWidth();
            y = (tmpRecord.getY() * sm.getSubHeight()) / tmpRecord.getHeight();
        } else if (traceVersion == 2) {
            x = tmpRecord.getX() * sm.getScaleWidth();
            y = tmpRecord.getY() * sm.getScaleHeight();
        }
        // index rounds the offset up to a page count: offset 250 gives 3 and offset 200 gives 2.
        // last marks an offset that reaches partway into a page, so both that page and the one
        // before it are refreshed. It is capped at 7 because only page slots 0 to 7 are handled
        // here.
        int index = tmpRecord.getOffset() / 100 + ((tmpRecord.getOffset() % 100 > 0) ? 1 : 0);
        int paintHeight = tmpRecord.getOffset() / 100 * sm.getSubHeight() + (int) ((tmpRecord.getOffset() % 100) * sm.getSubHeight() / 100.0f);
        boolean last = ((tmpRecord.getOffset() % 100) > 0);
        if (index >= 8) {
            index = 7;
        }
        scrollToAbs(paintHeight, index, time, last);
        dismissLoadView();
        // Only the first ImageFeed is used. It is loaded from dataPath/fileName and set as that
        // page's background, and its offset is stored so the next stroke at that offset resets the
        // draw beans. A failure is only logged.
        if (tmpRecord.isImageItem()) {
            List<ImageFeed> images = tmpRecord.getImages();
            if (images != null && images.size() > 0) {
                ImageFeed imgInfo = images.get(0);
                index = imgInfo.getPageIndex();
                try {
                    String filePath = dataPath + "/" + imgInfo.getFileName();
                    Bitmap bmp = sm.loadImageInfoBitmap(imgInfo, filePath);
                    sm.getPage(index).setBackground(bmp);
                    bmp.recycle();
                    System.gc();
                    invalidate();
                    imageOffer = tmpRecord.getOffset();
                    imgOfferChange = true;
                } catch (Exception e) {
                    Log.e(TAG, "filePath=" + dataPath + "/" + imgInfo.getFileName());
                }
            }
        } else {
            // The first stroke after an image at the same offset resets the overlay's draw beans
            // once.
            if (imageOffer == tmpRecord.getOffset() && imgOfferChange) {
                drawer.resetDrawBean();
                imgOfferChange = false;
            }
            drawer.addTrace(tmpRecord, x, y, drawPenImg);
            // While dragging, a single drawn record is baked straight into the pages and the
            // overlay is cleared.
            if (state == STATE_DRAG && endIndex == startIndex) {
                dealPageAndTraceView();
                drawer.setState(state);
                drawer.clearPaint();
            }
        }
    }

    /**
     * Scans records in list order and stops at the first one later than time. It raises index to
     * the furthest page reached, sets last when it does, and notes any image record on that page.
     * It then attaches page caches and scrolls only for moves larger than MIN_DISTANCE.
     */
    private void scrollToAbs(int paintHeight, int index, long time, boolean last) {
        int tmpIndex;
        for (int i = 0; i < records.size(); i++) {
            TraceRecord tmpRecord = records.get(i);
            tmpIndex = tmpRecord.getOffset() / 100 + ((tmpRecord.getOffset() % 100 > 0) ? 1 : 0);
            if (tmpRecord.getTimestamp() <= time) {
                if (tmpIndex > index) {
                    index = tmpIndex;
                    last = true;
                }
                if (tmpRecord.isImageItem()) {
                    if (tmpIndex == index && imageOffer != tmpRecord.getOffset()) {
                        imageOffer = tmpRecord.getOffset();
                        imgOfferChange = true;
                    }
                }
            } else if (tmpRecord.getTimestamp() > time) {
                break;
            }
        }
        if (last) {
            checkPage(index);
            checkPage(index - 1);
        } else {
            checkPage(index);
        }
        if (paintHeight == imgList.getScrollY())
            return;
        if (Math.abs(paintHeight - imgList.getScrollY()) > MIN_DISTANCE) {
            // Dirty overlay strokes are copied into the pages at the old scroll position before
            // the jump, so they are not lost when the overlay is cleared.
            if (drawer.isDirty()) {
                dealPageAndTraceView();
            }
            imgList.scrollTo(0, paintHeight);
            imgList.invalidate();
            drawer.clearPaint();
        }
    }

    /**
     * Attaches the page's cache bitmap to its list ImageView when that view has no drawable, no
     * bitmap or a recycled bitmap. Indices 8 and above are skipped.
     */
    public void checkPage(int indexShouldCheck) {
        ImageView cacheImg = imgList.getTrackCacheAt(indexShouldCheck, sm);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) cacheImg.getDrawable();
        if (indexShouldCheck < 8) {
            Page scr = sm.getPage(indexShouldCheck);
            Bitmap bmp = scr.getCacheBmp();
            if (bitmapDrawable == null) {
                imgList.getTrackCacheAt(indexShouldCheck, sm).setImageBitmap(bmp);
            } else {
                if (bitmapDrawable.getBitmap() == null) {
                    imgList.getTrackCacheAt(indexShouldCheck, sm).setImageBitmap(bmp);
                } else if (bitmapDrawable.getBitmap().isRecycled()) {
                    imgList.getTrackCacheAt(indexShouldCheck, sm).setImageBitmap(bmp);
                }
            }
        }
    }

    /**
     * The overlay is kept while a range is being drawn. The page caches are then reset, and each
     * non-null page gets its page number repainted.
     */
    @Override
    public void clearTrace() {
        if (!isDrawing) {
            drawer.clearPaint();
        }
        sm.resetCache();
        for (int i = 0; i < sm.getPageCount(); i++) {
            Page tmpScr = sm.getPages().valueAt(i);
            if (tmpScr != null) {
                PageNumberPainter.paintPageNo(tmpScr, sm.getPageCount());
            }
        }
    }

    public void setDataPath(String dataPath, String traceName) {
        this.dataPath = dataPath;
        this.traceName = traceName;
    }

    /**
     * Callback from the page manager: reattaches that page's cache and redraws the list.
     */
    @Override
    public void needUpdate(int index) {
        checkPage(index);
        imgList.invalidate();
    }

    @Override
    public void clearScreen() {
        clearTrace();
    }

    /**
     * On entering drag state, dirty overlay strokes are flushed into the pages before the overlay
     * is cleared. Returning to play only changes the state.
     */
    public void setState(boolean isPlay) {
        int tmpState = isPlay ? STATE_PLAY : STATE_DRAG;
        if (state != tmpState) {
            state = tmpState;
            if (state == STATE_DRAG) {
                if (drawer.isDirty()) {
                    dealPageAndTraceView();
                }
                drawer.setState(state);
                drawer.clearPaint();
            }
        }
    }

    /**
     * The overlay covers one page height starting at scrollY. Example: subHeight 800 and scrollY
     * 2000 give page 2 with overY 400. Overlay rows from overY to its bottom then go to the top of
     * page 3, and no page after 7 gets this second copy.
     */
    public void dealPageAndTraceView() {
        int index = imgList.getScrollY() / sm.getSubHeight();
        int overY = imgList.getScrollY() % sm.getSubHeight();
        sm.getPage(index).setPartBitmap(drawer.getBitmap(), 0, 0, 0, overY);
        if (overY > 0 && index < 7) {
            sm.getPage(index + 1).setPartBitmap(drawer.getBitmap(), new Rect(0, overY,
                    drawer.getBitmap().getWidth(), drawer.getBitmap().getHeight()), new Rect(0, 0,
                    drawer.getBitmap().getWidth(), drawer.getBitmap().getHeight() - overY), 0, 0);
        }
    }

    /**
     * The three loading widgets are always shown or hidden together; isLoadViewVisible checks only
     * the image.
     */
    public void showLoadView() {
        mLoadingImg.setVisibility(VISIBLE);
        mVideoTime.setVisibility(VISIBLE);
        mVideoMsg.setVisibility(VISIBLE);
    }

    public void dismissLoadView() {
        mLoadingImg.setVisibility(GONE);
        mVideoTime.setVisibility(GONE);
        mVideoMsg.setVisibility(GONE);
    }

    public boolean isLoadViewVisible() {
        return mLoadingImg.getVisibility() == VISIBLE;
    }

    public void showReplayView() {
        replayView.setVisibility(VISIBLE);
    }

    public void dismissReplayView() {
        replayView.setVisibility(GONE);
    }

    public void setReplayInterface(ReplayInterface replayInterface) {
        this.replayInterface = replayInterface;
    }

    public void setFullScreenInterface(FullScreenInterface fullScreenInterface) {
        this.fullScreenInterface = fullScreenInterface;
    }

    /**
     * Called from the replay button after the overlay is hidden.
     */
    public interface ReplayInterface {
        void replay();
    }

    /**
     * Called on every ACTION_DOWN, whatever the state.
     */
    public interface FullScreenInterface {
        void setScreen();
    }

    /**
     * True once the first record has been drawn by the same-index path of addTraces.
     */
    public boolean drawInFirstRcd = false;

    public void setDrawInFirstRcd(boolean drawWhenReady) {
        this.drawInFirstRcd = drawWhenReady;
    }

    public void setActualWidth(int actualWidth) {
        this.actualWidth = actualWidth;
    }

    /**
     * imageOffer holds the offset of the latest image record, or -1 after a seek. imgOfferChange
     * stays true until the first stroke at that offset resets the draw beans. isDrawing is cleared
     * only by the seek path of addTraces.
     */
    int imageOffer = -1;
    boolean imgOfferChange = false;
    boolean isDrawing = false;

    /**
     * Hides the pen indicator without changing the trace state.
     */
    public void dismissDrawPen() {
        drawPenImg.setVisibility(INVISIBLE);
    }
}
