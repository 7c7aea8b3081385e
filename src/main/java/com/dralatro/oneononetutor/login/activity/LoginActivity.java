/*
 * Runs the phone-and-password login screen. attemptLogin checks the two fields in order, then
 * stores the user name and the Util.sha1 value of the password in PersonalCenterHelper.
 * startUserLogin then adds a view-less InvokeLoginFragment that reads those values back and
 * reports through a listener. Success ends in loginEndSuccessDeal, which returns RESULT_OK with
 * the LoginInfoBean and the caller's after_login_start tag; failure ends in requestLoginError,
 * which shows a message in the top tip bar. The tip bar is revealed by animating mainContainer's y
 * downward, and a progress dialog is shown and hidden around the request.
 */
package com.dralatro.oneononetutor.login.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcommon.Utils;
import com.dralatro.login.activity.ForgetPasswordActivity;
import com.dralatro.login.dialog.LoadingProgressDialog;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.dralatro.login.helper.ApiHelper;
import com.dralatro.login.view.TopTipView;
import com.dralatro.oneononetutor.activities.newui.BaseActivity;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.bean.BaseBean;
import com.dralatro.oneononetutor.bean.LoginInfoBean;
import com.dralatro.oneononetutor.fragment.noview.InvokeLoginFragment;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.util.CacheUtils;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.util.UserInfoCacheUtils;
import com.umeng.analytics.MobclickAgent;

import net.sourceforge.simcpux.Util;

public class LoginActivity extends BaseActivity implements SimpleActionBarFragment.onBackButtonClickListenerAndGetTitle {

    /**
     * Serves as the analytics page name and as the tag under which the login fragment is added.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * 登录后跳转到的activity
     */
    public static final int MAIN_START = 0x4443;
    /**
     * Values a caller may pass as the after_login_start extra; loginEndSuccessDeal echoes the
     * value back, and only FEEDBACK_START and COMMENT_START change how the screen closes.
     */
    public static final int USER_INFO_ME_START = 0x4444;
    public static final int COMMENT_START = 0x4445;
    public static final int RECHARGE_START = 0x4446;
    public static final int FEEDBACK_START = 0x4447;
    public static final int SIGN_START = 0x4448;
    public static final int INVITATION_START = 0x4449;
    public static final int HISTORY_BILL_START = 0x4450;
    public static final int UNKNOWN_START = 0x4451;
    public static final String LOGIN = "login";
    /**
     * Server response codes that requestLoginError maps to a specific message, but only when the
     * response carries no msg text of its own.
     */
    public static final String NOT_REGISTER = "-4";
    public static final String WRONG_PASSWORD = "-9";
    public static final String WRONG_PASSWORD_OR_USERNAME = "-5";
    /**
     * Bound by LoginActivity$$ViewInjector during ButterKnife.inject in onCreate, so these are
     * null before that call.
     */
    @InjectView(R.id.etUserName)
    EditText mPhone;
    @InjectView(R.id.etPassWord)
    EditText mPasswordView;

    @InjectView(R.id.main_container)
    View mainContainer;
    @InjectView(R.id.top_tip)
    TopTipView topTipView;
    @InjectView(R.id.divide_line)
    View divideLine;

    /**
     * 登录中
     */
    private LoadingProgressDialog loginLPD;

    /**
     * Snapshot of the two fields, taken at the start of each attemptLogin.
     */
    String phone;
    String password;
    /**
     * Holds the most recent reveal animation started by showTopTip.
     */
    ObjectAnimator y;
    boolean isTopTipShowing = false;
    public static final String TYPE_LOGIN_RESULT = "loginResult";

    /**
     * Short toast centred horizontally and pinned near the top of the screen, offset 70 pixels
     * down.
     */
    public static void showToast(Context context, String msg) {
        Toast toast = android.widget.Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 70);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults the result to RESULT_CANCELED, so a caller sees a cancel if the user leaves
        // without logging in; loginEndSuccessDeal overwrites it.
        setResult(RESULT_CANCELED);
        initSystemBar(this);
        setContentView(R.layout.activity_login);
        // Must run after setContentView, because the injector looks the views up in the inflated
        // layout.
        ButterKnife.inject(this);

        setupView();

        // The opening tip appears at once (duration 0) and without the status bar offset.
        showTopTip(getString(com.dralatro.login.R.string.use_dream_account_login_tip), 0, false);
        // Set up the login form.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Acts on IME actions (null event) and on key-down only, so a hardware Enter does
                // not fire one attempt for its down event and another for its up event; returning
                // false lets default handling continue.
                if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                attemptLogin();
                return false;
            }
        });
    }

    private void setupView() {
        // Prefills the name saved by startUserLogin on the previous attempt and puts the cursor at
        // its end.
        String userName = CacheUtils.getLastLoginUserName(this);
        if (!TextUtils.isEmpty(userName)) {
            mPhone.setText(userName);
            mPhone.setSelection(userName.length());
        }

        // On this one device model, the divider's layout height is forced to 2 pixels.
        if (Build.MODEL.equals("M353")) {
            ((LinearLayout.LayoutParams) divideLine.getLayoutParams()).height = 2;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // These resume calls pair with the matching pause calls in onPause.
        StatService.onResume(this);
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-visible progress dialog so it does not outlive the activity.
        hideLoginProgress();
    }

    /**
     * Error tips slide in over 600 ms and include the status bar offset.
     */
    private void showTopTip(String tip) {
        showTopTip(tip, 600, true);
    }

    /**
     * Moves mainContainer from y 0 down by the tip height so the TopTipView above it shows. On
     * KitKat or newer phones (not tablets), when the flag is set, the status bar height is added.
     * For example, a 40px tip with a 24px status bar ends the container at y 64.
     */
    private void showTopTip(String tip, long duration, boolean isNeedAddStatusBarHeight) {
        isTopTipShowing = true;
        topTipView.setTopTip(tip);

        float yOff = getResources().getDimension(R.dimen.top_tip_height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isNeedAddStatusBarHeight && !Utils.isTablet(this)) {
            yOff += getStatusBarHeight(this);
        }

        y = ObjectAnimator.ofFloat(mainContainer, "y", 0, yOff).setDuration(duration);
        y.start();
    }

    /**
     * Slides the container back from the tip height to 0, or to the status bar height on
     * KitKat-or-newer phones.
     */
    private void hideTopTip() {
        isTopTipShowing = false;
        float yOff = getResources().getDimension(R.dimen.top_tip_height);

        float yEnd = 0;
        if (!Utils.isTablet(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            yEnd = getStatusBarHeight(this);
        }

        ObjectAnimator.ofFloat(mainContainer, "y", yOff, yEnd)
                .setDuration(600).start();
    }

    @OnClick(R.id.login)
    void login() {
        attemptLogin();
    }

    @OnClick(R.id.register_fast)
    void register() {
        startRegisterActivity();
    }

    @OnClick(R.id.forget_pass)
    void forgetPass() {
        startForgetPassActivity();
    }

    private void startForgetPassActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ForgetPasswordActivity.class);
        Bundle bundle = new Bundle();
        // Passes whatever the phone field holds, even empty text, under the key "miss" so the next
        // screen can prefill it.
        String miss = mPhone.getText().toString();
        bundle.putString("miss", miss);
        intent.putExtras(bundle);
        startActivityWithAnimation(intent);
    }

    private void startRegisterActivity() {
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        // Request code 2; the reply arrives in onActivityResult.
        startActivityForResultWithAnimation(intent, 2);
    }

    /**
     * Relies on attemptLogin having already stored the user name and hashed password in
     * PersonalCenterHelper. The fragment has no view and is added by tag only;
     * commitAllowingStateLoss avoids an exception if state was already saved. The user name is
     * cached immediately, before the outcome is known.
     */
    private void startUserLogin() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        InvokeLoginFragment fragment = InvokeLoginFragment.newInstance(PersonalCenterHelper.getUserName(),
                PersonalCenterHelper.getPass());
        fragment.setOnLoginStateChangeListener(new InvokeLoginFragment.OnLoginStateChangeListener() {
            @Override
            public void startLogin() {
                // Clears the cached coin value and sets the status text MainActivity shows while
                // the login runs.
                PersonalCenterHelper.setCoin("");
                MainActivity.tipInfo = getString(R.string.student_logining);
            }

            @Override
            public void loginSuccess(LoginInfoBean logInfo) {
                loginEndSuccessDeal(logInfo);
            }

            @Override
            public void loginFail(Object object) {
                requestLoginError(object);
            }
        });
        ft.add(fragment, TAG);
        ft.commitAllowingStateLoss();
        CacheUtils.saveLastLoginUserName(this, PersonalCenterHelper.getUserName());
    }

    /**
     * 登录成功处理
     *
     * @param logInfo
     */
    private void loginEndSuccessDeal(LoginInfoBean logInfo) {
        hideLoginProgress();
        Bundle bundle = new Bundle();
        // Stays 0 when the activity was started without extras, and becomes MAIN_START when extras
        // exist but lack after_login_start; the tag is copied into the result only in the second
        // case.
        int startActivityTag = 0;
        if (getIntent() != null && getIntent().getExtras() != null) {
            startActivityTag = getIntent().getExtras().getInt("after_login_start",
                    MAIN_START);
            LogHelper.LOGE(TAG, " startActivityTag" + startActivityTag);
            bundle.putInt("after_login_start", startActivityTag);
        }
        // The bean goes back under "resultDate", the same key onActivityResult reads from child
        // screens.
        bundle.putParcelable("resultDate", logInfo);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        // Feedback and comment targets close with no transition; every other tag, including 0,
        // uses finishWithAnimation.
        if (startActivityTag != FEEDBACK_START && startActivityTag != COMMENT_START) {
            finishWithAnimation();
        } else {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * 登录失败处理
     *
     * @param object
     */
    private void requestLoginError(Object object) {
        // Clears the stored hashed password so a failed attempt leaves none behind.
        PersonalCenterHelper.setPass("");
        hideLoginProgress();
        MainActivity.tipInfo = getString(R.string.student_login_fail);
        String errorTip = getString(R.string.student_login_fail);
        // Message priority is the server msg text first, then a known response code, else the
        // generic fail string. For example, an empty msg with responseNo "-9" gives the
        // wrong-password text followed by the fail string.
        if (object instanceof BaseBean) {
            BaseBean baseBean = (BaseBean) object;
            if (!TextUtils.isEmpty(baseBean.getMsg())) {
                errorTip = baseBean.getMsg() + ", " + getString(R.string.student_login_fail);

            } else {
                if (NOT_REGISTER.equals(baseBean.getResponseNo())) {
                    errorTip = "没有注册, " + getString(R.string.student_login_fail);
                } else if (WRONG_PASSWORD.equals(baseBean.getResponseNo())) {
                    errorTip = "密码错误, " + getString(R.string.student_login_fail);
                } else if (WRONG_PASSWORD_OR_USERNAME.equals(baseBean.getResponseNo())) {
                    errorTip = "用户名或密码错误, " + getString(R.string.student_login_fail);
                }
            }
        }
        showTopTip(errorTip);
    }

    /**
     * Checks run in order and stop at the first problem: empty phone, invalid phone, empty
     * password, invalid password format. The first three show a long toast through loginError,
     * while the format error uses the top tip. In each case focus moves to the offending field.
     */
    public void attemptLogin() {

        // Reset errors.
        mPhone.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        phone = mPhone.getText().toString();
        password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Validate the phone number and the password.
        if (TextUtils.isEmpty(phone)) {
            loginError(getString(R.string.input_phone));
            focusView = mPhone;
            cancel = true;
        } else if (!TextUtils.isEmpty(phone) && !ApiHelper.isPhoneValid(phone)) {
            loginError(getString(R.string.error_invalid_phone));
            focusView = mPhone;
            cancel = true;
        } else if (TextUtils.isEmpty(password) && !TextUtils.isEmpty(phone)) {
            loginError(getString(R.string.input_pwd));
            focusView = mPasswordView;
            cancel = true;
        } else if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(phone) && !ApiHelper.isPasswordValid(password)) {
            showTopTip(getString(com.dralatro.login.R.string.error_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, because every failing branch sets both.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {

            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            hideInput();
            showLoginProgress();
            // The helper is cleared before the new credentials go in, and the password is stored
            // as the result of Util.sha1 rather than the typed text.
            PersonalCenterHelper.clear();
            PersonalCenterHelper.setUsername(phone);
            PersonalCenterHelper.setPass(Util.sha1(password));
            UserInfoCacheUtils.saveUserName(this, PersonalCenterHelper.getUserName());
            startUserLogin();
        }
    }

    /**
     * Hides any progress dialog, then shows msg as a long toast.
     */
    protected void loginError(String msg) {
        hideLoginProgress();
        ToastUtils.showLong(msg);
    }

    /**
     * 展示登录等待框
     */
    protected void showLoginProgress() {
        // The dialog is created once and reused on later attempts; the isShowing check avoids
        // calling show on one that is already visible.
        if (null == loginLPD) {
            loginLPD = LoadingProgressDialog.createLPD(this);
            loginLPD.setMessage(getResources().getString(com.dralatro.login.R.string.signing));
        }
        if (!loginLPD.isShowing()) {
            loginLPD.show();
        }
    }

    /**
     * 隐藏登录等待框
     */
    protected void hideLoginProgress() {
        // Does nothing when no dialog was created or it is already hidden, so onDestroy and the
        // error paths can call it at any time.
        if (null != loginLPD && loginLPD.isShowing()) {
            com.dralatro.login.tools.Utils.dismissDialog(loginLPD);
        }
    }

    /**
     * 隐藏登陆输入的账号和密码框的软键盘
     */
    private void hideInput() {
        // Only a focused field's window token is used; if neither field has focus, the keyboard is
        // left alone. Any exception from the input service is printed and ignored.
        if (null != mPhone && null != mPasswordView) {
            EditText ed = null;
            // 判断哪个输入框获得焦点
            if (mPhone.isFocused()) {
                ed = mPhone;
            }
            if (mPasswordView.isFocused()) {
                ed = mPasswordView;
            }
            if (null != ed) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 每次圈点Actionbar的时候都会调用该回调方法
     */
    @Override
    public void onClick() {
        //结束 页面
        finishWithAnimation();
    }

    /**
     * Supplies the title that SimpleActionBarFragment requests through the listener interface.
     */
    @Override
    public String getActionTitle() {
        return getString(com.dralatro.login.R.string.student_login);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child returning RESULT_OK with extras, such as the
        // register screen, is handled as a finished login, and this screen closes with that
        // LoginInfoBean as its own result.
        if (RESULT_OK == resultCode) {
            if (null != data && null != data.getExtras()) {
                Parcelable parcelableData = data.getExtras().getParcelable("resultDate");
                LoginInfoBean bean = (LoginInfoBean) parcelableData;
                loginEndSuccessDeal(bean);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
