/*
 * Playback runs through lifecycle callbacks that share the position field. onCreate checks the
 * extra, builds the layout in code, wires the prepared and error listeners, and only then sets the
 * URI, which starts preparation. onPrepared hides the spinner, seeks to the saved position and
 * starts. onPause stores the position and pauses, onResume seeks back and restarts, and onDestroy
 * stops playback.
 */
package com.jit.video;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.dralatro.oneononetutor.bean.TeacherShowDetail;

/**
 * Plays a teacher's show video full screen. The caller passes the TeacherShowDetail as the
 * Parcelable extra "data"; its URL is streamed with a VideoView and the system MediaController.
 * A spinner shows until the video is ready; a video that cannot be played closes the screen with
 * a tip.
 */
public class PlayActivity extends Activity {
    private static final String TAG = "PlayActivity";
    public static final String KEY_DATA = "data";

    private VideoView videoView;
    private ProgressBar progressBar;
    /**
     * Position in ms, saved in onPause and reused in onPrepared and onResume; it is 0 until the
     * first pause, so a fresh start plays from the beginning.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TeacherShowDetail detail = getIntent().getParcelableExtra(KEY_DATA);
        // A missing extra or empty URL finishes before any view exists, so videoView stays null
        // and onPause, onResume and onDestroy skip it.
        if (detail == null || TextUtils.isEmpty(detail.getVideoUrl())) {
            Log.e(TAG, "no video: " + detail);
            Toast.makeText(this, "视频地址无效", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Log.i(TAG, "play " + detail);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        progressBar = new ProgressBar(this);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                // Seeks to the saved position in case the player is prepared again after a pause;
                // on the first play this is 0.
                videoView.seekTo(position);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play error " + what + "/" + extra);
                Toast.makeText(PlayActivity.this, "视频播放失败", Toast.LENGTH_SHORT).show();
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
        // Set last, so both listeners are in place before preparation can finish or fail.
        videoView.setVideoURI(Uri.parse(detail.getVideoUrl()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The position > 0 test skips the first onResume after onCreate, where starting is left to
        // onPrepared.
        if (videoView != null && position > 0) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Releases the media player before the activity is torn down.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
