/*
 * Presents a dialog layout as a whole activity, showing a fixed title and message and offering a
 * way into LoginActivity. Its confirm button starts a login with request code 2048 and the
 * MAIN_START target. Whatever result comes back, onActivityResult finishes this screen, and finish
 * clears MainApplication.hasShowLoginDialog. Back presses are swallowed, so the confirm button is
 * the way out.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.oneononetutor.view.ThemeDialog;
import com.umeng.analytics.MobclickAgent;

public class LoginDialogActivity extends BaseActivity {
    ThemeDialog dialog = null;
    TextView dialogTitle;
    TextView dialogInfo;
    Button certainBtn;
    Button cancelBtn;
    public static final String BUNDLE_KEY_START_ACTIVITY = "after_login_start";
    public static final int REQUEST_CODE_LOGIN = 1;
    private static final int LOGINDIALOG_REQUEST_CODE_LOGIN = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_theme_layout);
        initDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Page start and end both use the simple class name, so the analytics agent can pair them
        // and time this screen.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
    private void initDialog() {
        dialogTitle = (TextView) findViewById(R.id.dialog_title);
        dialogInfo = (TextView) findViewById(R.id.dialog_info);
        // This id comes from the com.jit.video R class, unlike the other views. If the layout has
        // no view with that id, findViewById returns null and setVisibility throws a
        // NullPointerException.
        certainBtn = (Button) findViewById(com.jit.video.R.id.btn_certain);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        certainBtn.setVisibility(View.VISIBLE);
        dialogTitle.setText(getString(R.string.student_DlgDefaultTitle));
        dialogInfo.setText("该账户在其他地方登录了！");
        certainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginDialogActivity.this,
                        LoginActivity.class);
                Bundle bundle = new Bundle();
                // MAIN_START under after_login_start tells LoginActivity which screen to go on to
                // after logging in.
                bundle.putInt(BUNDLE_KEY_START_ACTIVITY, LoginActivity.MAIN_START);
                intent.putExtras(bundle);
                startActivityForResultWithAnimation(intent, LOGINDIALOG_REQUEST_CODE_LOGIN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            data.getExtras().get("resultDate");
        }
        // Runs for any request and result code, so cancelling the login also closes the dialog.
        finish();
    }
    @Override
    public void finish() {
        // Clearing the flag here resets it on every finish() path, including the one in
        // onActivityResult.
        MainApplication.hasShowLoginDialog = false;
        super.finish();

    }

    @Override
    public void onBackPressed() {
        // 登录弹窗不支持后退
    }
}
