package com.dralatro.oneononetutor.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dralatro.yu.feekbackandcomment.R;

/**
 * Starts and finishes screens with the slide used by BaseActivity: a new screen comes in from the
 * right, a closing one leaves to the right.
 */
public class TransitionAnimUtil {

    public static void startActivityWithAnimation(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.lib_more_in_from_right, R.anim.lib_more_out_to_left);
    }

    public static void startActivityWithAnimation(Fragment fragment, Intent intent) {
        fragment.startActivity(intent);
        overrideOpen(fragment);
    }

    public static void startActivityForResultWithAnimation(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.lib_more_in_from_right, R.anim.lib_more_out_to_left);
    }

    /**
     * The result comes back to the fragment's onActivityResult.
     */
    public static void startActivityForResultWithAnimation(Fragment fragment, Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
        overrideOpen(fragment);
    }

    public static void finishWithAnimation(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.lib_more_in_from_left, R.anim.lib_more_out_to_right);
    }

    private static void overrideOpen(Fragment fragment) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().overridePendingTransition(R.anim.lib_more_in_from_right, R.anim.lib_more_out_to_left);
        }
    }
}
