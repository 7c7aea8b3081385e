/*
 * Robolectric tests of the traces player. play() gives every media source the same fake length,
 * opens a lesson from the review tab, builds the activity through the shared controller and waits
 * for its time view. run() advances the main looper's clock, and time(), progress() and pen() read
 * the time text, seek bar progress and pen image margins. tearDown closes the player after each
 * test.
 */
package com.dralatro.lee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dorvemex.android.ShadowSumCheck;

import com.dralatro.lee.tracesplay.R;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.fragment.CasualLookFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Playback of a recorded lesson of the stand-in, opened from the review tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class TracesPlayerActivityTest {
    /**
     * Static so tearDown can close whichever player play() opened last; set back to null once
     * closed.
     */
    private static ActivityController<TracesPlayerActivity> controller;

    /** The player closes as the program closes it, so its download listener does not hear the next test's lesson. */
    @After
    public void tearDown() {
        if (controller != null) {
            // Pause, stop, then destroy, in the order the system runs them.
            controller.pause().stop().destroy();
            controller = null;
        }
    }


    /** Opens a lesson from the review tab; the device decodes its MP3 as audioMs long. */
    static TracesPlayerActivity play(int lesson, final int audioMs) throws Exception {
        // Every data source reports audioMs as its duration, with a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(audioMs, 0);
            }
        });
        View tab = CasualLookFragmentTest.openReviewTab();
        controller = Robolectric.buildActivity(TracesPlayerActivity.class, CasualLookFragmentTest.tapLesson(tab, lesson));
        final TracesPlayerActivity player = controller.setup().get();
        // Returns only once the layout holding the time view is in place.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.findViewById(R.id.traces_player_time) != null;
            }
        });
        return player;
    }

    static void run(int ms) {
        // Advances the main looper's clock by ms, running every message due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    static String time(TracesPlayerActivity player) {
        return ((TextView) player.findViewById(R.id.traces_player_time)).getText().toString();
    }

    static int progress(TracesPlayerActivity player) {
        return ((SeekBar) player.findViewById(R.id.traces_player_timebar)).getProgress();
    }

    static String pen(TracesPlayerActivity player) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) player.findViewById(R.id.iv_draw_pen).getLayoutParams();
        // The pen's position as "left,top"; a changed string means the pen moved.
        return p.leftMargin + "," + p.topMargin;
    }

    @Test
    public void aLessonPlaysWithStrokesOverTimePausesSeeksAndEnds() throws Exception {
        TracesPlayerActivity player = play(0, 6000);
        // 6000 ms of audio shows 00:06 as the total, with nothing played yet.
        assertEquals("00:00/00:06", time(player));
        run(1000);
        String pen = pen(player);
        assertNotEquals("0,0", pen);
        run(2000);
        assertNotEquals(pen, pen(player));

        // The first click pauses; progress then stays the same through a further second.
        player.findViewById(R.id.traces_player_ctlPlay).performClick();
        run(100);
        int paused = progress(player);
        run(1000);
        assertEquals(paused, progress(player));
        player.findViewById(R.id.traces_player_ctlPlay).performClick();

        SeekBar bar = (SeekBar) player.findViewById(R.id.traces_player_timebar);
        // The seek is done as a drag would do it: start tracking, set progress, stop tracking.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(4500);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        run(100);
        // 4500 ms plus at most 100 ms of play, so progress lies from 4500 up to just under 4800.
        assertTrue(progress(player) >= 4500 && progress(player) < 4800);

        // From about 4600 ms, 2 s more runs past the 6000 ms end, so the time shows the full
        // length and the replay view is visible.
        run(2000);
        assertEquals("00:06/00:06", time(player));
        assertEquals(View.VISIBLE, player.findViewById(R.id.traces_player_replayView).getVisibility());
        player.findViewById(R.id.traces_player_replay).performClick();
        run(500);
        // Replay starts again from 0, so 500 ms later progress lies strictly between 0 and 1000.
        assertTrue(progress(player) + " ms after replay", progress(player) > 0 && progress(player) < 1000);

        player.findViewById(R.id.traces_player_btn_exit).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void onATabletThePlayButtonShowsPauseWhilePlayingAsOnAPhone() throws Exception {
        TracesPlayerActivity player = play(0, 6000);
        run(500);
        View button = player.findViewById(R.id.traces_player_pad_ctlPlay);
        // The xlarge qualifier selects the tablet button; while playing it shows the pause
        // drawable, and after a click the play drawable.
        assertEquals(R.drawable.traces_player_pad_pause, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        run(100);
        assertEquals(R.drawable.traces_player_pad_play, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aVersionTwoLessonIsDrawnWhereAndWhenItWasWritten() throws Exception {
        // Lesson 1 with 5000 ms of audio; the pen leaves 0,0 by 1 s and moves again by 2.5 s.
        TracesPlayerActivity player = play(1, 5000);
        run(1000);
        String pen = pen(player);
        assertNotEquals("0,0", pen);
        run(1500);
        assertNotEquals(pen, pen(player));
    }

    @Test
    public void theSilentLeadInRunsAtTheSpeedOfTheClock() throws Exception {
        TracesPlayerActivity player = play(0, 3000);
        run(1000);
        // After 1 s on the looper clock, progress must be within 100 ms of 1000.
        assertTrue(progress(player) + " ms after 1 s", progress(player) >= 900 && progress(player) <= 1100);
    }
}
