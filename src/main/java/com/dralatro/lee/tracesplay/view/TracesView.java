/*
 * Replays recorded pen traces onto a finger-paint canvas. addTrace sends each TraceRecord to the
 * teacher or user DrawBean from the manager, draws its down, move or up step, and moves a pen
 * indicator. InnerHandler hides that indicator 500 ms after a stroke ends. drawTrace paints both
 * beans unless state is 257. init must run before addTrace or drawing, since it sets the manager
 * and the handler they use.
 */
package com.dralatro.lee.tracesplay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dralatro.eden.writePlate.feeds.WritePoint;
import com.dralatro.lee.tracesplay.bean.DrawBean;
import com.dralatro.lee.tracesplay.bean.DrawBeanManager;
import com.dralatro.lee.tracesplay.helper.Helper;
import com.dralatro.lee.tracesplay.widget.FingerPaint;
import com.dralatro.tutor.whiteboard.data.TraceRecord;
import com.dralatro.tutor.whiteboard.view.DrawPenView;

import java.lang.ref.WeakReference;

public class TracesView extends FingerPaint {

    static final String TAG = "TrackView";
    private DrawBeanManager drawBeanManager;

    Rect invalidateRect;

    /**
     * Message code for hiding the pen indicator after a stroke ends.
     */
    private static final int DISMISS_DRAW_PEN = 16;

    private Handler mHandler;

    /**
     * The indicator passed to the latest addTrace; dismissDrawPen hides this one.
     */
    private DrawPenView drawPenImg;


    public TracesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(DrawBeanManager drawBeanManager) {
        this.drawBeanManager = drawBeanManager;
        invalidateRect = new Rect();

        mHandler = new InnerHandler(this);
    }

    @Override
    protected void drawBackground(Canvas canvas) {

    }

    @Override
    public void drawTrace(Canvas canvas) {
        // 状态为 257 时不绘制轨迹
        if (state != 257) {
            // Teacher strokes are drawn first, so user strokes land on top where they overlap.
            drawTrace(drawBeanManager.getTeacherDrawbean(), canvas);
            drawTrace(drawBeanManager.getUserDrawBean(), canvas);
        }
    }

    //清除之前的画笔痕迹
    @Override
    public void clearPaint() {
        // The dirty flag is cleared before the base class clears the canvas.
        setDirty(false);
        super.clearPaint();
    }

    /**
     * Resets both beans, teacher and user, on the shared manager.
     */
    public void resetDrawBean() {
        drawBeanManager.getTeacherDrawbean().reset();
        drawBeanManager.getUserDrawBean().reset();
    }

    public void onDestroy() {
        exit();
    }

    public void addTrace(TraceRecord item, float px, float py, DrawPenView drawPanImg) {

        this.drawPenImg = drawPanImg;

        // 动作 5：隐藏画笔，不绘制
        if (item.getAction() == 5) {
            // A pending delayed hide is cancelled because the pen is hidden right away.
            mHandler.removeMessages(DISMISS_DRAW_PEN);
            if (!Helper.isNull(drawPanImg)) {
                drawPanImg.setVisibility(INVISIBLE);
            }
        } else {

            DrawBean drawBean;

            if (item.isUser()) {
                drawBean = drawBeanManager.getUserDrawBean();
            } else {
                drawBean = drawBeanManager.getTeacherDrawbean();
            }

            // The record's color is applied to the chosen bean before each action, so a stroke can
            // change color from point to point.
            setPaintColor(drawBean, item.getColor());
            switch (item.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    drawDown(drawBean, px, py);
                    if (!Helper.isNull(drawPanImg)) {
                        //显示画笔
                        mHandler.removeMessages(DISMISS_DRAW_PEN);
                        // Cancelling the pending hide keeps the pen shown while a stroke goes on;
                        // its position is placed using this view's width and height.
                        drawPanImg.moveLocation(new WritePoint(px, py), getWidth(), getHeight());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    drawMove(drawBean, px, py);
                    if (!Helper.isNull(drawPanImg)) {
                        //显示画笔
                        mHandler.removeMessages(DISMISS_DRAW_PEN);
                        drawPanImg.moveLocation(new WritePoint(px, py), getWidth(), getHeight());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    drawUp(drawBean, px, py);
                    if (!Helper.isNull(drawPanImg)) {
                        mHandler.removeMessages(DISMISS_DRAW_PEN);
                        // The pen stays for 500 ms after a stroke ends, so a DOWN within that time
                        // cancels the hide and the pen does not flicker between strokes.
                        mHandler.sendEmptyMessageDelayed(DISMISS_DRAW_PEN,500);
                    }
                    break;
                default:
                    // Any other action returns without invalidate, so nothing is redrawn.
                    return;
            }
            invalidate();
        }
    }


    public void drawBitmap(Bitmap bitmap) {
        // Draws at the origin onto the cache canvas and does not invalidate, so the caller must
        // trigger the redraw.
        getCacheCanvas().drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * The value 257 stops drawTrace from painting any traces.
     */
    private int state;

    public void setState(int state) {
        this.state = state;
    }
    private void dismissDrawPen(){
        if(!Helper.isNull(drawPenImg)){
            drawPenImg.setVisibility(INVISIBLE);
        }
    }

    /**
     * The weak reference keeps a pending 500 ms message from holding the view; if the view is gone
     * the message is ignored.
     */
    private static class InnerHandler extends Handler{
        WeakReference<TracesView> mTracesView;

        InnerHandler(TracesView tracesView){
            mTracesView = new WeakReference<>(tracesView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TracesView tracesView = mTracesView.get();
            if(tracesView == null) return;
            switch (msg.what){
                case DISMISS_DRAW_PEN:
                    tracesView.dismissDrawPen();
                    break;
            }

        }
    }
}
