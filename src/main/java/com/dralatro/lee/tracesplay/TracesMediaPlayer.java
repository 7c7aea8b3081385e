/*
 * Wraps an Android MediaPlayer in a playback timeline whose length may exceed the audio. A silent
 * lead-in of outDurationArea sits before the audio starts. position is the timeline clock. During
 * the lead-in, getNextPosition advances it by a fixed step; afterwards, it follows the player
 * position plus the lead-in. prePareSound sizes the timeline and loads the audio, seekTo and
 * getNextPosition keep audio and clock in step, and recycle releases the player.
 */
package com.dralatro.lee.tracesplay;

import android.media.MediaPlayer;

import com.github.gallerio.log4android.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class TracesMediaPlayer {

    private static final String TAG = "TracesMediaPlayer";
    /**
     * Matches the 50 step that getNextPosition adds during the lead-in.
     */
    public static final int DELAY = 50;
    private static final int DELAY_CODE = 80;

    private MediaPlayer player;
    private int duration;//音频文件播放时间 ,
    private int outDurationArea; //音频时间轴间隔，
                                 // 默认为0，如果音频时间比其他显示的（除offset）显示时间短需要扩大出来使用此变量
    private int startOffset;//开始音频文件播放时间。 非offset时间
    private boolean isPlaying = false;

    private OnCompletionListener onCompletionListener;
    /**
     * Always stored through setPosition, which clamps it to the range 0 to duration.
     */
    private int position; //当前播放时间。和当前方法调用传入的seekTo一致。不能超过duration

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public TracesMediaPlayer(int duration, int offset) {
        this.duration = duration;
        this.startOffset = offset;
    }

    /**
     * Once the position is past the lead-in and a player exists, the real player state is
     * reported; otherwise the isPlaying flag is reported.
     */
    public boolean isPlaying() {
        return position > outDurationArea && player != null ? player.isPlaying() : isPlaying;
    }

    public void pausePlay() {
        if (player != null) {
            if (player.isPlaying())
                player.pause();
            setPlaying(false);
        }
    }

    public int getDuration() {
        return duration;
    }

    public void resumePlay() {
        if (player != null)
            start();
    }

    public void stopPlay() {
        try {
            if (player != null && player.isPlaying())
                player.stop();
        } catch (Exception ex) {
            LogManager.e(TAG, ex.toString());
        }
    }

    /**
     * Traces: duration 10000 with 8000 of audio gives a lead-in of 2000. Adding offset 3000
     * replaces the lead-in with 3000 and extends duration to 11000. Duration 5000 with 8000 of
     * audio becomes 8000, with no lead-in, and playback starts at once. A missing file throws on
     * open, and the method returns false.
     */
    public boolean prePareSound(String fileName) {
        boolean ret = false;
        FileInputStream fis = null;
        try{
            if (player == null)
                player = new MediaPlayer();
            player.reset();

            fis = new FileInputStream(fileName);

            if(new File(fileName).exists()) {
                player.setDataSource(fis.getFD());
                player.prepare();

                int soundDuration = player.getDuration();  //音频文件播放时间

                if (duration < soundDuration) {           //对比取最大时间
                    duration = soundDuration;
                } else {
                    outDurationArea = duration - soundDuration;
                }

                if (startOffset > 0) {
                    outDurationArea = startOffset;
                    duration = Math.max(duration, outDurationArea + soundDuration);
                }

                // The listener fires when the audio ends; the flag is then cleared so isPlaying
                // turns false.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (onCompletionListener != null) {
                            onCompletionListener.onCompletion();
                        }
                        setPlaying(false);
                    }
                });

                if (outDurationArea <= 0)
                    start();
            }

            setPlaying(true);
            ret = true;
        }catch(Exception e){
            LogManager.e(TAG, e.toString());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Maps the timeline to the audio; position 3500 with lead-in 3000 seeks the audio to 500. It
     * does nothing at or past the end. Inside the lead-in, it only sets the flag, so
     * getNextPosition keeps ticking.
     */
    private void start() {
        if (player != null) {
            if (position >= getDuration())
                return;
            if (position >= outDurationArea) {
                player.seekTo(position - outDurationArea);
                player.start();
            }
        }

        setPlaying(true);
    }

    /**
     * Past the end, the position clamps to duration and the audio jumps to its end. Inside the
     * audio region, the audio is seeked by position minus the lead-in. Inside the lead-in, the
     * audio is paused.
     */
    public void seekTo(int position) {
        if (position > getDuration()) {
            position = getDuration();
            if (player != null)
                player.seekTo(player.getDuration());
        } else if (position > outDurationArea) {   //进入定音时间
            if (player != null)
                player.seekTo(position - outDurationArea);
        } else {
            if (player != null && player.isPlaying())
                player.pause();
        }

        // Compares the old position, before setPosition replaces it, so audio restarts only when a
        // seek crosses from the lead-in into the audio while playing.
        if (this.position < outDurationArea && position > outDurationArea && isPlaying() && player != null) {
            player.start();
        }
        setPosition(position);
    }

    //资源回收
    public void recycle() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        setPosition(0);
    }

    public long getCurrentPosition() {
        position = position > getDuration() ? getDuration() : position;
        return position;
    }

    /**
     * 获取下一个时间点
     */
    public long getNextPosition() {
        // The lead-in branch returns the position before the step; with lead-in 3000, a call at
        // 2950 returns 2950, moves to 3000 and starts the audio at 0.
        int ret = position;
        //如果正在播放
        if (isPlaying()) {
            //1，不用播放音频
            if (position < outDurationArea) {
                // The lead-in has no audio clock, so time advances a fixed 50 per call, the
                // player's tick. The pre-advance position is returned.
                setPosition(position + 50);
                if (position >= outDurationArea)
                    start();
                return ret;
            }
            //2播放音频
            if (position >= getDuration()) {
            }
            if (player != null && !player.isPlaying()) {
                start();
            }
        }
        //1.3 暂停处理
        int playerPosition = getPlayerCurrentPosition();
        int nextPosition;
        // Past the lead-in, the next position is the audio position plus the lead-in; for example,
        // audio 1200 with lead-in 3000 gives 4200.
        if (position >= outDurationArea && player != null) {
            nextPosition = playerPosition +  outDurationArea;
        } else {
            nextPosition = position;
        }
        // A smaller value occurs when the player position drops, such as after completion. If
        // nothing is playing, the clock jumps to duration. If still playing, the stored position
        // stays and the smaller value is returned.
        if (nextPosition < position) {
            if (!isPlaying()) {
                /**
                 * outDurationArea 有可能还没播完
                 */
                nextPosition = getDuration();
                position = nextPosition;
            }
        } else {
            position = nextPosition;
        }
        return nextPosition;
    }


    /**
     * Returns 0 without a player, and caps the value at the player's duration.
     */
    private int getPlayerCurrentPosition() {
        int playerPosition = 0;
        if (player != null) {
            playerPosition = player.getCurrentPosition();
            if (playerPosition > player.getDuration()) {
                playerPosition = player.getDuration();
            }
        }
        return playerPosition;
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public interface OnCompletionListener {
        public void onCompletion();
    }

    public int getPosition() {
        return position;
    }

    /**
     * Clamps the value; 12000 with duration 11000 becomes 11000, and -5 becomes 0.
     */
    public void setPosition(int position) {
        if (position > getDuration()) {
            position = getDuration();
        } else if (position < 0) {
            position = 0;
        }
        this.position = position;
    }

    private void myLog(String msg) {
    }
}
