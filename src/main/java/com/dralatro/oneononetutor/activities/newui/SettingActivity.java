package com.dralatro.oneononetutor.activities.newui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.baidu.mobstat.StatService;
import com.dralatro.justalkstudent.R;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.dralatro.oneononetutor.fragment.SettingFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts SettingFragment. Logging out sets result 256 on this activity, which MainActivity reads
 * in onActivityResult.
 */
public class SettingActivity extends BaseActivity implements SimpleActionBarFragment.onBackButtonClickListenerAndGetTitle {
    private static final String TAG = "SettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar(this);
        setContentView(R.layout.activity_message_content);
        // The tag check stops a second fragment from being added after recreation.
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content, SettingFragment.getInstance(), TAG);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick() {
        finishWithAnimation();
    }

    @Override
    public String getActionTitle() {
        return getString(R.string.student_setting);
    }
}
