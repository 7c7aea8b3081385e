package com.dralatro.oneononetutor.activities.newui;

import android.app.Activity;
import android.content.Intent;

import com.dralatro.yu.feekbackandcomment.activity.ActivityBase;

/**
 * Base of the app's screens: the feedback library's ActivityBase (slide transitions, the tinted
 * status bar of initSystemBar), with the transitions open to helpers that start screens for an
 * activity.
 */
public class BaseActivity extends ActivityBase {

    @Override
    public void startActivityWithAnimation(Intent intent) {
        super.startActivityWithAnimation(intent);
    }

    @Override
    public void startActivityForResultWithAnimation(Intent intent, int requestCode) {
        super.startActivityForResultWithAnimation(intent, requestCode);
    }

    @Override
    public void finishWithAnimation() {
        super.finishWithAnimation();
    }

    /**
     * The system status bar's height in pixels, 0 where the system names none.
     */
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
