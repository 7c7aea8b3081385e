package com.github.gallerio.libDroid.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Activity base with a main-thread handler: messages sent to {@link #getHandler()} arrive in
 * {@link #handleHandlerMessage(Message)}, except {@link #MSG_ENABLE_VIEWS}, which turns the views
 * back on through {@link #setViewsEnability(boolean)}.
 */
public class BaseActivity extends Activity {

    /** Re-enables the views; sent by {@link #delayEnableViews()} and by subclasses. */
    private static final int MSG_ENABLE_VIEWS = 0x9898;

    private static final long ENABLE_VIEWS_DELAY = 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ENABLE_VIEWS) {
                setViewsEnability(true);
            } else {
                handleHandlerMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public Handler getHandler() {
        return mHandler;
    }

    /** Receives every message of {@link #getHandler()} but {@link #MSG_ENABLE_VIEWS}. */
    public void handleHandlerMessage(Message msg) {
    }

    /** Turns the screen's clickable views on or off; subclasses name their views. */
    public void setViewsEnability(boolean enable) {
    }

    /**
     * Turns the views off now and back on a moment later, so a click cannot be repeated while its
     * action starts.
     */
    public void delayEnableViews() {
        setViewsEnability(false);
        mHandler.removeMessages(MSG_ENABLE_VIEWS);
        mHandler.sendEmptyMessageDelayed(MSG_ENABLE_VIEWS, ENABLE_VIEWS_DELAY);
    }

    /** Shows a short toast; may be called from any thread. */
    public void showToast(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
