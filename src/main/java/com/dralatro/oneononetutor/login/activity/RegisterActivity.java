/*
 * Runs phone-number sign-up: the user requests an SMS code, then submits phone, password, code and
 * an optional invitation code. The code is checked with the server first, and the registration
 * request is sent only if that check succeeds. A successful registration stores the phone and the
 * SHA-1 of the password in PersonalCenterHelper and adds a view-less login fragment. That fragment
 * either shows a success fragment with RESULT_OK or finishes the screen with a toast. The commit
 * button's clickable flag blocks a second submit while requests run, and a 60-second countdown
 * locks the get-code button.
 */
package com.dralatro.oneononetutor.login.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dream.common.request.IRequestCallBack;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcommon.Utils;
import com.dralatro.login.activity.AboutActivity;
import com.dralatro.login.activity.BaseActivity;
import com.dralatro.login.bean.response.BaseResponseBean;
import com.dralatro.login.dialog.LoadingProgressDialog;
import com.dralatro.login.fragment.RegisterSuccessFragment;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.dralatro.login.helper.ApiHelper;
import com.dralatro.login.helper.VolleyErrorHelper;
import com.dralatro.login.tools.ToastUtils;
import com.dralatro.login.view.EditTextWithDelete;
import com.dralatro.login.view.TopTipView;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.bean.LoginInfoBean;
import com.dralatro.oneononetutor.fragment.noview.InvokeLoginFragment;
import com.dralatro.oneononetutor.util.CacheUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.sourceforge.simcpux.Util;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher,TextView.OnEditorActionListener,SimpleActionBarFragment.onBackButtonClickListenerAndGetTitle {

    /**
     * Also the tag under which the view-less login fragment is added in startUserLogin.
     */
    private static final String TAG = "RegisterActivity";

    private EditTextWithDelete mRegisterPhone;// 注册手机号码
    private EditTextWithDelete mRegisterSms;// 短信验证码
    private EditTextWithDelete mRegisterPwd;// 注册密码输入框
    private EditTextWithDelete mRegisterInvitation;// 邀请码
    private Button mCommit;// 注册,提交按钮
    private Button mGetSms;// 获取验证码
    private TextView mJumpToProtocol;// 跳转到注册协议
    private CheckBox agreeProtocol;// 是否同意注册协议

    /**
     * Created on the first submit and reused after that; dismissed by registerError, after login
     * success and in onDestroy.
     */
    private LoadingProgressDialog registerLPD;

    private String registerPhone;// 注册时的用户电话
    private String registerPwd;// 注册时的用户密码
    private String smsCode;// 注册用SMS验证码
    /**
     * Copied from smsCode only after the server accepts that code; register sends this copy, not
     * smsCode.
     */
    private String smsCodeVerified;// 审核通过的SMS验证码

    /**
     * Set before an SMS request goes out and cleared in both callbacks, so taps while a request is
     * pending only repeat the toast.
     */
    private boolean isGettingSms;// 是否正在获取验证码

    /**
     * Phones the server reported as already registered, joined with '|'; getSms matches it with
     * contains, so a listed number shows the login tip with no network call.
     */
    private String hadRegisterPhoneNums;// 已注册的电话号码

    TopTipView topTipView;// 上层显示的提示信息，如:获取验证码失败
    View mainContainer; // 主容器，上层提示
    ObjectAnimator topTipAnimator;
    /**
     * True from showTopTip until cancelTopTip; cancelTopTip animates the container back only while
     * this is set.
     */
    boolean isTopTipShowing = false;

    /**
     * Analytics event id; TYPE_REGISTER_RESULT is the key of its success or failure attribute.
     */
    public static final String REGISTER = "register";
    public static final String TYPE_REGISTER_RESULT = "registerResult";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dralatro.login.R.layout.activity_register);
        initSystemBar(this);
        // initView must run after setContentView because every lookup reads views from that
        // layout.
        initView();
    }

    /**
     * Wires the inputs and buttons to this activity. The commit button starts disabled and is
     * enabled only while the protocol box is ticked; onEditorAction checks the same state before
     * it auto-submits.
     */
    protected void initView() {
        mainContainer = findViewById(R.id.main_container);

        topTipView = (TopTipView) findViewById(R.id.top_tip);
        topTipView.setOnClickListener(this);

        mRegisterPhone = (EditTextWithDelete) findViewById(com.dralatro.login.R.id.register_phone);
        mRegisterPhone.addTextChangedListener(this);

        mRegisterSms = (EditTextWithDelete) findViewById(com.dralatro.login.R.id.register_sms);
        mRegisterSms.setOnEditorActionListener(this);
        mRegisterPwd = (EditTextWithDelete) findViewById(com.dralatro.login.R.id.register_password);
        mRegisterInvitation = (EditTextWithDelete) findViewById(com.dralatro.login.R.id.register_invitation_code);
        mRegisterInvitation.setOnEditorActionListener(this);
        mCommit = (Button) findViewById(com.dralatro.login.R.id.register_btn_commit);
        mCommit.setOnClickListener(this);

        mGetSms = (Button) findViewById(com.dralatro.login.R.id.register_get_sms);
        mGetSms.setOnClickListener(this);

        mJumpToProtocol = (TextView) findViewById(com.dralatro.login.R.id.register_jump_protocol);
        mJumpToProtocol.setOnClickListener(this);

        agreeProtocol = (CheckBox) findViewById(com.dralatro.login.R.id.agree_protocol);
        agreeProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCommit.setEnabled(isChecked);
            }
        });

        // 默认注册按钮不可用
        mCommit.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Commit and get-code clear any visible top tip first, so a new error or tip starts from
        // the container's resting position.
        int id = v.getId();
        if (id == com.dralatro.login.R.id.register_btn_commit) {
            cancelTopTip();
            tryRegister();
        } else if (id == com.dralatro.login.R.id.register_get_sms) {
            cancelTopTip();
            tryGetSms();
        } else if (id == com.dralatro.login.R.id.register_jump_protocol) {
            startRegisterProtocol();
        } else if (id == R.id.top_tip) {
            // A tap on the tip opens the login prompt only when the tip shows the click-to-login
            // text; every tap then hides the tip.
            if (isTopTipShowing && topTipView.getTopViewText().equals(getString(com.dralatro.login.R.string.click_me_login))) {
                showLoginView();
            }
            cancelTopTip();
        }
    }

    private void startRegisterProtocol() {
        Intent intent = new Intent();
        // AboutActivity is started here with aboutActivityState 4 and with 5 in startCoinUseRule;
        // only that extra differs between the two launches.
        intent.putExtra("aboutActivityState", 4);
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * 显示登录界面，上方提示
     */
    private void showLoginView() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Loaded by class name; it gets the typed phone under user_name and replaces whatever
        // fills top_container.
        Fragment fragment = Fragment.instantiate(this, "com.dralatro.oneononetutor.login.fragment.UserHadRegisteredFragment");
        Bundle bundle = new Bundle();
        bundle.putString("user_name", mRegisterPhone.getText().toString());
        fragment.setArguments(bundle);
        ft.replace(com.dralatro.login.R.id.top_container, fragment);
        ft.commit();
    }

    /**
     * 显示上方提示消息框
     */
    private void showTopTip(String tip) {
        isTopTipShowing = true;
        topTipView.setTopTip(tip);

        // On phones at API 19 or above the status bar height is added. For example, a 48px tip and
        // a 24px status bar move the container's y from 0 to 72 over 600 ms.
        float yOff = getResources().getDimension(R.dimen.top_tip_height);
        if (Build.VERSION.SDK_INT >= 19 && !Utils.isTablet(this)) {
            yOff = yOff + getStatusBarHeight(this);
        }
        topTipAnimator = ObjectAnimator.ofFloat(mainContainer, "y", 0, yOff).setDuration(600);
        topTipAnimator.start();
    }

    /**
     * 取消显示的上层提示
     */
    private void cancelTopTip() {
        if (isTopTipShowing) {
            float yEnd = 0;
            // yEnd is the resting y: the status bar height on phones at API 19 or above, otherwise
            // 0. The container slides from tip height above that back down to it, for example from
            // 72 to 24.
            if (!Utils.isTablet(this) && Build.VERSION.SDK_INT >= 19) {
                yEnd = getStatusBarHeight(this);
            }
            float yOff = getResources().getDimension(R.dimen.top_tip_height) + yEnd;
            topTipAnimator = ObjectAnimator.ofFloat(mainContainer, "y", yOff, yEnd).setDuration(600);
            topTipAnimator.start();
            isTopTipShowing = false;
        }
    }

    /**
     * 注册
     */
    protected void tryRegister() {
        // Clicks are turned off before any check, so repeated taps cannot start a second
        // verification. Each failure branch turns them back on, and on success they stay off until
        // the server answers.
        mCommit.setClickable(false);
        // The progress dialog appears even when validation then fails; registerError dismisses it
        // again.
        showRegisterProgress();
        registerPhone = mRegisterPhone.getText().toString();
        registerPwd = mRegisterPwd.getText().toString();
        smsCode = mRegisterSms.getText().toString();
        // All three checks must pass to go on. Otherwise the first matching problem is reported,
        // in this order: invalid phone, empty phone, invalid password, empty password, empty code.
        if (ApiHelper.isPhoneValid(registerPhone)
                && ApiHelper.isPasswordValid(registerPwd)
                && smsCode.length() > 0) {
            hideInput();
            verifySms();
        } else {
            if (!TextUtils.isEmpty(registerPhone) && !ApiHelper.isPhoneValid(registerPhone)) {
                registerError(getString(R.string.register_phone_error));
                mCommit.setClickable(true);
            } else if (TextUtils.isEmpty(registerPhone)) {
                registerError(getString(R.string.input_phone));
                mCommit.setClickable(true);
            } else if (!TextUtils.isEmpty(registerPwd) && !ApiHelper.isPasswordValid(registerPwd)) {
                registerError(getString(com.dralatro.login.R.string.register_pwd_error));
                mCommit.setClickable(true);
            } else if (TextUtils.isEmpty(registerPwd)) {
                registerError(getString(R.string.input_pwd));
                mCommit.setClickable(true);
            } else if (smsCode == null || smsCode.length() <= 0){
                registerError(getString(R.string.register_sms_null));
                mCommit.setClickable(true);
            }
        }
    }

    /**
     * 验证短信
     */
    protected void verifySms() {
        // A success response copies the code into smsCodeVerified and goes straight into register,
        // leaving commit unclickable. A failed status means the code is wrong. Any other status
        // shows the fetch-failure text, plus the server message when there is one.
        ApiHelper.verifySmsRequest(this, registerPhone, smsCode, new IRequestCallBack() {
            @Override
            public void onSuccess(Object callBack) {
                if (callBack != null) {
                    if (((BaseResponseBean) callBack).isSuccess()) {
                        smsCodeVerified = smsCode;
                        register();
                    } else if (((BaseResponseBean) callBack).isFailed()) {
                        registerError(getString(R.string.wrong_sms));
                        mCommit.setClickable(true);
                    } else {
                        if (!TextUtils.isEmpty(((BaseResponseBean) callBack).getResponseMsg())) {
                            registerError(getString(R.string.get_sms_fail) + "," + (((BaseResponseBean) callBack).getResponseMsg()));
                        } else {
                            registerError(getString(R.string.get_sms_fail));
                        }
                        mCommit.setClickable(true);
                    }
                } else {
                    registerError(getString(R.string.null_server_response));
                    mCommit.setClickable(true);
                }
            }

            @Override
            public void onFailed(VolleyError volley) {
                registerError(VolleyErrorHelper.getMessage(volley, RegisterActivity.this));
                mCommit.setClickable(true);
            }
        });
    }

    /**
     * 注册账号
     */
    protected void register() {
        // Read at send time and sent even when empty.
        final String invitationCode = mRegisterInvitation.getText().toString();
        ApiHelper.registerRequest(this, registerPhone, registerPwd, smsCodeVerified, invitationCode, new IRequestCallBack() {
            @Override
            public void onSuccess(final Object callBack) {
                if (callBack != null) {
                    // A Handler posting with delay 0 runs the response handling on a later pass of
                    // the current thread's looper, not inline in the callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BaseResponseBean responseBean = ((BaseResponseBean) callBack);
                            // Success logs the analytics event and starts login, so the dialog
                            // stays up. An already-registered phone shows the login prompt
                            // fragment. Other statuses show the server message, or the generic
                            // failure text when that message is empty.
                            if (responseBean.isSuccess()) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put(TYPE_REGISTER_RESULT, "注册成功");
                                MobclickAgent.onEvent(RegisterActivity.this, REGISTER, map);
                                startUserLogin();
                            } else if (responseBean.isFailed()) {
                                registerError(getString(R.string.fail));
                                mCommit.setClickable(true);
                            } else if (responseBean.alreadyRegistered()) {
                                showLoginView();
                                mCommit.setClickable(true);
                            } else {
                                if (((BaseResponseBean) callBack).getResponseMsg().length() > 0) {
                                    registerError(((BaseResponseBean) callBack).getResponseMsg());
                                } else {
                                    registerError(getString(R.string.fail));
                                }
                                mCommit.setClickable(true);
                            }
                        }
                    }, 0);
                } else {
                    registerError(getString(R.string.null_server_response));
                    mCommit.setClickable(true);
                }
            }

            @Override
            public void onFailed(VolleyError volley) {
                registerError(VolleyErrorHelper.getMessage(volley, RegisterActivity.this));
                mCommit.setClickable(true);
            }
        });
    }


    /**
     * 验证电话
     */
    protected void tryGetSms() {
        // Only a valid phone reaches getSms. An empty phone and an invalid one get different
        // messages. No progress dialog is involved, though registerError still logs a failure
        // event.
        registerPhone = mRegisterPhone.getText().toString();
        if (ApiHelper.isPhoneValid(registerPhone)) {
            getSms();
        } else {
            if (!ApiHelper.isPhoneValid(registerPhone) && !TextUtils.isEmpty(registerPhone)) {
                registerError(getString(R.string.error_invalid_phone));
            } else if (TextUtils.isEmpty(registerPhone)) {
                registerError(getString(R.string.input_phone));
            }
        }
    }

    /**
     * 获取验证码
     */
    protected synchronized void getSms() {
        // A number already known as registered goes straight to the login tip. Otherwise the
        // being-sent toast appears on every tap, but a request is sent only when none is pending.
        if (!TextUtils.isEmpty(hadRegisterPhoneNums) && hadRegisterPhoneNums.contains(registerPhone)) {
            showTopTip(getString(com.dralatro.login.R.string.click_me_login));
        } else {
            ToastUtils.showShort(this, getString(com.dralatro.login.R.string.being_get_sms));
            if (!isGettingSms) {
                isGettingSms = true;
                // Captured so the callback records the number that was actually requested, even if
                // typing has changed registerPhone since.
                final String phone = registerPhone;
                ApiHelper.getSmsRequest(this, phone, R.id.REGISTER_SMS, new IRequestCallBack() {
                    @Override
                    public void onSuccess(Object callBack) {
                        isGettingSms = false;
                        if (callBack != null) {
                            if (((BaseResponseBean) callBack).isSuccess()) {
                                // On success the countdown starts and the button turns grey and
                                // unclickable until the timer's onFinish restores it.
                                timer.start();
                                mGetSms.setClickable(false);
                                mGetSms.setBackgroundColor(getResources().getColor(com.dralatro.libcamera.R.color.grey));
                            } else if (((BaseResponseBean) callBack).isFailed2()) {
                                // A registered number is added to hadRegisterPhoneNums, and the
                                // pending toast is cancelled so the login tip is not covered.
                                if (((BaseResponseBean) callBack).alreadyRegistered()) {
                                    hadRegisterPhoneNums += "|" + phone;
                                    ToastUtils.cancel();
                                    showTopTip(getString(com.dralatro.login.R.string.click_me_login));
                                } else {
                                    showToast(RegisterActivity.this, getString(R.string.get_sms_fail));
                                }
                            }
                        } else {
                            registerError(getString(R.string.null_server_response));
                        }
                    }

                    @Override
                    public void onFailed(VolleyError volley) {
                        isGettingSms = false;
                        registerError(VolleyErrorHelper.getMessage(volley, RegisterActivity.this));
                    }
                });
            }
        }
    }

    private void cancelTimer() {
        // CountDownTimer.cancel does not call onFinish, so it is called here to restore the button
        // at once.
        timer.cancel();
        timer.onFinish();
    }

    /**
     * 倒计时1分钟
     */
    protected CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mGetSms.setText(Long.toString(millisUntilFinished / 1000) + getString(R.string.reget_sms_1));
        }

        @Override
        public void onFinish() {
            mGetSms.setClickable(true);
            mGetSms.setText(R.string.get_sms);
            mGetSms.setBackgroundResource(R.drawable.get_sms_bg);
        }
    };

    /**
     * 显示提示信息
     */
    protected void registerErrorByTopTip(String error) {
        // Shows the message in the top tip, not a toast, and records no analytics event.
        com.dralatro.login.tools.Utils.dismissDialog(registerLPD);
        showTopTip(error);
    }

    /**
     * 注册信息错误提示
     */
    protected void registerError(String error) {
        // Every call records a failure event, including local validation errors and get-code
        // failures, and not only a rejected registration.
        HashMap<String, String> map = new HashMap<>();
        map.put(TYPE_REGISTER_RESULT, "注册失败");
        MobclickAgent.onEvent(this, REGISTER, map);
        com.dralatro.login.tools.Utils.dismissDialog(registerLPD);
        showToast(this, error);
    }

    /**
     * The isShowing check keeps a second submit from showing the dialog twice.
     */
    protected void showRegisterProgress() {
        if (registerLPD == null) {
            registerLPD = LoadingProgressDialog.createLPD(this);
            registerLPD.setMessage(getResources().getString(com.dralatro.login.R.string.registering));
        }
        if (!registerLPD.isShowing()) {
            registerLPD.show();
        }
    }

    /**
     * 注册成功，显示注册成功界面
     */
    protected void showRegisterView() {
        // Put in top_container with the phone as user_name. Its more listener opens AboutActivity
        // with state 5.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        RegisterSuccessFragment fragment = new RegisterSuccessFragment();
        fragment.setMoreListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCoinUseRule();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("user_name", mRegisterPhone.getText().toString());
        fragment.setArguments(bundle);
        ft.replace(com.dralatro.login.R.id.top_container, fragment);
        ft.commit();
    }

    private void startCoinUseRule() {
        Intent intent = new Intent();
        intent.putExtra("aboutActivityState", 5);
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps pending ticks from updating the button after the activity is
        // gone.
        timer.cancel();
        com.dralatro.login.tools.Utils.dismissDialog(registerLPD);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Refreshes registerPhone on every edit, but warns only when the text is exactly 11
        // characters and fails validation. For example, 10 digits stay quiet, and 11 digits that
        // fail the check show the toast.
        registerPhone = mRegisterPhone.getText().toString();
        if (!ApiHelper.isPhoneValid(registerPhone)
                && registerPhone.length() == 11) {
            if (!ApiHelper.isPhoneValid(registerPhone)) {
                showToast(this, getString(R.string.error_invalid_phone));
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Done on the code or invitation field hides the keyboard. If the protocol is agreed and
        // no submit is running, it then calls performClick, so the normal onClick path runs.
        // Returning false lets default handling continue.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (mCommit.isEnabled() && mCommit.isClickable()) {
                mCommit.performClick();
            }
        }
        return false;
    }

    private void hideInput() {
        // Returns early if any input is not yet bound.
        if (mRegisterPhone == null
                || mRegisterSms == null
                || mRegisterPwd == null
                || mRegisterInvitation == null) {
            return;
        }
        // The window token of whichever field has focus is used; if none has focus, the keyboard
        // is left as it is.
        EditText ed = null;
        if (mRegisterPhone.isFocused()) {
            ed = mRegisterPhone;
        }
        if (mRegisterSms.isFocused()) {
            ed = mRegisterSms;
        }
        if (mRegisterPwd.isFocused()) {
            ed = mRegisterPwd;
        }
        if (mRegisterInvitation.isFocused()) {
            ed = mRegisterInvitation;
        }

        if (ed != null) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startUserLogin() {
        // The phone and the SHA-1 of the password (of an empty string if the password is null) are
        // stored first, because the login fragment is built from what the helper returns.
        PersonalCenterHelper.setUsername(registerPhone);//set account
        PersonalCenterHelper.setPass(Util.sha1(registerPwd != null ? registerPwd : ""));//set password (sha1)

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        InvokeLoginFragment fragment = InvokeLoginFragment.newInstance(PersonalCenterHelper.getUserName(), PersonalCenterHelper.getPass());
        fragment.setOnLoginStateChangeListener(new InvokeLoginFragment.OnLoginStateChangeListener() {
            @Override
            public void startLogin() {
                // Clears the stored coin value and sets the text MainActivity shows while login
                // runs.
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
        // Added with no container, so it runs without a view. commitAllowingStateLoss lets the
        // commit proceed even after the activity state is saved, where commit would throw.
        ft.add(fragment, TAG);
        ft.commitAllowingStateLoss();

        // The phone is saved as the last login name as soon as login starts, whatever its outcome.
        CacheUtils.saveLastLoginUserName(this, PersonalCenterHelper.getUserName());
    }

    private void loginEndSuccessDeal(LoginInfoBean logInfo) {
        // Returns the LoginInfoBean to the caller under resultDate with RESULT_OK, then shows the
        // success fragment; the activity stays open.
        com.dralatro.login.tools.Utils.dismissDialog(registerLPD);

        Bundle bundle = new Bundle();
        bundle.putParcelable("resultDate", logInfo);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);

        showRegisterView();
    }

    private void requestLoginError(Object object) {
        // Registration already succeeded here, so the stored password is cleared and the screen
        // closes with a toast asking the user to log in again from the login screen.
        PersonalCenterHelper.setPass("");
        showToast(this, "注册成功，登录失败了，请在登录界面重新登录");
        finish();
    }

    @Override
    public void onClick() {
        finish();
    }

    @Override
    public String getActionTitle() {
        return getString(com.dralatro.login.R.string.user_register);
    }
}
