/*
 * Shows short or long messages in a Toast that uses a custom layout, reusing one static Toast
 * across calls. The four show methods share the same steps. Each returns at once on a null
 * context. Otherwise it builds the Toast on first use or only resets its duration, writes the text
 * into the layout's message view, fixes the position and shows it. The int overloads first turn
 * the resource id into a string.
 */
package com.dralatro.casuallook.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatro.casuallook.R;

/**
 * 自定义的Toast
 */
public class CustomToastUtils {
    /**
     * One Toast is shared by all calls, so a new message replaces the text of the shown one
     * instead of queueing another. It is built from the application context of the first call.
     */
    private static Toast mToast;

    /**
     * Private so the class is used only through its static methods.
     */
    private CustomToastUtils() {
    }

    public static void showShort(Context context, int resId) {

        if(context != null) {
            // An unknown resource id makes getString throw Resources.NotFoundException.
            String message = context.getString(resId);
            if (mToast == null) {
                mToast = getToastInstance(context, message, Toast.LENGTH_SHORT);
            } else {
                // The existing Toast keeps its custom view; only the duration changes here, and
                // the text is written by setText next.
                mToast.setDuration(Toast.LENGTH_SHORT);
            }
            setText(message);
            // The position is set again on every call, with fixed offsets of 99 and 0.
            mToast.setGravity(Gravity.NO_GRAVITY, 99, 0);
            mToast.show();
        }

    }

    public static void showShort(Context context, String message) {

        if (context != null) {
            if (mToast == null) {
                mToast = getToastInstance(context, message, Toast.LENGTH_SHORT);
            } else {
                mToast.setDuration(Toast.LENGTH_SHORT);
            }
            setText(message);
            mToast.setGravity(Gravity.NO_GRAVITY, 99, 0);
            mToast.show();
        }
    }


    public static void showLong(Context context, int resId) {

        if(context != null) {
            String message = context.getString(resId);
            if (mToast == null) {
                mToast = getToastInstance(context, message, Toast.LENGTH_LONG);
            } else {
                mToast.setDuration(Toast.LENGTH_LONG);
            }
            setText(message);
            mToast.setGravity(Gravity.NO_GRAVITY, 99, 0);
            mToast.show();
        }

    }

    public static void showLong(Context context, String message) {

        if (context != null) {
            if (mToast == null) {
                mToast = getToastInstance(context, message, Toast.LENGTH_LONG);
            } else {
                mToast.setDuration(Toast.LENGTH_LONG);
            }
            setText(message);
            mToast.setGravity(Gravity.NO_GRAVITY, 99, 0);
            mToast.show();
        }
    }

    private static Toast getToastInstance(Context context, String message, int duration) {
        // 加载Toast布局
        Context appContext = context.getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(appContext);
        // Inflating with a null parent means the root's XML layout params are not applied.
        View view = inflater.inflate(R.layout.casualook_toast_view, null, false);

        // Assigns the field as well as returning it. Because setView replaces the standard view,
        // the message passed to makeText is shown only after setText writes it.
        mToast = Toast.makeText(appContext, message, duration);
        mToast.setView(view);
        return mToast;
    }

    private static void setText(String message) {
        if (mToast != null) {
            // getView returns the custom layout from getToastInstance, so the layout must contain
            // a TextView with id message or this fails.
            TextView tv = (TextView) mToast.getView().findViewById(R.id.message);
            tv.setText(message);
        }
    }
}
