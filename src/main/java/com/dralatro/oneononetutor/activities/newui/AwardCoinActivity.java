/*
 * Full-screen host for AwardCoinAnimFragment, which is built from the from and to values and the
 * text read out of the launching intent. The fragment goes straight into the window's content
 * view, because no layout of its own is set.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.dralatro.oneononetutor.fragment.AwardCoinAnimFragment;

public class AwardCoinActivity extends BaseActivity {
    public static final String KEY_FROM = "from";
    public static final String KEY_TO = "to";
    public static final String KEY_TEXT = "test";
    private static final String TAG = "AwardCoinActivity";
    private String text;
    private int from;
    private int to;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag only exists from API 19 on, so older devices keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Must run before the fragment is built, because newInstance reads the fields it fills.
        getData();
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(android.R.id.content, AwardCoinAnimFragment.newInstance(from, to, text), TAG);
            ft.commitAllowingStateLoss();
        }
    }

    public void getData() {
        if (getIntent() != null) {
            text = getIntent().getStringExtra(KEY_TEXT);
            // Missing extras leave from and to at 0 and text null.
            from = getIntent().getIntExtra(KEY_FROM, 0);
            to = getIntent().getIntExtra(KEY_TO, 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0, 0 closes the screen with no exit animation.
        overridePendingTransition(0, 0);
    }
}
