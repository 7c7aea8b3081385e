/*
 * TextView overlay that, between showStat and hideStat, rewrites itself once a second. It shows
 * the call id, the peer name from MtcCall, the seconds since it was shown, and the app's receive
 * and send rates from TrafficStats. The refresh Runnable reposts itself only while show is true.
 * hideStat and detaching from the window both remove it.
 */
package com.dralatro.oneononetutor.util;

import android.content.Context;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Process;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.cyvabex.cloud.lemon.MtcCall;

/**
 * Overlay over the whiteboard with the running call's statistics: call id, peer, time shown and
 * the app's network rates, refreshed each second while shown.
 */
public class Statistics extends TextView {

    private static final long REFRESH_MS = 1000;

    /**
     * The call the overlay reports on; the whiteboard updates it for each new call.
     */
    public static int mCallId = -1;

    private boolean show;
    /**
     * Byte counts and time of the previous refresh; a lastTime of 0 means there is no earlier
     * sample yet, so no rate can be shown.
     */
    private long lastRx;
    private long lastTx;
    private long lastTime;
    private long shownSince;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (show) {
                updateText();
                postDelayed(this, REFRESH_MS);
            }
        }
    };

    public Statistics(Context context, int callId) {
        this(context, (AttributeSet) null);
        // mCallId is static, so setting it here changes the id that every Statistics instance
        // shows.
        mCallId = callId;
    }

    public Statistics(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        setTextColor(Color.WHITE);
        setGravity(Gravity.TOP | Gravity.LEFT);
        setPadding(24, 24, 24, 24);
        setVisibility(GONE);
    }

    public boolean isShow() {
        return show;
    }

    public void showStat() {
        show = true;
        shownSince = SystemClock.elapsedRealtime();
        // Reset so the first refresh after showing prints "-" instead of a rate over the hidden
        // gap.
        lastTime = 0;
        setVisibility(VISIBLE);
        // Removed first so that calling showStat twice does not start a second refresh loop.
        removeCallbacks(refresh);
        post(refresh);
    }

    public void hideStat() {
        show = false;
        removeCallbacks(refresh);
        setVisibility(GONE);
    }

    private void updateText() {
        long now = SystemClock.elapsedRealtime();
        long rx = TrafficStats.getUidRxBytes(Process.myUid());
        long tx = TrafficStats.getUidTxBytes(Process.myUid());
        String rates = "-";
        // TrafficStats returns a negative value when unsupported, and the check now > lastTime
        // keeps ms above zero.
        if (lastTime != 0 && now > lastTime && rx >= 0 && tx >= 0) {
            long ms = now - lastTime;
            // Bytes over ms, scaled to KB/s: 204800 bytes in 1000 ms gives 204800*1000/1024/1000 =
            // 200 KB/s, and integer division drops any fraction.
            rates = "接收 " + (rx - lastRx) * 1000 / 1024 / ms + " KB/s, 发送 " + (tx - lastTx) * 1000 / 1024 / ms + " KB/s";
        }
        lastRx = rx;
        lastTx = tx;
        lastTime = now;
        setText("通话ID: " + mCallId
                + "\n对方: " + MtcCall.Mtc_CallGetPeerName(mCallId)
                + "\n统计时长: " + (now - shownSince) / 1000 + " 秒"
                + "\n网络: " + rates);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(refresh);
        super.onDetachedFromWindow();
    }
}
