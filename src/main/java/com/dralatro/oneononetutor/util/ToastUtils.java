package com.dralatro.oneononetutor.util;

import android.widget.Toast;

import com.dralatro.yu.feekbackandcomment.data.App;

/**
 * The app's toasts: the feedback library's single Toast on the application context, which
 * MainApplication sets as App's context; also takes string resources.
 */
public class ToastUtils extends com.dralatro.yu.feekbackandcomment.util.ToastUtils {

    public static void showShort(int resId) {
        if (App.getContext() != null) {
            show(App.getContext().getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showLong(int resId) {
        if (App.getContext() != null) {
            show(App.getContext().getString(resId), Toast.LENGTH_LONG);
        }
    }
}
