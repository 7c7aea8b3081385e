/*
 * Shows the help page at the url passed in the intent inside a MessageContentFragment, with the
 * same feedback-with-login flow as the help list screen. BaseContentActivity.onCreate calls
 * getData, which reads the url, before this onCreate builds the fragment, so the url is set by
 * then. The fragment reports the page's title back through receWebTitle, which is why
 * getActionTitle starts empty. The right action bar button runs openFeedback. It opens
 * MoreActivity when the user is logged in, shows a toast while a login runs, or otherwise opens
 * LoginActivity with request code 1, whose RESULT_OK return opens the feedback page.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.dralatro.oneononetutor.fragment.MessageContentFragment;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.yu.feekbackandcomment.bean.ParamsInfo;
import com.dralatro.yu.feekbackandcomment.fragment.feedback.FeedBackChatFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HelpContentActivity extends BaseContentActivity implements SimpleActionBarFragment.onBackButtonClickListenerAndGetTitle,
                                                                        SimpleActionBarFragment.OnRightAction {
    public static final String KEY_URL = "url";
    private static final String TAG = "HelpContentActivity";
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            MessageContentFragment fragment = MessageContentFragment.newInstance(url);
            // Registers this activity so the title the fragment reports reaches the action bar
            // through receWebTitle in the base class.
            fragment.setReceiveTitleListener(this);
            ft.replace(R.id.content, fragment, TAG);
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
    public void getData() {
        if (getIntent() != null) {
            url = getIntent().getStringExtra(KEY_URL);
        }
        // A null or empty url ends the screen. finish() does not return from onCreate, so the
        // fragment is still created with that url before the activity closes.
        if (TextUtils.isEmpty(url)) {
            finish();
        }
    }

    @Override
    public void onClick() {
        finishWithAnimation();
    }

    @Override
    public String getActionTitle() {
        // Empty until the page's own title arrives through receWebTitle.
        return "";
    }

    @Override
    public void onRightClick() {
        openFeedback();
    }

    private void openFeedback() {
        // Same three outcomes as the help list: a logged-in user goes to feedback, a login in
        // progress only gets a toast, and otherwise the login screen opens.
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
        feedList.add(new ParamsInfo(FeedBackChatFragment.class.getName(), getResources().getString(R.string.student_feedback)));
        MoreActivity.startMoreActivity(HelpContentActivity.this, feedList, getResources().getString
                        (R.string.student_feedback),
                "cn.dorvemex.android.fullMark.Client");
    }

    /**
     * The request code must be 1 to match the branch in onActivityResult; otherwise feedback won't
     * open after a successful login.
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
        // Label for the right action bar button handled by onRightClick.
        return getString(R.string.student_feedback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            data.getExtras().get("resultDate");
            // Only code 1 is handled. This branch builds the same one-page feedback list as
            // openFeedback.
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
