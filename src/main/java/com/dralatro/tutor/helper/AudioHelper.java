/*
 * Raises an audio stream's volume in steps, from a low starting level up to a fraction of its
 * maximum, and paces the steps with delayed Handler messages. startIncrease computes the target
 * and the step size, sets the stream to a fifth of its maximum and posts MSG_INCREASE_VOLUME. From
 * then on the handler adds one step per message and reschedules itself until the volume it reads
 * back reaches the target. The delay between steps comes from the current listener and
 * interpolator, which cyclePlay selects. onDestroy clears the handler queue, releases the player
 * and nulls the AudioManager that the handler checks before acting.
 */
package com.dralatro.tutor.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.github.gallerio.log4android.LogManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioHelper {
    Context mContext;
    AudioManager mAudioManager;
    MediaPlayer player;
    /**
     * Used as the stream type for every volume read and write. Each startIncrease call flips it
     * between AudioManager.ADJUST_SAME and AudioManager.STREAM_MUSIC before reading volumes.
     */
    int voiceMode;
    final static String TAG = "AudioHelper";

    public AudioHelper(Context context, int _voiceMode, AudioManager audioManager) {
        mContext = context;
        voiceMode = _voiceMode;
        mAudioManager = audioManager;

        mInterpolator = new DecelerateInterpolator();
    }

    /**
     * Only writes the text to the log at info level; nothing is shown on screen.
     */
    void showToast(String text) {
        LogManager.i(TAG, text);
    }

    List<Interpolator> interpolators;
    /**
     * Builds the list lazily on first use, seeded with whatever mInterpolator holds at that
     * moment. After construction that is the DecelerateInterpolator.
     */
    void initInterpolators() {
        if (interpolators == null) {
            interpolators = new ArrayList<>();
            interpolators.add(mInterpolator);
        }
    }
    public void cyclePlay() {
        initInterpolators();

        // counter modulo the list size picks the interpolator, so successive calls walk the list
        // and wrap around. With one entry, every call selects index 0.
        int realCount = counter % interpolators.size();
        mInterpolator = interpolators.get(realCount);
        if (mInterpolator.getClass().getName().equals(CycleInterpolator.class.getName())) {
            // For a CycleInterpolator the input is 1/(target − current), or 1 when the two are
            // equal. The input therefore grows as the volume nears the target: a gap of 5 gives
            // 0.2 and a gap of 1 gives 1.
            listener = new IBaseDataListener() {
                @Override
                public float getData(int curMusicVolume, int targetVolume) {
                    float result = targetVolume - curMusicVolume;
                    if (result == 0) result = 1;

                    result = 1f / result;

                    return result;
                }
            };
        } else if (! (listener instanceof SimplyDataListener)) {
            listener = new SimplyDataListener();
        }

        counter ++;

        String text = mInterpolator.getClass().getName();
        showToast(text);
    }

    /**
     * The audio mode is reset and focus abandoned before mAudioManager is nulled, because those
     * calls need it. Afterwards the handler's null check on mAudioManager keeps any late message
     * from touching the volume, and startIncrease returns early because mContext is null.
     */
    public void onDestroy() {
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.abandonAudioFocus(null);
        mHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }

        mContext = null;
        mAudioManager = null;
    }

    public void startIncrease() {
        startIncrease(0.7f);
    }

    void stopPlay() {
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
            }
        } catch (Exception ex) {
            LogManager.e(TAG, ex.toString());
        }
    }

    /**
     * Reuses one MediaPlayer across calls and resets it before each new data source. Its prepared
     * listener records the time and starts the volume ramp with the same handler message that
     * startIncrease sends.
     */
    void playSound() {
        FileInputStream fis = null;
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        time = SystemClock.elapsedRealtime();
                        mHandler.sendEmptyMessage(MSG_INCREASE_VOLUME);
                    }
                });
            }

            player.reset();
            fis = new FileInputStream("mnt/sdcard/1.mp3");
            int avail = fis.available();
            player.setDataSource(fis.getFD(), 0, avail);


            player.prepare();
            player.start();
        } catch (Exception ex) {
            LogManager.e(TAG, ex.toString());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * bestFitPercent is the target as a fraction of the stream maximum and must lie in 0..1.
     * Outside that range, or after onDestroy, the method returns having only stopped playback.
     */
    public void startIncrease(float bestFitPercent) {
        stopPlay();
        if (mContext == null) return;

        if (bestFitPercent < 0 || bestFitPercent > 1) return;

        {
            LogManager.d("white", "voiceMode:" + voiceMode);
            if (voiceMode == AudioManager.ADJUST_SAME) {
                voiceMode = AudioManager.STREAM_MUSIC;
            } else {
                voiceMode = AudioManager.ADJUST_SAME;
            }

            mSettingsMusicVolume = mAudioManager.getStreamVolume(voiceMode);
            mMaxMusicVolume = mAudioManager.getStreamMaxVolume(voiceMode);
        }

        // Example: max 15 and percent 0.7 give a target of (int)10.5 = 10. A stored volume of 3 is
        // below 10/2 = 5 and is treated as 0, so the step is (10 − 0)/6 = 1. A stored volume of 8
        // gives (10 − 8)/6 = 0, which is raised to 1.
        mTargetVolume = (int) (bestFitPercent * mMaxMusicVolume);
        if (mSettingsMusicVolume == 0) {
            mSettingsMusicVolume = 0;
        } else if (mSettingsMusicVolume < mTargetVolume / 2) {
            mSettingsMusicVolume = 0;
        }

        int elapsedTime = 6;
        durationStep = (int) ((mTargetVolume - mSettingsMusicVolume) / elapsedTime);
        // A zero or negative step would never reach the target and the handler would reschedule forever.
        if (durationStep <= 0) durationStep = 1;

        int flags = 0;
        // The ramp starts from (int)(0.2 × max), e.g. 3 for max 15, whatever the stored volume is;
        // the stored volume only affects the step size.
        mAudioManager.setStreamVolume(voiceMode, (int) (0.2 * mMaxMusicVolume), flags);
        mHandler.sendEmptyMessage(MSG_INCREASE_VOLUME);
    }

    /**
     * Holds the stream volume read before the ramp; it is used only to size durationStep.
     */
    int mSettingsMusicVolume = 0;
    int mMaxMusicVolume = 0;

    /**
     * 目标音量
     */
    int mTargetVolume = 0;

    long time = 0;
    int durationStep;

    static final int MSG_INCREASE_VOLUME = 2104;
    interface IBaseDataListener {
        float getData(int curMusicVolume, int targetVolume);
    }
    Interpolator mInterpolator;
    int counter = 0;
    /**
     * Maps the new volume v to 1/v, or 1 when v is 0. For non-negative volumes this is a value in
     * (0, 1], which the interpolator turns into a delay.
     */
    class SimplyDataListener implements IBaseDataListener {
        @Override
        public float getData(int curMusicVolume, int targetVolume) {
            float result = curMusicVolume;
            if (result == 0) result = 1;

            result = 1f / result;
            return result;
        }
    }
    IBaseDataListener listener = new SimplyDataListener();

    /**
     * 逐步增加音量，直到达到目标音量。
     */
    final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each message reads the live volume rather than a counter, so the loop ends once the
            // stream reads at or above the target. With steps larger than 1 the last write can
            // pass the target: for max 100, starting at 20 with step 11 toward 70, the volume goes
            // 31, 42, 53, 64, 75.
            if (msg.what == MSG_INCREASE_VOLUME && mAudioManager != null) {
                int curVolume = mAudioManager.getStreamVolume(voiceMode);

                if (curVolume < mTargetVolume) {
                    curVolume += durationStep;

                    if (mAudioManager != null)
                        mAudioManager.setStreamVolume(voiceMode,
                                curVolume,
                                0);

                    if (listener == null) {
                        listener = new SimplyDataListener();
                    }

                    // The delay in ms is 1000 × interpolation(listener value). With
                    // SimplyDataListener and the default DecelerateInterpolator, f(x) = 1 − (1 −
                    // x)², a new volume of 4 gives x = 0.25 and f = 0.4375, about 437 ms. Higher
                    // volumes give shorter gaps.
                    float result = listener.getData(curVolume, mTargetVolume);
                    float duration = 500;
                    if (mInterpolator != null) {
                        duration = mInterpolator.getInterpolation(result);
                    }

                    sendEmptyMessageDelayed(msg.what, (long) (duration * 1000));
                }
            }
        }


    };
}
