/*
 * Plays raw sound resources through a single MediaPlayer, which start replaces on each call; pause
 * and resume act on whatever player is current. A loop count of zero or less loops forever via the
 * player's own looping. A positive count replays from the completion listener until that many
 * plays have finished. stopPlay stops and releases the player and always clears the field.
 */
package com.dralatro.tutor.helper;

import android.content.Context;
import android.media.MediaPlayer;

import com.github.gallerio.log4android.LogManager;

public class MediaPlayerHelper {
    Context mContext;
    MediaPlayer player;
    int previousResId = -1;
    final static String TAG = "MediaPlayer";
    int loopMax = 0;
    int looped = 0;

    public MediaPlayerHelper(Context context) {
        mContext = context;
    }

    public void resume() {
        if (player != null) {
            try {
                player.start();
            } catch (Exception ex) {
                LogManager.e(TAG, "Resume:" + ex.toString());
            }
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            try {
                player.pause();
            } catch (Exception ex) {
                LogManager.e(TAG, "Pause:" + ex.toString());
            }
        }
    }

    /**
     * Example: loopCount 3 plays three times. Completions raise looped to 1 and 2, each restarting
     * playback, and then to 3, which stops. On a playback error it restarts with previousResId,
     * the last resource whose start reached its final line.
     */
    public void start(int resId, final int loopCount) {
        try {
            stopPlay();

            loopMax = loopCount;
            looped = 0;

            player = MediaPlayer.create(mContext, resId);
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    start(previousResId, loopCount);
                    return true;
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    looped++;
                    if (loopCount > 0 && looped  < loopMax) {
                        player.start();
                    }
                }
            });
            player.setLooping(loopMax <= 0);
            player.start();
            previousResId = resId;
        } catch (Exception ex) {
            LogManager.e(TAG, "start player: " + ex.toString());
        }
    }

    public void stopPlay() {
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
        } catch (Exception ex) {
            LogManager.e(TAG, ex.toString());
        } finally {
            player = null;
        }


    }
}
