/*
 * Opens a message's page in a MessageContentFragment. BaseContentActivity's onCreate calls getData
 * first, which reads the url and the message id from the intent and finishes when the url is
 * empty. onCreate then adds the fragment once and, for a logged-in user with a message id, sends
 * the read report.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.baidu.mobstat.StatService;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.dralatro.oneononetutor.fragment.MessageContentFragment;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.helper.RequestHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the page of a message (extra "url"). A personal message (extra "messageId") is reported
 * as read when its page opens; public messages have no id and report nothing.
 */
public class MessageContentActivity extends BaseContentActivity implements SimpleActionBarFragment.onBackButtonClickListenerAndGetTitle {
    /**
     * Intent extra keys set by whoever starts this screen; the url is required, the message id
     * optional.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_MESSAGE_ID = "messageId";
    private static final String TAG = "MessageContentActivity";
    private String url;
    private String messageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // url is already set here, because super.onCreate called getData.
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            MessageContentFragment fragment = MessageContentFragment.newInstance(url);
            fragment.setReceiveTitleListener(this);
            ft.replace(R.id.content, fragment, TAG);
            ft.commitAllowingStateLoss();
            // Both a message id and a login are needed; a public message or a logged-out user
            // sends nothing.
            if (!TextUtils.isEmpty(messageId) && PersonalCenterHelper.isLogin()) {
                requestMarkHadRead();
            }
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
    protected void getData() {
        // A null intent leaves both fields null, which the empty-url check then treats as no page.
        if (getIntent() != null) {
            url = getIntent().getStringExtra(KEY_URL);
            messageId = getIntent().getStringExtra(KEY_MESSAGE_ID);
        }
        if (TextUtils.isEmpty(url)) {
            finish();
        }
    }

    /**
     * The same read report as BaseMsgFragment's (type 282); its result is only logged.
     */
    private void requestMarkHadRead() {
        RequestHelper requestHelper = new RequestHelper(this);
        requestHelper.setOnRequestStateChangedListener(new RequestHelper.onRequestStateChanged() {
            @Override
            public void startRequest(int requestType) {
            }

            @Override
            public void endRequest(String msg, int requestType, int state, Object object) {
                LogHelper.LOGD(TAG, "requestMarkHadRead state=" + state + "-->" + object);
            }

            @Override
            public void cancelRequest(String msg) {
            }
        });
        // The headers carry the fixed client name and the user's token; the params pair the user
        // id with this message id, and the request type is what endRequest receives back.
        requestHelper.startRequest(ServerAddressFactory.getBuilder().getSetMessageHadRead(),
                NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client", PersonalCenterHelper.getToken()),
                NetHelper.getSetHadReadParams(PersonalCenterHelper.getUserid(), messageId), RequestHelper.TYPE_SET_MEESSAGE_HAD_READ);
    }

    @Override
    public void onClick() {
        finishWithAnimation();
    }

    @Override
    public String getActionTitle() {
        // Starts with no title, and the page's reported title replaces it.
        return "";
    }
}
