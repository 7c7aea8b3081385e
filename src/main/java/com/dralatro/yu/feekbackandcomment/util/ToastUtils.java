package com.dralatro.yu.feekbackandcomment.util;

import android.widget.Toast;

import com.dralatro.yu.feekbackandcomment.data.App;

/**
 * Toasts on App's context. One Toast is reused, so a new text replaces the one showing.
 */
public class ToastUtils {

    private static Toast sToast;

    public static void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    protected static void show(CharSequence text, int duration) {
        if (App.getContext() == null) {
            return;
        }
        if (sToast == null) {
            sToast = Toast.makeText(App.getContext(), text, duration);
        } else {
            sToast.setText(text);
            sToast.setDuration(duration);
        }
        sToast.show();
    }
}
