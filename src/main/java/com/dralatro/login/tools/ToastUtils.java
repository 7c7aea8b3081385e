package com.dralatro.login.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * One reused Toast, so a new text replaces the one showing and cancel() takes it away.
 */
public class ToastUtils {

    private static Toast sToast;

    public static void showShort(Context context, String text) {
        if (sToast == null) {
            sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            sToast.setText(text);
            sToast.setDuration(Toast.LENGTH_SHORT);
        }
        sToast.show();
    }

    public static void cancel() {
        if (sToast != null) {
            sToast.cancel();
        }
    }
}
