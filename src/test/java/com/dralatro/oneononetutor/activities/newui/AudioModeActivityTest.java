/*
 * Builds AudioModeActivity with external storage reported as mounted and pages to item 3. It then
 * records until the record button's text changes by itself and checks that mode/3.amr now exists.
 * Playback is started and stopped by two clicks, and "use" plus the dialog's confirm store 3 as
 * the chosen mode and finish the screen.
 */
package com.dralatro.oneononetutor.activities.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.dralatro.oneononetutor.R;
import com.dralatro.oneononetutor.util.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The audio-mode screen (from Setting or the first-call dialog): pick a mode, record, play back, use it. */
@RunWith(RobolectricTestRunner.class)
public class AudioModeActivityTest {

    @Test
    public void aRecordedModeIsPlayedBackAndUsed() throws Exception {
        // The recording is written under external storage, so the state must read as mounted
        // before the screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final AudioModeActivity screen = Robolectric.buildActivity(AudioModeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();

        final Button rec = (Button) screen.findViewById(R.id.btn_rec);
        rec.performClick();
        assertEquals("取消录制", rec.getText().toString());
        // Recording stops without a second click, so the loop idles the looper for up to 20 s of
        // real time until the button shows its after-recording text.
        long end = System.currentTimeMillis() + 20000;
        while (!"重新录制".contentEquals(rec.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("重新录制", rec.getText().toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "mode/3.amr").exists());

        Button play = (Button) screen.findViewById(R.id.btn_play);
        play.performClick();
        assertEquals("停止播放", play.getText().toString());
        // The second click stops playback, and idle() runs the posted update that puts the
        // button's text back.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("播放录音", play.getText().toString());

        screen.findViewById(R.id.btn_use).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.jit.video.R.id.btn_certain).performClick();
        // getInt falls back to 0, so 3 is read only when the screen has written the choice.
        assertEquals(3, screen.getSharedPreferences("audio_mode", Context.MODE_PRIVATE).getInt("select", 0));
        assertTrue(CacheUtils.getIsHadSetAudioMode(screen));
        assertTrue(screen.isFinishing());
    }
}
