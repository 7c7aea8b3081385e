/*
 * Lays out the trace-playback screen: a whiteboard sized to the aspect ratio passed to
 * initBaseSize, a control bar, and a title bar with an exit button. setUp hands the trace data and
 * control listener down to those views. The trackPlayerStateChanged object sends playback events
 * on to the control bar and the whiteboard. On tablets the bars are hidden five seconds after
 * being shown, and the hide is put off again while either bar is pressed; setScreen, which is also
 * the whiteboard's full-screen callback, flips them at once. onSizeChanged resizes the whiteboard,
 * sets the page-number paint values and then calls the size listener. release drops pending
 * handler messages.
 */
package com.dralatro.lee.tracesplay.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.gallerio.libDroid.util.StringUtils;
import com.dralatro.lee.TracesPlayerActivity;
import com.dralatro.lee.tracesplay.R;
import com.dralatro.lee.tracesplay.TracesPlayer;
import com.dralatro.lee.tracesplay.helper.Helper;
import com.dralatro.tutor.whiteboard.core.PageNumberPainter;
import com.dralatro.tutor.whiteboard.data.TraceRecord;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 *  轨迹播放界面布局
 */
public class TracesPlayerLayout extends RelativeLayout implements View.OnClickListener, WhitBoardLayout.FullScreenInterface {


    private static final String TAG = "TrackPlayLayout";

    private WhitBoardLayout mPBWhiteboard;
    private TracesControlBar mControlBar;


    private RelativeLayout playTitleBarView;
    private ImageView playExit;

    private TextView playTitle;

    DisplayMetrics dm;

    /**
     * Message code for the delayed bar toggle; FullScreenHandler only acts on this value.
     */
    private static final int FULL_SCREEN = 17;

    /**
     * setScreen reads this flag so the bars are not hidden while the title bar or exit button is
     * held down.
     */
    private boolean isTouch = false; //标题栏或退出按钮是否正被按住


    SizeSuccessListener listener;

    public TracesPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initDisplayMetrics is also called from onFinishInflate, but it fills dm only while dm is
        // null, so the metrics are read once.
        initDisplayMetrics();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPBWhiteboard = (WhitBoardLayout) findViewById(R.id.traces_player_playBackWhiteboard);
        mControlBar = (TracesControlBar) findViewById(R.id.traces_player_controlBar);

        // Created here so showControlBar and setScreen can post the hide timer; after release sets
        // it to null, both return before touching the timer.
        mHandler = new FullScreenHandler(this);

        playExit = (ImageView) findViewById(R.id.traces_player_pad_exit);
        playTitleBarView = (RelativeLayout) findViewById(R.id.traces_player_title);
        playTitle = (TextView) findViewById(R.id.traces_player_pad_video_title);
        if (!Helper.isNull(playExit) && !Helper.isNull(playTitleBarView)) {
            playTitleBarView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any action other than ACTION_UP, including DOWN, MOVE and CANCEL, counts as
                    // pressed; returning true consumes the gesture on the title bar.
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        isTouch = false;
                    }else{
                        isTouch = true;
                    }
                    return true;
                }
            });
            playExit.setOnClickListener(this);
            playExit.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        isTouch = false;
                    }else{
                        isTouch = true;
                    }
                    // Returning false lets the ImageView's normal handling go on, so the click
                    // listener below still gets the tap.
                    return false;
                }
            });
        }
        initDisplayMetrics();
    }


    public TracesPlayer.TrackPlayerStateChanged getTrackPlayerStateChanged() {
        return trackPlayerStateChanged;
    }

    public void showControlBar() {
        if (!Helper.isNull(mControlBar)) {
            mControlBar.setVisibilityAndDelayDimiss(VISIBLE);
        }
        if (!Helper.isNull(playTitleBarView)) {
            playTitleBarView.setVisibility(VISIBLE);
        }
        // Only tablets auto-hide; removing the message first means each call moves the hide to
        // 5000 ms from now instead of queuing a second one.
        if(TracesPlayerActivity.isTablet(getContext())){
            if(Helper.isNull(mHandler)) return;
            mHandler.removeMessages(FULL_SCREEN);
            mHandler.sendEmptyMessageDelayed(FULL_SCREEN,5000);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int height = h;
        if (!TracesPlayerActivity.isTablet(getContext())) {
            // On phones the board height is the view height minus the pause-icon bitmap height,
            // which leaves room for the control bar, and the width is scaled from that height.
            mPBWhiteboard.setActualWidth(getWithBoardWidth(height));
            // The new layout params are applied on a later turn of the message queue, not inside
            // this size callback.
            post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(getWithBoardWidth(height), getWithBoardHeight(height));
                    relParam.addRule(CENTER_HORIZONTAL);
                    mPBWhiteboard.setLayoutParams(relParam);
                }
            });
        } else {
            // Tablets give the board the full view height, since the bars overlay it and
            // auto-hide.
            mPBWhiteboard.setActualWidth(getWithBoardWidth(height));
            post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(getWithBoardWidth(height), height);
                    relParam.addRule(CENTER_HORIZONTAL);
                    mPBWhiteboard.setLayoutParams(relParam);
                }
            });
        }
        int pageLeft = getResources().getDimensionPixelSize(R.dimen.tutor_pageNoLeftPadding); //android 页面数字左偏移
        int pageTop = getResources().getDimensionPixelSize(R.dimen.tutor_pageNoTopPadding); //android 页面数字上偏移

        int pageNumSize = getResources().getDimensionPixelSize(R.dimen.textSize_20); //android 页面数字字号
        float density = dm.density;
        // Pixel offsets are divided by density to get dp values; for example 30 px at density 2.0
        // becomes 15. The font size is passed on in pixels.
        pageLeft = (int) (pageLeft / density);
        pageTop = (int) (pageTop / density);
        PageNumberPainter.setParas(pageNumSize,pageLeft, pageTop);

        // Called on every size change, not only the first one.
        if(listener != null){
            listener.onInitSuccess();
        }
    }


    /**
     * The title text is only replaced when both the view and videoTitle are present; mPBWhiteboard
     * and mControlBar must already be inflated.
     */
    public void setUp(int traceWidth, int traceHeight, String startTime, String teacherName, String userName,
                      String duration, String videoTitle,
                      TracesControlBar.TrackControlStateChangedListener listener, List<TraceRecord> recordList,
                      int version) {

        mPBWhiteboard.init(traceWidth, traceHeight, recordList, startTime, teacherName, userName, version);
        mPBWhiteboard.setFullScreenInterface(this);

        mControlBar.setTrackControlStateChangedListener(listener);
        mControlBar.setDuration(duration);
        if (!Helper.isNull(playTitle) && !StringUtils.isNullOrEmpty(videoTitle)) {
            playTitle.setText(videoTitle);
        }
    }

    public WhitBoardLayout getPBWhiteboard() {
        return mPBWhiteboard;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.traces_player_pad_exit) {
            // Casts the context to Activity, so this view must be inflated in an Activity;
            // finishing it closes the player.
            Activity activity = (Activity) getContext();
            activity.finish();
        }
    }

    public void setOnSizeSuccessListener(SizeSuccessListener listener){
        this.listener = listener;
    }

    //初始化分辨率大小
    private void initDisplayMetrics() {
        if (dm == null) {
            dm = new DisplayMetrics();
            Activity activity = (Activity) getContext();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
    }

    /**
     * The base size sets the whiteboard's aspect ratio and must be set before the first size
     * change; while mBasicHeight is 0 the float math gives NaN, which casts to a width of 0.
     */
    int mBasicWidth = 0;
    int mBasicHeight = 0;

    public void initBaseSize(int mBasicWidth, int mBasicHeight) {
        this.mBasicWidth = mBasicWidth;
        this.mBasicHeight = mBasicHeight;
    }

    /**
     * Example: a 720 px height with a 96 px pause bitmap gives 624.
     */
    public int getWithBoardHeight(int height) {
        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.traces_player_control_pause_sel);
        Bitmap bitmap = bd.getBitmap();
        height = height - bitmap.getHeight();
        return height;
    }

    /**
     * Example with base 1024x768: on a tablet, height 768 gives 768/768*1024 = 1024; on a phone,
     * height 720 with a 96 px bitmap gives 624/768*1024 = 832.
     */
    public int getWithBoardWidth(int height) {
        int ww;
        if (TracesPlayerActivity.isTablet(getContext())) {
            ww = (int) (height * 1.0f / mBasicHeight * mBasicWidth);
        } else {
            ww = (int) (getWithBoardHeight(height) * 1.0f / mBasicHeight * mBasicWidth);
        }
        return ww;
    }


    private Handler mHandler;

    @Override
    public void setScreen() {

        if(!TracesPlayerActivity.isTablet(getContext())) return;

        if(Helper.isNull(playTitleBarView))return;
        if(Helper.isNull(mControlBar)) return;

        if(Helper.isNull(mHandler)) return;

        if(playTitleBarView.getVisibility() == VISIBLE){
            // While a bar is pressed the hide is put off by reposting the message; otherwise both
            // bars are hidden and pending messages removed, so they stay hidden until the next
            // call.
            if (mControlBar.isTouch()||isTouch) {
                mHandler.sendEmptyMessageDelayed(FULL_SCREEN, 5000);
            } else {
                playTitleBarView.setVisibility(GONE);
                mControlBar.setVisibility(GONE);
                mHandler.removeMessages(FULL_SCREEN);
            }
        } else {
            // Showing the bars always schedules the hide five seconds later.
            playTitleBarView.setVisibility(VISIBLE);
            mControlBar.setVisibility(VISIBLE);
            mHandler.sendEmptyMessageDelayed(FULL_SCREEN,5000);
        }

    }

    /**
     * Clears every pending message so no toggle runs after teardown.
     */
    public void release(){
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }

    /**
     * Holds the layout through a weak reference so a queued five-second message does not keep it
     * alive; messages that arrive after the layout is collected are dropped.
     */
    private static class FullScreenHandler extends Handler{


        WeakReference<TracesPlayerLayout> mTracesPlayerLayout;

        FullScreenHandler(TracesPlayerLayout tracesPlayerLayout){
            mTracesPlayerLayout = new WeakReference<>(tracesPlayerLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TracesPlayerLayout tracesPlayerLayout = mTracesPlayerLayout.get();
            if(msg.what == FULL_SCREEN && tracesPlayerLayout != null){
                tracesPlayerLayout.setScreen();
            }
        }
    }

    public interface SizeSuccessListener {
        void onInitSuccess();
    }

    TracesPlayer.TrackPlayerStateChanged trackPlayerStateChanged = new TracesPlayer.TrackPlayerStateChanged() {
        @Override
        public void onPlayStateChanged(boolean isPlay) {
            // Play state goes to both views, while progress and duration only set the control
            // bar's position and range.
            mControlBar.setState(isPlay);
            mPBWhiteboard.setState(isPlay);
        }

        @Override
        public void onProgressChanged(int progress) {
            mControlBar.setProgress(progress);
        }

        @Override
        public void onDurationChanged(int duration) {
            mControlBar.setMax(duration);
        }

        @Override
        public void onPlayEndChanged() {
            // At the end of playback the whiteboard shows its replay view.
            mPBWhiteboard.showReplayView();
        }
    };

}
