/*
 * Runs MainActivity's app self-update check against update offers set on the test backend and
 * follows it through the update tip. Every test calls start() before anything reads activity.
 * start() reports free external storage, marks the app as already entered and builds MainActivity,
 * whose check result is read back from its log lines by checkFinished. The tests cover no offer, a
 * normal offer with a resumed and MD5-checked download, a download whose MD5 does not match, and a
 * forced update. After each test, withdrawOffer resets the backend's offer.
 */
package com.dream.appupdate.AppUpdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import cn.dorvemex.android.ShadowSumCheck;

import com.dream.appupdate.R;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.util.CacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The self-update check MainActivity starts, against the stand-in's update info (app version 3702). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class AppUpdateTest {

    /**
     * Gives fixed, repeatable content, for example byte 1 is 1*31+7 = 38. A file built from it can
     * be compared byte for byte after download.
     */
    private static final byte[] APK = new byte[20000];

    static {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) (i * 31 + 7);
        }
    }

    /**
     * Set by start(); updateDir and the waits read it, so they must not run before start().
     */
    private MainActivity activity;

    @After
    public void withdrawOffer() {
        // Resets the backend offer to version 0 with an empty file, so one test's offer does not
        // carry into the next.
        TestSupport.backend().offerUpdate(0, "0", "", "", false, new byte[0]);
    }

    private MainActivity start() throws Exception {
        TestSupport.backend();
        // Registers 100000 total, free and available blocks for external storage, so any StatFs
        // free-space query made during the download sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Stores the first-entry flag as false, so MainActivity starts as on a later launch.
        CacheUtils.saveIsFirstEnterApp(RuntimeEnvironment.getApplication(), false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /**
     * Scans the MainActivity log tag for the exact line "check finish:" followed by the result
     * code. A line with another code does not match.
     */
    private static boolean checkFinished(int result) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            if (item.msg.equals("check finish:" + result)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the update tip and returns it. */
    private static Dialog tip() throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The tip is the showing dialog that has the positive update button. Other dialogs
                // are ignored until it shows up.
                return d != null && d.isShowing() && d.findViewById(R.id.rb_app_update_positive_btn) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private File updateDir() {
        // Resolves to <external storage>/Android/data/<package>/ApUpdate/, where the test expects
        // both the .temp file and the finished APK.
        return new File(Environment.getExternalStorageDirectory() + "/Android/data/" + activity.getPackageName() + "/ApUpdate/");
    }

    @Test
    public void noUpdateOnTheServerIsReportedAsLatest() throws Exception {
        // an update seen on an earlier start; the Umeng check (stand-in: no update) then clears it
        CacheUtils.saveIsHadAppUpdate(RuntimeEnvironment.getApplication(), true);
        start();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the latest-version result and the cleared update flag are awaited, so the
                // flag the test set beforehand must have been cleared by the check.
                return checkFinished(CheckImpl.CHECK_ISLASTEST) && !CacheUtils.getIsHadAppUpdate(activity);
            }
        });
        assertFalse(checkFinished(CheckImpl.CHECK_ERROR));
        assertTrue(activity.isCheckFinish());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offeredVersionShowsTheTipThenResumesTheCutDownloadChecksMd5AndInstalls() throws Exception {
        // Offers version code 3800, above the app's 3702, so the check must report that an update
        // is needed.
        TestSupport.backend().offerUpdate(3800, "3.2.0", "一对一", "新版本", false, APK);
        start();
        Dialog tip = tip();
        assertTrue(checkFinished(CheckImpl.CHECK_NEED_UPDATE));

        // A cut download left the first half in the .temp file. The server's copy now differs in its
        // first byte: only a download that resumes after the kept half matches the announced MD5.
        File dir = updateDir();
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "update-3.2.0.apk.temp"));
        out.write(APK, 0, APK.length / 2);
        out.close();
        byte[] changed = APK.clone();
        changed[0]++;
        // The tip came from the first offer, so the MD5 the download is checked against is APK's.
        // A fresh download would yield changed and fail the check. Resuming at byte 10000 adds
        // bytes that are identical in both arrays.
        TestSupport.backend().offerUpdate(3800, "3.2.0", "一对一", "新版本", false, changed);

        tip.findViewById(R.id.rb_app_update_positive_btn).performClick();
        final Intent[] install = new Intent[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the download ends in a started install activity.
                install[0] = shadowOf(activity).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertEquals("update-3.2.0.apk", apk.getName());
        // The installed file equals APK, not changed, which shows the download resumed instead of
        // starting over.
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void downloadWithAnotherMd5IsRefused() throws Exception {
        TestSupport.backend().offerUpdate(3800, "3.2.1", "一对一", "新版本", false, APK);
        start();
        Dialog tip = tip();
        // Now only the first 100 bytes are served, so the download cannot match the MD5 the tip
        // was given.
        TestSupport.backend().offerUpdate(3800, "3.2.1", "一对一", "新版本", false, Arrays.copyOf(APK, 100));

        tip.findViewById(R.id.rb_app_update_positive_btn).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The expected error toast text, with its code, exactly as the app shows it.
        assertEquals("下载错误:600", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(updateDir(), "update-3.2.1.apk").exists());
        // nothing of it is kept for a later download to resume from
        assertFalse(new File(updateDir(), "update-3.2.1.apk.temp").exists());
    }

    @Test
    public void forcedUpdateLeavesTheAppWhenRefused() throws Exception {
        TestSupport.backend().offerUpdate(3800, "3.3.0", "一对一", "必须升级", true, APK);
        start();
        Dialog tip = tip();
        assertTrue(checkFinished(CheckImpl.CHECK_FORCE_UPDATE));
        // back does not close a forced tip
        tip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A full press needs both key-down and key-up, because a dialog acts on back only when the
        // key comes up.
        tip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(tip.isShowing());

        View exit = tip.findViewById(R.id.rb_app_update_negative_btn);
        // On a forced tip the negative button exits the app, so the activity must be finishing.
        exit.performClick();
        assertTrue(activity.isFinishing());
    }
}
