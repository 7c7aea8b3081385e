/*
 * Shows the help list in the content container, with an action bar whose back button closes the
 * screen and whose right button opens feedback. Feedback needs a logged-in user, so openFeedback
 * takes one of three paths. It opens MoreActivity with a single FeedBackChatFragment page, or only
 * shows a toast while a login is still running, or starts LoginActivity with request code 1. When
 * that login returns RESULT_OK, onActivityResult opens the same feedback page, so the user lands
 * there without tapping again.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.baidu.mobstat.StatService;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.dralatro.oneononetutor.fragment.HelpListFragment;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.yu.feekbackandcomment.bean.ParamsInfo;
import com.dralatro.yu.feekbackandcomment.fragment.feedback.FeedBackChatFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity implements SimpleActionBarFragment.onBackButtonClickListenerAndGetTitle,
                                                            SimpleActionBarFragment.OnRightAction{
    private static final String TAG = "HelpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar(this);
        setContentView(R.layout.activity_help);
        // The tag lets a recreated activity find the restored list fragment and skip adding a
        // duplicate. commitAllowingStateLoss commits even after the state was saved, and the
        // change can then be lost on restore.
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content, HelpListFragment.newInstance(), TAG);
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
        return getString(R.string.student_help_detail);
    }

    @Override
    public void onRightClick() {
        openFeedback();
    }

    private void openFeedback() {
        // If the user is logged in, the code goes on to feedback. A login already in progress only
        // gets a toast. Otherwise the login screen opens.
        if (!PersonalCenterHelper.isLogin()) {
            if (PersonalCenterHelper.isLogining()) {
                ToastUtils.showShort(R.string.logining_tip);
            } else {
                startLoginActivity(1);
            }
            return;
        }

        PersonalCenterHelper.setLibCommentAccount();
        ArrayList<ParamsInfo> feedList = new ArrayList<>();
        // Each ParamsInfo describes one page as a fragment class name plus its title. MoreActivity
        // receives the list, the screen title and the client string.
        feedList.add(new ParamsInfo(FeedBackChatFragment.class.getName(), getResources().getString(R.string.student_feedback)));
        MoreActivity.startMoreActivity(HelpActivity.this, feedList, getResources().getString
                (R.string.student_feedback),
                "cn.dorvemex.android.fullMark.Client");
    }

    /**
     * onActivityResult only acts on request code 1, so any other code passed here would skip the
     * feedback screen after login.
     */
    public void startLoginActivity(int requestCode) {
        Intent intent = new Intent(this, LoginActivity.class);
        Bundle bundle = new Bundle();
        LogHelper.LOGE(TAG, "startAfterLogin :17479");
        // tells the login screen to continue with feedback afterwards
        bundle.putInt("after_login_start",
                LoginActivity.FEEDBACK_START);
        intent.putExtras(bundle);
        startActivityForResultWithAnimation(intent, requestCode);
    }

    @Override
    public String getText() {
        return getString(R.string.student_feedback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            data.getExtras().get("resultDate");
            // Only request 1, the login started from openFeedback, is handled; other results are
            // ignored.
            switch (requestCode) {
                case 1:
                    ArrayList<ParamsInfo> list = new ArrayList<>();
                    list.add(new ParamsInfo(FeedBackChatFragment.class.getName(), getResources().getString(R.string.student_feedback)));
                    MoreActivity.startMoreActivity(this, list, getResources().getString
                                    (R.string.student_feedback),
                            "cn.dorvemex.android.fullMark.Client");
                    break;
            }
        }
    }
}
