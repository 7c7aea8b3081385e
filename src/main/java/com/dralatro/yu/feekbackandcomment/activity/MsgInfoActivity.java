package com.dralatro.yu.feekbackandcomment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.fragment.info.InfoFragmentForActivity;

/**
 * Shows one message whose id arrives under KEY_MSG_ID. A missing or empty id finishes the
 * activity.
 */
public class MsgInfoActivity extends ActivityBase {

    public static final String KEY_MSG_ID = "msgId";
    public static final int REQUEST_CODE = 1;
    /**
     * Same values as the codes in ActivityMoreNotAnim.
     */
    public static final int MSG_UPDATE_MORE_ITEM = 771;
    public static final int MSG_SHOW_ACTION_COMMENT_BUTTON = 773;
    public static final int MSG_HIDE_ACTION_COMMENT_BUTTON = 772;
    public static final int MSG_HIDE_ACTION_BUTTON = 769;
    public static final int MSG_SHOW_ACTION_BUTTON = 770;

    private String msgID;

    private View mCustomView;
    private TextView actionBarTitle;

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what){
                case MSG_HIDE_ACTION_BUTTON:
                    break;
                case MSG_HIDE_ACTION_COMMENT_BUTTON:
                    break;
                case MSG_SHOW_ACTION_BUTTON:
                    break;
                case MSG_SHOW_ACTION_COMMENT_BUTTON:
                    break;
                case MSG_UPDATE_MORE_ITEM:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lib_fac_activity_msg_info);
        // Must run before loadContent, which reads msgID.
        getArgument();
        initSystemBar(this);
        setActionBar();
        loadContent();
    }

    private void loadContent(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = InfoFragmentForActivity.newInstance(msgID);
        ((InfoFragmentForActivity)fragment).setHandler(mHandler);
        ft.replace(R.id.activity_msg_content,fragment);
        // A plain commit is fine here because onCreate runs before any state is saved.
        ft.commit();
    }

    private void getArgument() {
        if(getIntent() != null){
            msgID = getIntent().getStringExtra(KEY_MSG_ID);
        }
        if(TextUtils.isEmpty(msgID)){
            finishWithAnimation();
        }
    }

    private void setActionBar(){
        if(getToolbar() != null){
            setSupportActionBar(getToolbar());
            getToolbar().setContentInsetsAbsolute(0, 0);

            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null){
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);

                mCustomView = View.inflate(this, R.layout.lib_fac_actionbar_about, null);
                actionBarTitle = (TextView) mCustomView.findViewById(R.id.actionbar_title);

                ActionBar.LayoutParams lp = new ActionBar.LayoutParams(-1, -1);
                actionBar.setCustomView(mCustomView, lp);
            }
        }
    }

    public void backButtonOnClick(View v){
        // The toolbar back button reports RESULT_OK. System back goes through
        // ActivityBase.onBackPressed and sets no result here.
        finishWithAnimation();
    }

    @Override
    public void finishWithAnimation() {
        // The result is set before finishing, so callers waiting on REQUEST_CODE always get
        // RESULT_OK from this path, including when no id was given.
        setResult(Activity.RESULT_OK);
        super.finishWithAnimation();
    }
}
