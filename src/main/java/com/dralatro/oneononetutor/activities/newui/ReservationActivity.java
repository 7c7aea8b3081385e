/*
 * Shows an incoming reservation from a teacher with a 90-second countdown, a looping sound and,
 * when the reminder setting is 1, repeating vibration. onCreate first loads a teacher stored in
 * the local database from the intent extras; if that fails, the screen closes at once. A handler
 * ticks once a second and measures elapsed time from startTime. When the count reaches zero or the
 * student declines, the server is told the reservation is not accepted. Accepting passes the
 * teacher and reservation id to WhiteBoardActivity. Each close path calls finish(), which stops
 * the ringing and posts ClearReserveEvent.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.activities.WhiteBoardActivity;
import com.dralatro.oneononetutor.bean.BaseBean;
import com.dralatro.oneononetutor.bean.TeacherBean;
import com.dralatro.oneononetutor.event.CancelReserveEvent;
import com.dralatro.oneononetutor.event.ClearReserveEvent;
import com.dralatro.oneononetutor.helper.DatabaseDealHelper;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.socket.UserSocketManager;
import com.dralatro.oneononetutor.util.CacheUtils;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.tutor.helper.MediaPlayerHelper;
import com.dralatro.tutor.whiteboard.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import net.sourceforge.simcpux.TaskUtils;

public class ReservationActivity extends BaseActivity {

    private static final String TAG = "ReservationActivity";

    public static final String PARA_TEACHER_ID = "teacherID"; //老师ID
    public static final String PARA_TEACHER_NAME = "teacherName"; //老师名字
    public static final String PARA_RESERVATION_ID = "reservationId"; //预约ID

    CircleImageView teacherImg;
    TextView tvTime;
    TextView tvMessage;

    Button certainBtn;
    Button cancelBtn;

    /**
     * May be null when the intent lacks it. It is sent to the server on decline and copied into
     * WhiteBoardActivity.strReservationId on accept.
     */
    String reservationId;
    TeacherBean teacherBean;
    /**
     * Value of elapsedRealtime taken in onCreate and used as the base for getTime(). Because that
     * clock is monotonic, the countdown ignores changes to the wall clock.
     */
    long startTime;

    ImageLoader imageLoader;
    MediaPlayerHelper mediaPlayer;

    private static final int MSG_UPDATE_TIME = 16;

    MyHandler mHandler = new MyHandler(this);

    /**
     * Keeps only a weak reference to the activity, so ticks still queued on the main looper do not
     * keep a closed screen alive. A tick that arrives after the activity is collected is dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<ReservationActivity> mActivitys;

        public MyHandler(ReservationActivity activity) {
            mActivitys = new WeakReference<ReservationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivitys == null || mActivitys.get() == null) {
                return;
            }
            final ReservationActivity mActivity = mActivitys.get();
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    String time = mActivity.getTime() + "s";
                    if (mActivity.tvTime != null){
                        String str = mActivity.getString(R.string.reservation_time_tip, time);
                        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
                        // Only the first time.length() characters turn red, for example 3 for
                        // "45s", so the tip text must begin with the count.
                        ssb.setSpan(new ForegroundColorSpan(
                                        mActivity.getResources().getColor(com.dralatro.login.R.color.theme_red)),
                                0, time.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        mActivity.tvTime.setText(ssb);
                    }
                    // The next tick is queued before the zero check. The finish() call below
                    // removes it again, which stops the countdown.
                    sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                    // getTime() truncates to whole seconds and clamps at 0, so this matches once
                    // less than a second remains. For example, after 89.5 s there are 500 ms left,
                    // and 500 / 1000 gives "0s".
                    if (time.equals("0s")) {
                        //倒数时间结束，切断拨叫
                        mActivity.sendStudentNotAcceptResv();
                        mActivity.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before loadParam, so the unregister in onDestroy stays balanced when the
        // screen closes right away.
        EventBus.getDefault().register(this);
        // Returning early skips the layout, so the views, sound and vibrator are never set up.
        // finish() and onDestroy therefore null-check the media player and the vibrator.
        if (!loadParam(getIntent())) {
            finish();
            return;
        }

        setContentView(R.layout.activity_reservation);
        initUI();

        startTime = SystemClock.elapsedRealtime();
        // The first tick runs immediately, so the label shows "90s" before any one-second delay.
        mHandler.sendEmptyMessage(MSG_UPDATE_TIME);

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayerHelper(getApplicationContext());
        }
        mediaPlayer.start(com.jit.video.R.raw.audio, 0);

        if (CacheUtils.getReservationRemind(this) == 1) {
            vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            // Waits 800 ms, vibrates 2000 ms, waits 800 ms and vibrates 2000 ms. The repeat index
            // 0 loops this until cancel() is called in finish() or onDestroy.
            vibrator.vibrate(new long[]{800, 2000, 800, 2000}, 0);
        }
    }

    /**
     * 1.必须携带老师信息，且保证老师tid存储过
     */
    boolean loadParam(final Intent intent) {
        String teacherId;
        if (intent != null) {
            try {
                teacherId = intent.getStringExtra(PARA_TEACHER_ID);
                intent.getStringExtra(PARA_TEACHER_NAME);
                reservationId = intent.getStringExtra(PARA_RESERVATION_ID);
            } catch (Exception e) {
                ToastUtils.showShort(getString(R.string.student_ConnectFailed));
                LogManager.d(TAG + " Parameters invalid.", intent);
                return false;
            }
            if (TextUtils.isEmpty(teacherId)) {
                ToastUtils.showShort(getString(R.string.student_ConnectFailed));
                return false;
            }
        } else {
            return false;
        }
        // Returns false, and so closes the screen, when the id is not found in the local teacher
        // database.
        teacherBean = DatabaseDealHelper.getInstance().getTeacherById(teacherId);
        return teacherBean != null;
    }

    private void initUI() {
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvMessage = (TextView) findViewById(R.id.tv_msg);

        tvMessage.setText(getString(R.string.reservation_message_tip, teacherBean.getReal_name()));

        certainBtn = (Button) findViewById(com.jit.video.R.id.btn_certain);
        certainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //同意预约
                Intent intent = new Intent();
                intent.setClass(ReservationActivity.this, WhiteBoardActivity.class);
                intent.putExtra(PARA_TEACHER_NAME, teacherBean.getReal_name());
                intent.putExtra(PARA_TEACHER_ID, teacherBean.getTeacher_id());
                // Static state shared with WhiteBoardActivity, set before that screen starts so it
                // can read the reservation id.
                WhiteBoardActivity.strReservationId = reservationId;
                startActivity(intent);
                finish();
            }
        });

        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不同意预约
                sendStudentNotAcceptResv();
                // Cleared on decline so WhiteBoardActivity does not pick up this reservation's id
                // later.
                WhiteBoardActivity.strReservationId = null;
                finish();
            }
        });

        teacherImg = (CircleImageView) findViewById(R.id.teacher_image);
        imageLoader = new ImageLoader(getApplicationContext(), getResources().getDimensionPixelSize(R.dimen.reservation_teacher_img_size), 1024 * 1024,
                R.drawable.default_personal_icon);
        // With no URL, the ImageLoader's default personal icon stays in place.
        if (!TextUtils.isEmpty(teacherBean.getHeader_img_url())) {
            imageLoader.DisplayImage(teacherBean.getHeader_img_url(), teacherImg);
        }

    }

    //通知服务器学生不接受预约
    private void sendStudentNotAcceptResv() {
        // Runs the socket request off the main thread. The task is not tied to this activity, so
        // it still completes after finish().
        AsyncTask<Void, Void, BaseBean> getWonderVersion = new AsyncTask<Void, Void, BaseBean>() {
            @Override
            protected BaseBean doInBackground(Void... params) {
                String json = UserSocketManager.getInstance().studentNotAcceptReservation(reservationId);
                LogHelper.D(TAG, "send student not accept:" + json);
                BaseBean bean = null;
                try {
                    // The result is null both when the socket call returns null and when the JSON
                    // is malformed.
                    bean = json == null ? null : new Gson().fromJson(json, BaseBean.class);
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onPostExecute(BaseBean bean) {
                super.onPostExecute(bean);
                // The outcome is only logged; a failed decline is not retried.
                if (bean != null && (bean.isSuccess())) {
                    LogHelper.D(TAG, "send student not accept resv success");
                }
            }
        };
        TaskUtils.executeAsyncTask(getWonderVersion);
    }

    public String getTime() {
        // For example, with startTime 10000 ms and a current time of 55500 ms, 90000 + 10000 -
        // 55500 = 44500 ms, which gives "44".
        long time = 90 * 1000 + startTime - SystemClock.elapsedRealtime();
        if (time > 0) {
            return String.valueOf(time / 1000);
        } else {
            return String.valueOf(0);
        }
    }

    @Override
    public void onBackPressed() {
        //Don not exit the dialog if user press the back key.
    }

    /**
     * EventBus delivers this on the main thread, so finish() runs on the UI thread.
     */
    public void onEventMainThread(final CancelReserveEvent event) {
        LogHelper.D(TAG, "receive event: " + event.message);
        finish();
    }

    /**
     * This can run from timeout, either button or the cancel event. The countdown, sound and
     * vibration are stopped here, so they end as soon as the screen is closing, and again in
     * onDestroy for a destroy without finish().
     */
    @Override
    public void finish() {
        super.finish();
        // Other subscribers are told the reservation prompt is gone, whichever path closed the
        // screen.
        EventBus.getDefault().post(new ClearReserveEvent());
        mHandler.removeMessages(MSG_UPDATE_TIME);
        if (mediaPlayer != null) {
            mediaPlayer.stopPlay();
        }

        if (vibrator != null && vibrator.hasVibrator()){
           vibrator.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears any tick still queued. mHandler is null afterwards.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        if (mediaPlayer != null) {
            mediaPlayer.stopPlay();
        }
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }
}
