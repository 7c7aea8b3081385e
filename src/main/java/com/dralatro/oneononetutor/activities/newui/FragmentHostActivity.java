package com.dralatro.oneononetutor.activities.newui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.baidu.mobstat.StatService;
import com.dralatro.justalkstudent.R;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * A screen that hosts one fragment under the simple action bar (back finishes it), as the settings,
 * recharge and bill screens do.
 */
public abstract class FragmentHostActivity extends BaseActivity implements SimpleActionBarFragment.onBackButtonClickListenerAndGetTitle {

    protected abstract Fragment newFragment();

    protected abstract int getTitleId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar(this);
        setContentView(R.layout.activity_message_content);
        String tag = getClass().getSimpleName();
        // The tag check stops a second fragment from being added after recreation.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content, newFragment(), tag);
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
        return getString(getTitleId());
    }
}
