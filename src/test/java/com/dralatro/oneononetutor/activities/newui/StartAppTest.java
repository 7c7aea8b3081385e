/*
 * Starts the app as the system would, with the package's backend started, and lets 2 s of
 * main-looper time pass. It captures the showing dialog if there is one, otherwise the activity's
 * window, saves that view as a PNG and prints its visible texts. Unlike the other tests, it
 * configures no ShadowSumCheck shadow, and it asserts that the official-app tip is among the
 * texts. Native graphics mode is set so that the drawn bitmap holds real pixels.
 */
package com.dralatro.oneononetutor.activities.newui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: the program starts as Android starts it (MainApplication, then the launcher), with the
 * backend stand-in running; the screen is saved to target/start.png and its texts are printed. The authenticity check
 * stays in force, so what shows is the "use the official app" dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startShowsTheOfficialAppDialogWhileTheCheckStaysInForce() throws Exception {
        // The backend runs before the activity is built, so requests made during startup have a
        // server to reach.
        standin.Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time let delayed startup work, including the dialog, run before
        // the screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's decor view is used only while it is showing; otherwise the activity window
        // is captured.
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
        save(screen, new File("target/start.png"));
        StringBuilder texts = new StringBuilder();
        collect(screen, texts);
        System.out.println("Screen texts:" + texts);
        assertTrue(texts.toString().contains(activity.getString(com.dralatro.justalkstudent.R.string.student_use_offerical_app_tip)));
    }

    private static void save(View view, File file) throws Exception {
        // Width is fixed at 480 px and height is capped at 800, so the PNG has the same width on
        // every run.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // createBitmap throws if the width or height is zero, so a view that measures to nothing
        // fails the test here.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not visible is skipped together with its whole subtree, so hidden texts
        // never reach the assertion.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
