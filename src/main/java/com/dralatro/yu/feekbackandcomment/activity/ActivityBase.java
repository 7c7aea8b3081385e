package com.dralatro.yu.feekbackandcomment.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import com.github.ppamorim.dragger.DraggerView;
import com.dralatro.libcommon.Utils;
import com.dralatro.yu.feekbackandcomment.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class ActivityBase extends AppCompatActivity {

    public static final String DRAG_POSITION = "drag_position";
    private static final String CAN_ANIMATE = "can_animate";

    /**
     * overridePendingTransition must come right after finish() to replace the default exit
     * animation for this transition.
     */
    protected void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.lib_more_in_from_left, R.anim.lib_more_out_to_right);
    }

    protected void startActivityForResultWithAnimation(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.lib_more_in_from_right, R.anim.lib_more_out_to_left);
    }

    public static boolean isTablet(Context context) {
        // Keeps only the size bits of screenLayout, so large and xlarge count as tablet while
        // small and normal do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void initSystemBar(Activity activity){
        initSystemBar(activity,Color.BLACK);
    }

    /**
     * Only non-tablets, as judged by Utils.isTablet, are changed. The translucent flag is set only
     * on API 19 and up, but the tint is applied on every version.
     */
    public static void initSystemBar(Activity activity, int color) {
        if (!Utils.isTablet(activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(activity, true);
            }
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(color);
        }
    }

    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // were.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed flags take effect only once the attributes are written back to the window.
        win.setAttributes(winParams);
    }

    protected void startActivityWithAnimation(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.lib_more_in_from_right, R.anim.lib_more_out_to_left);
    }

    protected Toolbar getToolbar(){
        return (Toolbar) findViewById(R.id.toolbar);
    }

    protected DraggerView getDraggerView(){
        return (DraggerView) findViewById(R.id.dragger_view);
    }

    @Override
    public void onBackPressed() {
        // When the layout has a DraggerView, back is handed to it, so the slide-out transition
        // below is not applied.
        if(getDraggerView() != null){
            getDraggerView().closeActivity();
        }else {
            super.onBackPressed();
            overridePendingTransition(R.anim.lib_more_in_from_left, R.anim.lib_more_out_to_right);
        }
    }
}
