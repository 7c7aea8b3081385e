/*
 * Shows the messages screen as two tabs over one container. Both tab clicks and onCreate go
 * through showTab, which marks the chosen tab, shows its fragment or adds it the first time, and
 * hides the other fragment in the same transaction. The selected tab is not saved on its own;
 * after recreation it is read back from whether the restored question fragment is hidden.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.dralatro.justalkstudent.R;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.dralatro.oneononetutor.event.SendMessageStatisticRequestEvent;
import com.dralatro.oneononetutor.fragment.QAMsgFragment;
import com.dralatro.oneononetutor.fragment.SysMsgFragment;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * The user's messages: system messages and question messages, one tab each. Each tab's fragment
 * is added once under its class simple name; switching tabs shows one and hides the other. On
 * leaving, the unread totals are asked for again, so the main screen's red point follows what
 * was read here.
 */
public class MessageActivity extends BaseActivity implements SimpleActionBarFragment.onBackButtonClickListenerAndGetTitle {

    private View tabSys;
    private View tabQA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar(this);
        setContentView(R.layout.activity_message);
        tabSys = findViewById(R.id.tab_sys_msg);
        tabQA = findViewById(R.id.tab_qa_msg);
        tabSys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        tabQA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        // On first start no question fragment exists, so the system tab opens; after recreation
        // the question tab comes back only if its fragment is there and visible.
        Fragment qa = getSupportFragmentManager().findFragmentByTag(QAMsgFragment.class.getSimpleName());
        showTab(qa == null || qa.isHidden());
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
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy also runs when the activity is recreated, so the event is posted then as well.
        EventBus.getDefault().post(new SendMessageStatisticRequestEvent());
    }

    private void showTab(boolean sys) {
        tabSys.setSelected(sys);
        tabQA.setSelected(!sys);
        String showTag = (sys ? SysMsgFragment.class : QAMsgFragment.class).getSimpleName();
        String hideTag = (sys ? QAMsgFragment.class : SysMsgFragment.class).getSimpleName();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment show = getSupportFragmentManager().findFragmentByTag(showTag);
        if (show != null) {
            ft.show(show);
        } else {
            // Added rather than replaced, so the hidden fragment stays in the manager with its
            // state, and the next switch only shows it again.
            ft.add(R.id.content, sys ? SysMsgFragment.newInstance() : QAMsgFragment.newInstance(), showTag);
        }
        Fragment hide = getSupportFragmentManager().findFragmentByTag(hideTag);
        if (hide != null) {
            ft.hide(hide);
        }
        // Allowing state loss lets a click that comes after onSaveInstanceState commit without
        // throwing; such a change may not survive recreation.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick() {
        finishWithAnimation();
    }

    @Override
    public String getActionTitle() {
        return getString(R.string.student_my_message);
    }
}
