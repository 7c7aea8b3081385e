package com.dralatro.login.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dralatro.yu.feekbackandcomment.activity.ActivityBase;

/**
 * Base of the login library's screens: the feedback library's ActivityBase (tinted status bar
 * through initSystemBar, slide transitions), with a toast and the status bar's height.
 */
public class BaseActivity extends ActivityBase {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The system status bar's height in pixels, 0 where the system names none.
     */
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
