/*
 * Lets the user compare several audio test modes, each shown as a coloured page in a swipeable
 * pager, by recording and replaying a 15-second sample per mode and then confirming one for use.
 * Recording plays a bundled clip while capturing into a per-mode file. A background thread drives
 * a 100-tick, 150 ms-per-tick progress loop whose messages land on a weakly referenced handler
 * that updates the ring, lyrics and buttons. A second, one-second message loop counts the timer
 * text up during playback or down during recording. The flags isRecing and isPlaying, plus mode
 * and lastMode, are shared between the click handlers, the page listener and the handler, and the
 * early-stop paths end with a THREAD_STOP message that cleans up and refreshes the page.
 */
package com.dralatro.oneononetutor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cyvabex.cloud.mdm.Mdm;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.util.CacheUtils;
import com.dralatro.oneononetutor.view.CircleProgressbar;
import com.dralatro.oneononetutor.view.LyricView;
import com.dralatro.oneononetutor.view.SlidingTabLayout;
import com.dralatro.oneononetutor.view.ThemeDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class AudioSelectFragment extends Fragment implements View.OnClickListener {

    static final String LOG_TAG = "AudioSelectFragment";
    /**
     * Recordings are stored here as <page index>.amr, next to the shared test.amr that is played
     * during recording.
     */
    private static final String FILE_PATH = Environment.getExternalStorageDirectory()
            + File.separator + "mode" + File.separator;
    /**
     * Message codes for AudioSelectHandler: ticks from progressThread, its natural end, a user or
     * page-change stop, and the one-second count-up and countdown.
     */
    private static final int TIME_CHAGHANGE = 1;
    private static final int TIME_OVER = 2;
    private static final int THREAD_STOP = 3;
    private static final int PROGRESS_TIME = 4; // 播放计时
    private static final int PROGRESS_TIME_COUNTDOWN = 5; // 录制倒计时
    /**
     * Thread types passed to progressThread; run() does not branch on them, so recording and
     * playback share the same 15-second tick loop.
     */
    public static final int THREAD_TYPE_REC = 1;
    public static final int THREAD_TYPE_PLAY = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page index under "select" is written by the confirm dialog; a first launch falls
        // back to page 0, and mode and lastMode both start from it.
        preferences = getActivity().getSharedPreferences("audio_mode", Context.MODE_APPEND);
        selectedMode = preferences.getInt("select", 0);
        mode = selectedMode;
        lastMode = selectedMode;
        titles = getResources().getStringArray(R.array.modes);
        // Applies the saved page's test mode at once, mapping the page index through modes to an
        // AUDIO_TEST_MODE ordinal, e.g. saved page 1 gives values()[7].
        Mdm.configAudioTestMode(Mdm.AUDIO_TEST_MODE.values()[modes[selectedMode]],
                getActivity());
        mAudioManager = (AudioManager) getActivity().getSystemService(Context
                .AUDIO_SERVICE);

        // Routes sound by headset state: unplugged (0) turns the speaker on and plugged (1) turns
        // it off; a missing or other state leaves routing unchanged, since the default 2 matches
        // neither branch.
        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 2) == 0) {
                        mAudioManager.setSpeakerphoneOn(true);
                    } else if (intent.getIntExtra("state", 2) == 1) {
                        mAudioManager.setSpeakerphoneOn(false);
                    }
                }
            }
        };
        // Headset-plug broadcasts are sticky, so the current state also arrives right after
        // registration; unregistered in onDestroy.
        getActivity().registerReceiver(headsetReceiver, new IntentFilter(
                Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        lyricView = (LyricView) view.findViewById(R.id.showView);
        recBtn = (Button) view.findViewById(R.id.btn_rec);
        playBtn = (Button) view.findViewById(R.id.btn_play);
        useBtn = (Button) view.findViewById(R.id.btn_use);
        mCircleBar = (CircleProgressbar) view.findViewById(R.id.circle_time);
        progressTime = (TextView) view.findViewById(R.id.progress_time);
        recBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        useBtn.setOnClickListener(this);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(new SamplePagerAdapter());
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mViewPager.setCurrentItem(selectedMode);
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setSelectedIndicatorColors(Color.WHITE);
        // setupView runs only after every view is bound, because it writes to mCircleBar,
        // progressTime, the buttons and lyricView.
        setupView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-level analytics; each start here is matched by an end in onPause.
        StatService.onPageStart(getActivity(), getClass().getSimpleName());
        MobclickAgent.onPageStart(getClass().getSimpleName()); //手动统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), getClass().getSimpleName());
        MobclickAgent.onPageEnd(getClass().getSimpleName()); // （页面名称，必须配对）手动统计页面
    }

    /**
     * Fits the controls to whether the current page already has a recording: an existing file
     * shows a replay state (ring 0, 00:00, play visible), a missing one shows a fresh countdown
     * (ring 100, 00:15, play hidden). With storage unmounted the controls are left as they were.
     */
    private void setupView() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = new File(FILE_PATH);
            if (!path.exists()) {
                path.mkdirs();
            }
            File file = new File(FILE_PATH + mode + ".amr");

            if (file.exists()) {
                mCircleBar.setProgress(0);
                showProgressTime(0);
                recBtn.setText("重新录制");
                playBtn.setVisibility(View.VISIBLE);
            } else {
                mCircleBar.setProgress(100);
                showProgressTime(15);
                recBtn.setText("开始录制");
                playBtn.setVisibility(View.GONE);
            }
        }
        lyricView.setText(getActivity().getResources().getText(R.string.audio_prompt));
        // Rebuilds the lyric list on every call; each line is shown for 400 ms per character, so a
        // 10-character line lasts 4000 ms.
        arr = new ArrayList<LyricView.LyricContent>();
        String[] t = getResources().getStringArray(R.array.tongue_twister);
        for (int i = 0; i < t.length; i++) {
            LyricView.LyricContent ly = new LyricView.LyricContent();
            ly.content = t[i];
            ly.time = t[i].length() * 400;
            arr.add(ly);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; stopProgressThread then posts THREAD_STOP so
        // the handler stops any playback or recording still active.
        getActivity().unregisterReceiver(headsetReceiver);
        stopProgressThread();
    }

    /**
     * 销毁线程方法
     */
    private void stopProgressThread() {
        // Shared stop path for page changes and destruction: interrupts the tick thread, drops
        // pending timer-text messages and posts THREAD_STOP, which resets whichever of recording
        // or playback is active.
        if (mProgressThread != null) {
            mProgressThread.stopThread();
        }
        // Both timer loops reschedule themselves, so removing their queued messages ends them;
        // otherwise the old page's timer would keep running on the new page.
        mHandler.removeMessages(PROGRESS_TIME_COUNTDOWN);
        mHandler.removeMessages(PROGRESS_TIME);
        mHandler.obtainMessage(THREAD_STOP).sendToTarget();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rec: {
                // A second press cancels: THREAD_STOP still sees isRecing, stops recording and
                // deletes the partial file for lastMode.
                if (isRecing) {
                    mProgressThread.stopThread();
                    mHandler.removeMessages(PROGRESS_TIME_COUNTDOWN);
                    showProgressTime(15);
                    mHandler.obtainMessage(THREAD_STOP).sendToTarget();
                } else {
                    // The countdown starts from 15, so the first PROGRESS_TIME_COUNTDOWN, sent
                    // immediately by Rec, shows 00:14. Handler messages run only after this click
                    // returns, so setting isRecing after Rec still precedes the first tick.
                    showProgressTime(15);
                    recBtn.setText("取消录制");
                    playBtn.setVisibility(View.GONE);
                    Rec(mode);
                    isRecing = true;
                }
            }
            break;
            case R.id.btn_play: {
                if (isPlaying) {
                    // Stops playback early: THREAD_STOP sees isPlaying, stops Mdm playback and
                    // restores the buttons, while the recording file is kept.
                    mProgressThread.stopThread();
                    showProgressTime(0);
                    mHandler.removeMessages(PROGRESS_TIME);
                    mHandler.obtainMessage(THREAD_STOP).sendToTarget();
                } else {
                    playBtn.setText("停止播放");
                    recBtn.setVisibility(View.GONE);
                    if (Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED)) {
                        File path = new File(FILE_PATH);
                        if (!path.exists()) {
                            path.mkdirs();
                        }
                        File file = new File(FILE_PATH + mode + ".amr");
                        if (file.exists()) {
                            Mdm.startPlay(file.getAbsolutePath(), 0);
                            // A wired headset means speaker off, otherwise speaker on; the speaker
                            // flag is only written when it differs.
                            boolean isHeadset = mAudioManager.isWiredHeadsetOn();
                            if (isHeadset) {
                                if(mAudioManager.isSpeakerphoneOn())
                                    mAudioManager.setSpeakerphoneOn(false);
                            } else {
                                if(!mAudioManager.isSpeakerphoneOn())
                                    mAudioManager.setSpeakerphoneOn(true);
                            }
                            // 开辟线程请求进度数据
                            mProgressThread = new progressThread(THREAD_TYPE_PLAY);
                            mProgressThread.start();
                            // showProgressTime(0) runs before the queued PROGRESS_TIME is handled,
                            // so the count starts at 0 and the first message shows 00:01; it then
                            // climbs once a second and stops rescheduling at 00:15.
                            mHandler.sendEmptyMessage(PROGRESS_TIME);
                            showProgressTime(0);
                        }
                    }
                    isPlaying = true;
                }
            }
            break;
            case R.id.btn_use:
                // Confirmation dialog; setCancelable(false) leaves its two buttons as the way to
                // close it, and cancelling changes nothing.
                final ThemeDialog alertDialog = new ThemeDialog(getActivity(), R.style.mode_dialog);
                alertDialog.setDialogTitle(getString(R.string.lib_fac_deer_tip))
                        .setDialogInfo("使用" + titles[mode] + "?")
                        .setCertainBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                                // Applies and saves the chosen mode, switches the audio effect to
                                // the manual section, stores the page index that onCreate reads
                                // back, records that a mode has been set, and closes the activity.
                                Mdm.configAudioTestMode(Mdm.AUDIO_TEST_MODE.values()[modes[mode]],
                                        getActivity());
                                Mdm.SaveAudioMode(Mdm.AUDIO_TEST_MODE.values()[modes[mode]]);
                                Mdm.SetAudioEffect(Mdm.EN_MDM_PROV_SECTION.EN_MDM_MMP_MANUAL
                                        .ordinal());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("select",mode);
                                editor.apply();
                                CacheUtils.saveIsHadSetAudioMode(getActivity(), true);
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        })
                        .setCancelBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        })
                        .setCancelable(false);
                alertDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Starts a recording for page index into <index>.amr while playing test.amr, after applying
     * that page's test mode. Any earlier recording for the page is deleted first, so a new take
     * never mixes with the old one.
     */
    private void Rec(int index) {
        Mdm.configAudioTestMode(Mdm.AUDIO_TEST_MODE.values()[modes[mode]],
                getActivity());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = new File(FILE_PATH);
            if (!path.exists()) {
                path.mkdirs();
            }

            File file = new File(FILE_PATH + index + ".amr");
            if (file.exists()) {
                file.delete();
            }
            // test.amr is copied from the bundled asset only when absent, in 20 KB chunks; a
            // failed copy deletes the partial file so the next attempt copies again.
            File testFile = new File(FILE_PATH + "test.amr");
            if (!testFile.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                InputStream in = null;
                FileOutputStream fos = null;
                try {
                    in = getActivity().getResources().getAssets()
                            .open("see_you_again.amr");
                    fos = new FileOutputStream(testFile);
                    byte[] temp = new byte[1024 * 20];
                    int len;
                    while ((len = in.read(temp)) != -1) {
                        fos.write(temp, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    testFile.delete();
                } finally {
                    // The finally block covers the paths where an exception skipped the explicit
                    // closes above.
                    try {
                        if (in != null) in.close();
                    } catch (IOException ignored) {
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // The second argument is index * 1000, e.g. 3000 for page 3. Playback starts before
            // recording, and then the same headset routing as for playback is applied.
            Mdm.startPlay(FILE_PATH + "test.amr", index * 1000);
            Mdm.startRec(FILE_PATH + index + ".amr");
            boolean isHeadset = mAudioManager.isWiredHeadsetOn();
            if (isHeadset) {
                if(mAudioManager.isSpeakerphoneOn())
                    mAudioManager.setSpeakerphoneOn(false);
            } else {
                if(!mAudioManager.isSpeakerphoneOn())
                    mAudioManager.setSpeakerphoneOn(true);
            }
            // 开辟线程进行录音进度控制
            mProgressThread = new progressThread(THREAD_TYPE_REC);
            // The tick thread drains the ring from 100 to 0 over about 15 s and its TIME_OVER ends
            // the take; the countdown text runs alongside it.
            mProgressThread.start();
            mHandler.sendEmptyMessage(PROGRESS_TIME_COUNTDOWN);
        }
    }

    /**
     * 在相应的进度条控件显示时间
     *
     * @param second
     */
    private void showProgressTime(int second) {
        // Formats seconds as mm:ss in UTC so no local offset shifts it, e.g. 75 gives 01:15. It
        // also stores the value in showTime, which the one-second loops step from.
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(second * 1000L);
        progressTime.setText(format.format(date));
        showTime = second;
    }

    @Override
    public void onDestroyView() {
        // Stops the tick thread and drops pending tick, end and stop messages, since handling them
        // writes to views that are being torn down. Timer-text messages are left for
        // stopProgressThread in onDestroy.
        super.onDestroyView();
        if (mProgressThread != null) {
            mProgressThread.stopThread();
        }
        mHandler.removeMessages(TIME_OVER);
        mHandler.removeMessages(TIME_CHAGHANGE);
        mHandler.removeMessages(THREAD_STOP);
    }

    /**
     * Static with a weak reference so queued messages do not keep the fragment alive; each case
     * reads and writes the fragment's fields directly, on the thread whose looper the handler was
     * created on.
     */
    private static class AudioSelectHandler extends Handler {
        WeakReference<AudioSelectFragment> reference;

        public AudioSelectHandler(WeakReference<AudioSelectFragment> reference) {
            this.reference = reference;
        }

        @Override
        public void handleMessage(Message msg) {
            AudioSelectFragment fragment = reference.get();
            switch (msg.what) {
                // Playback fills the ring with the tick count; recording drains it as 100 - tick.
                // Tick 1 shows the challenge prompt and tick 20, about 3 s in, starts the
                // tongue-twister lyrics built by setupView.
                case TIME_CHAGHANGE:
                    int proess = (Integer) msg.obj;
                    if (fragment.isPlaying) {
                        fragment.mCircleBar.setProgress(proess);
                    } else if (fragment.isRecing) {
                        fragment.mCircleBar.setProgress(100 - proess);
                        if (proess == 1) {
                            fragment.lyricView.setText("不知道说什么，挑战一下自己吧!");
                        } else if (proess == 20) {
                            fragment.lyricView.showLyric(fragment.arr);
                        }
                    }
                    break;
                // Natural end after 100 ticks: playback just stops, while a finished recording is
                // kept and the buttons switch to re-record and play.
                case TIME_OVER:
                    if (fragment.isPlaying) {
                        Mdm.stopPlay();
                        fragment.playBtn.setText("播放录音");
                        fragment.recBtn.setText("重新录制");
                        fragment.recBtn.setVisibility(View.VISIBLE);
                        fragment.playBtn.setVisibility(View.VISIBLE);
                        fragment.isPlaying = false;
                    } else if (fragment.isRecing) {
                        Mdm.stopRec();
                        Mdm.stopPlay();
                        fragment.lyricView.stopLyric();
                        fragment.isRecing = false;
                        fragment.recBtn.setText("重新录制");
                        fragment.recBtn.setVisibility(View.VISIBLE);
                        fragment.playBtn.setVisibility(View.VISIBLE);
                        if (fragment.getActivity() != null)
                            fragment.lyricView.setText(fragment.getActivity().getResources()
                                .getText(R.string.audio_prompt));
                        fragment.isRecing = false;
                    }
                    break;
                // Early stop: unlike TIME_OVER, a cancelled recording is deleted. It uses lastMode
                // because a page change has already moved mode to the new page, e.g. recording on
                // page 2 and then swiping to page 4 deletes 2.amr.
                case THREAD_STOP: {
                    if (fragment.isPlaying) {
                        Mdm.stopPlay();
                        fragment.recBtn.setVisibility(View.VISIBLE);
                        fragment.playBtn.setText("播放录音");
                        fragment.mCircleBar.setProgress(0);
                        fragment.isPlaying = false;
                    } else if (fragment.isRecing) {
                        Mdm.stopRec();
                        Mdm.stopPlay();
                        fragment.lyricView.stopLyric();
                        if (fragment.getActivity() != null)
                            fragment.lyricView.setText(fragment.getActivity().getResources()
                                .getText(R.string.audio_prompt));
                        fragment.recBtn.setText("开始录制");
                        fragment.recBtn.setVisibility(View.VISIBLE);
                        fragment.mCircleBar.setProgress(100);
                        if (Environment.getExternalStorageState()
                                .equals(Environment.MEDIA_MOUNTED)) {
                            File path = new File(FILE_PATH);
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            File file = new File(FILE_PATH + fragment.lastMode + ".amr");
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        fragment.isRecing = false;
                    }
                    // Only here does lastMode catch up with mode, and a pending page change
                    // reloads the controls for the new page after the old one is cleaned up.
                    fragment.lastMode = fragment.mode;
                    if (fragment.isPageChange) {
                        fragment.setupView();
                        fragment.isPageChange = false;
                    }
                }
                break;
                // Playback count-up: one step per second, stopping once 15 is reached.
                case PROGRESS_TIME:
                    fragment.showTime++;
                    fragment.showProgressTime(fragment.showTime);
                    if (fragment.showTime < 15) {
                        fragment.mHandler.sendEmptyMessageDelayed(PROGRESS_TIME, 1000);
                    }
                    break;
                // Recording countdown: one step per second, stopping at 0, so going from 15 to 0
                // takes fifteen messages.
                case PROGRESS_TIME_COUNTDOWN:
                    fragment.showTime--;
                    fragment.showProgressTime(fragment.showTime);
                    if (fragment.showTime > 0) {
                        fragment.mHandler.sendEmptyMessageDelayed(PROGRESS_TIME_COUNTDOWN, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One plain coloured view per mode; position indexes titles for the count and pageColors for
     * the colour, so pageColors needs at least as many entries as titles.
     */
    class SamplePagerAdapter extends PagerAdapter {
        final int[] pageColors = {
                Color.rgb(0x47, 0x86, 0x8F),
                Color.rgb(0x00, 0xAB, 0xC0),
                Color.rgb(0x1E, 0xAF, 0xA7),
                Color.rgb(0x6E, 0xA7, 0x7B),
                Color.rgb(0x92, 0xBA, 0xB1),
                Color.rgb(0x84, 0x8F, 0xA6),
                Color.rgb(0x72, 0x8D, 0x98)
        };

        public SamplePagerAdapter() {
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Marks the page saved in preferences, as read into selectedMode in onCreate.
            return position == selectedMode ? titles[position] + "(当前)" : titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = new View(getActivity());
            view.setBackgroundColor(pageColors[position]);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            Log.i(LOG_TAG, "destroyItem() [position: " + position + "]");
        }
    }

    /**
     * Swiping to another page records the new index in mode, flags the change and runs the shared
     * stop path; the controls for the new page are set up when THREAD_STOP is handled.
     */
    final ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager
            .SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            mode = position;
            isPageChange = true;
            stopProgressThread();
        }
    };

    /**
     * Seconds shown in the timer text, stepped by the one-second message loops.
     */
    private int showTime;
    private Button recBtn;
    private boolean isPlaying;
    private Button playBtn;
    private CircleProgressbar mCircleBar;
    private TextView progressTime;
    // 每个页面对应的 Mdm.AUDIO_TEST_MODE 序号
    private int[] modes = new int[]{0, 7, 8, 1, 3, 4, 5};
    /**
     * Index of the page currently shown; it indexes modes, titles and the recording file name.
     */
    private int mode;
    /**
     * Page the current take belongs to; it is set to mode only in THREAD_STOP.
     */
    private int lastMode;
    private boolean isRecing;
    private Button useBtn;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;

    private progressThread mProgressThread;
    /**
     * Created during field initialisation, so it binds to the looper of the thread constructing
     * the fragment.
     */
    Handler mHandler = new AudioSelectHandler(new WeakReference<>(this));
    private LyricView lyricView;
    /**
     * Set by onPageSelected and cleared by THREAD_STOP after setupView.
     */
    private boolean isPageChange;
    ArrayList<LyricView.LyricContent> arr;
    String[] titles;
    private int selectedMode;
    private AudioManager mAudioManager;
    BroadcastReceiver headsetReceiver;
    private SharedPreferences preferences;

    /**
     * progressThread 声明的线程为进度条变化的线程
     */
    private class progressThread extends Thread {

        private boolean isStop = false;
        private int type;

        public progressThread(int type) {
            this.type = type;
        }

        /**
         * Posts ticks 1 to 100, 150 ms apart (about 15 s), then TIME_OVER. An interrupt during
         * sleep returns at once without TIME_OVER; an interrupt between sleeps sets the flag, so
         * the next sleep throws.
         */
        @Override
        public void run() {
            int time = 1;
            while (time <= 100) {
                mHandler.obtainMessage(TIME_CHAGHANGE, time).sendToTarget();
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                time++;
            }
            mHandler.obtainMessage(TIME_OVER).sendToTarget();
        }

        /**
         * Interrupts the thread so run() exits at its next sleep.
         */
        public synchronized void stopThread() {
            this.isStop = true;
            this.interrupt();
        }
    }
}
