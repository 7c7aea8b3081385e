/*
 * Runs a phone-number registration screen. The user asks for an SMS code, fills in phone, password
 * and code, and submits. Submitting validates the fields locally, asks the server to verify the
 * code, and only after that succeeds sends the registration request. Server replies arrive through
 * IRequestCallBack callbacks. They either swap the top container's fragment for a success or
 * already-registered view, or report an error through a toast plus an analytics event. A top tip
 * banner slides the main container down and back under the isTopTipShowing flag, and the commit
 * button's clickable state serves as a lock while requests are in flight.
 */
package com.dralatro.login.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.VolleyError;
import com.dream.common.request.IRequestCallBack;
import com.dralatro.common.Utils;
import com.dralatro.login.R;
import com.dralatro.login.bean.response.BaseResponseBean;
import com.dralatro.login.dialog.LoadingProgressDialog;
import com.dralatro.login.fragment.RegisterSuccessFragment;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.dralatro.login.helper.ApiHelper;
import com.dralatro.login.helper.VolleyErrorHelper;
import com.dralatro.login.tools.ToastUtils;
import com.dralatro.login.view.EditTextWithDelete;
import com.dralatro.login.view.TopTipView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Implements view clicks, phone-field text changes, keyboard Done actions and the action bar's
 * back and title callbacks itself, which is why two onClick methods exist: one takes a View, the
 * other takes none.
 */
public class RegisterActivity extends BaseActivity implements OnClickListener, TextWatcher, OnEditorActionListener
        ,SimpleActionBarFragment.onBackButtonClickListenerAndGetTitle{
    /**
     * REGISTER is the analytics event id, and TYPE_REGISTER_RESULT is the attribute key for the
     * outcome; both registerError and the registration success path log with them.
     */
    public static final String REGISTER = "register";
    public static final String TYPE_REGISTER_RESULT = "registerResult";
    private EditTextWithDelete mRegisterPhone;
    private EditTextWithDelete mRegisterSms;
    private EditTextWithDelete mRegisterPwd;
    private EditTextWithDelete mRegisterInvitation;
    private Button mCommit;
    private Button mGetSms;
    private TextView mRegisterPhoneIsExist;
    private TextView mJumpToProtocol;
    private CheckBox agreeProtocol;

    View mainContainer;
    TopTipView topTipView;
    ObjectAnimator mainContainerAnimator;
    /**
     * Holds numbers the server has reported as already registered, joined with "|". getSms checks
     * a new number against it with a substring contains test.
     */
    private String hadRegisterPhoneNums;
    /**
     * Lets cancelTopTip run its slide-back only after showTopTip has moved the container down, and
     * tells a tap on the tip whether to open the login view.
     */
    boolean isTopTipShowing = false;

    /*
    提交注册时数据的保存
     */
    private String registerPhone;
    private String registerPwd;
    private String smsCode;
    /**
     * Copied from smsCode only after the server accepts it, and register sends this copy rather
     * than the live field text.
     */
    private String smsCodeVerified;
    /**
     * Set before an SMS request and cleared in both callbacks, so repeated taps while a request is
     * in flight send nothing.
     */
    private boolean isGettingSms = false;

    /**
     * Created lazily by showRegisterProgress and reused; error paths, the registration result
     * handler and onDestroy dismiss it.
     */
    private LoadingProgressDialog registerLPD;

    /*
     * 获取验证码的倒数计时最大数
     */
    protected CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mGetSms.setText(Long.toString(millisUntilFinished / 1000) + getString(R.string.reget_sms_1));
        }

        @Override
        public void onFinish() {
            // Undoes the lock that getSms places on the button when a code is sent.
            mGetSms.setClickable(true);
            mGetSms.setText(R.string.get_sms);
            mGetSms.setBackgroundResource(R.drawable.get_sms_bg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initSystemBar(this);

        initView();
    }

    /**
     * Only the phone field gets the text watcher, and only the SMS and invitation fields get the
     * Done-action handler.
     */
    protected void initView() {
        mainContainer = findViewById(R.id.main_container);
        topTipView = (TopTipView)findViewById(R.id.top_tip);
        topTipView.setOnClickListener(this);
        mRegisterPhone = (EditTextWithDelete) findViewById(R.id.register_phone);
        mRegisterPhone.addTextChangedListener(this);
        mRegisterSms = (EditTextWithDelete) findViewById(R.id.register_sms);
        mRegisterSms.setOnEditorActionListener(this);
        mRegisterPwd = (EditTextWithDelete) findViewById(R.id.register_password);
        mRegisterInvitation = (EditTextWithDelete) findViewById(R.id.register_invitation_code);
        mRegisterInvitation.setOnEditorActionListener(this);
        mCommit = (Button) findViewById(R.id.register_btn_commit);
        mCommit.setOnClickListener(this);
        mGetSms = (Button) findViewById(R.id.register_get_sms);
        mGetSms.setOnClickListener(this);
        mJumpToProtocol = (TextView)findViewById(R.id.register_jump_protocol);
        mJumpToProtocol.setOnClickListener(this);
        mRegisterPhoneIsExist = (TextView) findViewById(R.id.register_phone_isexist);

        agreeProtocol = (CheckBox)findViewById(R.id.agree_protocol);
        agreeProtocol.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabled state follows the agreement checkbox and is separate from the clickable
                // lock used during requests; onEditorAction requires both.
                mCommit.setEnabled(isChecked);
            }
        });

        // Commit starts disabled until the user ticks the agreement box.
        mCommit.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_btn_commit) {
            // Commit and get-SMS both slide any open tip away before acting.
            cancelTopTip();
            tryRegister();
        } else if (id == R.id.register_get_sms) {
            cancelTopTip();
            tryGetSms();
        } else if (id == R.id.register_jump_protocol) {
            startRegisterProtocol();
        } else if (id == R.id.top_tip) {
            // Tapping the tip while it is shown opens the already-registered view for the typed
            // number, then slides the tip away.
            if(isTopTipShowing){
                showLoginView();
            }
            cancelTopTip();
        }
    }

    private void startRegisterProtocol(){
        Intent intent = new Intent();
        intent.putExtra("aboutActivityState", 4);
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);

    }
    private void showLoginView(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment class is loaded from its name string, so a renamed or missing class fails
        // only at runtime, when this instantiate call throws.
        Fragment fragment = Fragment.instantiate(this, "com.dralatro.oneononetutor.login.fragment.UserHadRegisteredFragment");
        Bundle bundle = new Bundle();
        // Passes the current phone field text under the "user_name" key.
        bundle.putString("user_name", mRegisterPhone.getText().toString());
        fragment.setArguments(bundle);
        ft.replace(R.id.top_container,fragment);
        ft.commit();
    }


    /**
     * Slides the main container down from y 0 by the tip height, plus the status bar height on API
     * 19+ phones.
     */
    private void showTopTip(String tip){
        // Set before the animation starts so a tap that lands during the slide still triggers
        // cancelTopTip's return.
        isTopTipShowing = true;
        topTipView.setTopTip(tip);
        float yOff = getResources().getDimension(R.dimen.top_tip_height);
        if(Build.VERSION.SDK_INT >= 19 && !Utils.isTablet(this)) {
            yOff += getStatusBarHeight(this);
        }
        mainContainerAnimator = ObjectAnimator.ofFloat(mainContainer,"y",0f,yOff).setDuration(600);
        mainContainerAnimator.start();
    }

    private void cancelTopTip(){
        if(isTopTipShowing){
            // The slide back starts from tip height, plus status bar height on API 19+ phones. It
            // ends at the status bar height on API 19+ phones, otherwise at 0. With 40 and 24 px
            // that is 64 to 24.
            float yOff= getResources().getDimension(R.dimen.top_tip_height);
            float yEnd = 0;
            if(!Utils.isTablet(this) && Build.VERSION.SDK_INT >= 19){
                yEnd = getStatusBarHeight(this);
            }
            mainContainerAnimator = ObjectAnimator.ofFloat(mainContainer,"y",yOff + yEnd, yEnd).setDuration(600);
            mainContainerAnimator.start();
            isTopTipShowing = false;
        }
    }

    /**
     * Locks commit and shows the progress dialog before validating, so each validation failure
     * relies on registerError to dismiss the dialog.
     */
    protected void tryRegister() {
        mCommit.setClickable(false);

        showRegisterProgress();

        registerPhone = mRegisterPhone.getText().toString();
        registerPwd = mRegisterPwd.getText().toString();
        smsCode = mRegisterSms.getText().toString();
        // Checks run in a fixed order (phone, then password, then SMS code) and the first failing
        // rule picks the message. For example, a valid phone with an empty password reaches the
        // input_pwd branch.
        if (!ApiHelper.isPhoneValid(registerPhone) || !ApiHelper.isPasswordValid(registerPwd)
                || smsCode.length() <= 0) {
            if (!TextUtils.isEmpty(registerPhone) && !ApiHelper.isPhoneValid(registerPhone)) {
                registerError(getString(R.string.register_phone_error));
                mCommit.setClickable(true);
            } else if (TextUtils.isEmpty(registerPhone)) {
                registerError(getString(R.string.input_phone));
                mCommit.setClickable(true);
            } else if (!TextUtils.isEmpty(registerPwd) && !ApiHelper.isPasswordValid(registerPwd)) {
                registerError(getString(R.string.register_pwd_error));
                mCommit.setClickable(true);
            } else if (TextUtils.isEmpty(registerPwd)) {
                registerError(getString(R.string.input_pwd));
                mCommit.setClickable(true);
            } else if (smsCode == null || smsCode.length() <= 0) {
                registerError(getString(R.string.register_sms_null));
                mCommit.setClickable(true);
            }
            return;
        }
        // Hides the keyboard only once the fields pass and the network step begins.
        hideInput();
        verifySms();
    }


    /**
     * Three server outcomes are handled. Success stores the verified code and chains straight into
     * register, with the progress dialog still up. isFailed means a wrong code. Anything else
     * shows get_sms_fail, with the server message appended after a comma when one is present.
     */
    protected void verifySms() {
        ApiHelper.verifySmsRequest(this, registerPhone, smsCode, new IRequestCallBack() {
            @Override
            public void onSuccess(Object callBack) {
                if (null != callBack) {
                    if (((BaseResponseBean) callBack).isSuccess()) {
                        smsCodeVerified =smsCode;
                        register();
                    } else if (((BaseResponseBean) callBack).isFailed()) {
                        registerError(getString(R.string.wrong_sms));
                        mCommit.setClickable(true);
                    }else{
                        if (!TextUtils.isEmpty(((BaseResponseBean) callBack).getResponseMsg())) {
                            registerError(getString(R.string.get_sms_fail) + "," + ((BaseResponseBean) callBack).getResponseMsg());
                        } else {
                            registerError(getString(R.string.get_sms_fail));
                        }
                        mCommit.setClickable(true);
                    }
                } else {
                    // A null reply counts as an empty server response and reopens commit.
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
     * Sends the phone, password, verified code and invitation field text. The invitation text is
     * sent even when it is an empty string.
     */
    protected void register() {
        String invitationCode = mRegisterInvitation.getText().toString();
        ApiHelper.registerRequest(this, registerPhone, registerPwd, smsCodeVerified, invitationCode, new IRequestCallBack() {

            @Override
            public void onSuccess(final Object callBack) {
                if (null != callBack) {
                    // A Handler built with no arguments uses the current thread's Looper, and a 0
                    // ms delay defers the result handling to a later pass of that message loop.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            com.dralatro.login.tools.Utils.dismissDialog(registerLPD);
                            // Branches run in this order: success, then isFailed, then already
                            // registered, then any server message, then a generic failure. Only
                            // the success branch leaves commit locked.
                            if (((BaseResponseBean) callBack).isSuccess()) {
                                HashMap<String, String> mapType = new HashMap<String, String>();
                                mapType.put(TYPE_REGISTER_RESULT,"\u6ce8\u518c\u6210\u529f");
                                MobclickAgent.onEvent(RegisterActivity.this, REGISTER,mapType);

                                // On success the success fragment replaces the top container and
                                // commit stays unclickable.
                                showRegisterView();
                            } else if (((BaseResponseBean) callBack).isFailed()) {
                                registerError( getString(R.string.fail));
                                mCommit.setClickable(true);
                            } else if (((BaseResponseBean) callBack).alreadyRegistered()) {
                                // An already-registered number opens the login view and reopens
                                // commit.
                                showLoginView();
                                mCommit.setClickable(true);
                            } else if (((BaseResponseBean) callBack).getResponseMsg().length() > 0) {
                                registerError(((BaseResponseBean) callBack).getResponseMsg());
                                mCommit.setClickable(true);
                            } else {
                                registerError( getString(R.string.fail));
                                mCommit.setClickable(true);
                            }
                        }
                    }, 0);
                } else {
                    registerError( getString(R.string.null_server_response));
                    mCommit.setClickable(true);
                }
            }

            @Override
            public void onFailed(VolleyError volley) {
                registerError( VolleyErrorHelper.getMessage(volley, RegisterActivity.this));
                mCommit.setClickable(true);
            }
        });
    }

    /**
     * Stores the phone in registerPhone for getSms to read. A non-empty invalid number gets
     * error_invalid_phone, and an empty one gets input_phone.
     */
    protected void tryGetSms() {
        registerPhone = mRegisterPhone.getText().toString();
        if (ApiHelper.isPhoneValid(registerPhone)) {
            getSms();
        } else if (!ApiHelper.isPhoneValid(registerPhone) && !TextUtils.isEmpty(registerPhone)) {
            registerError( getString(R.string.error_invalid_phone));
        } else if (TextUtils.isEmpty(registerPhone)) {
            registerError( getString(R.string.input_phone));
        }
    }

    /**
     * Numbers already known to be registered show the login tip without any network call. The
     * "being get sms" toast appears before the in-flight check, so repeat taps still toast but
     * send nothing. The method synchronizes on the activity instance.
     */
    protected synchronized void getSms() {
        //过滤已知已注册的手机号登录注册
        if(!TextUtils.isEmpty(hadRegisterPhoneNums) && hadRegisterPhoneNums.contains(registerPhone)){
            showTopTip(getString(R.string.click_me_login));
            return;
        }
        ToastUtils.showShort(this, getString(R.string.being_get_sms));
        if(isGettingSms)
            return;
        isGettingSms = true;
        // The phone is captured so that the callback records the number actually requested, even
        // if registerPhone changes meanwhile.
        final String phone = registerPhone;
        ApiHelper.getSmsRequest(this, phone, R.id.REGISTER_SMS, new IRequestCallBack() {
            @Override
            public void onSuccess(Object callBack) {
                isGettingSms = false;
                if (null != callBack) {
                    BaseResponseBean bean = (BaseResponseBean) callBack;
                    if (bean.isSuccess()) {
                        // Starts the countdown and greys out and locks the button until the
                        // timer's onFinish restores it.
                        timer.start();
                        mGetSms.setClickable(false);
                        mGetSms.setBackgroundColor(getResources().getColor(R.color.grey));
                    } else if(bean.isFailed2()) {
                        if(bean.alreadyRegistered()){
                            hadRegisterPhoneNums = hadRegisterPhoneNums + "|" + phone;
                            ToastUtils.cancel();
                            showTopTip(getString(R.string.click_me_login));
                        }else {
                            showTopTip(bean.getResponseMsg());
                        }
                    }
                }else {
                    registerError(getString(R.string.null_server_response));
                }
            }

            @Override
            public void onFailed(VolleyError volley) {
                isGettingSms = false;
                registerError(VolleyErrorHelper.getMessage(volley,RegisterActivity.this));
            }
        });
    }

    /**
     * CountDownTimer.cancel does not call onFinish, so calling onFinish directly restores the
     * get-SMS button at once.
     */
    private void cancelTimer() {
        timer.cancel();
        timer.onFinish();
    }

    /**
     * Shows the error as a top tip instead of a toast and logs no analytics event.
     */
    protected void registerErrorByTopTip(String error) {
        com.dralatro.login.tools.Utils.dismissDialog(registerLPD);
        showTopTip(error);
    }

    /**
     * Logs a failure event under REGISTER, dismisses the dialog and toasts the message. It leaves
     * commit locked, so callers re-enable it themselves.
     */
    protected void registerError(String error) {
        HashMap<String, String> mapType = new HashMap<String, String>();
        mapType.put(TYPE_REGISTER_RESULT,"\u6ce8\u518c\u5931\u8d25");
        MobclickAgent.onEvent(this, REGISTER,mapType);

        com.dralatro.login.tools.Utils.dismissDialog(registerLPD);
        showToast(this, error);
    }

    /**
     * The isShowing check keeps a second tryRegister from calling show on a dialog already
     * visible.
     */
    protected void showRegisterProgress() {
        if (registerLPD == null) {
            registerLPD = LoadingProgressDialog.createLPD(this);
            registerLPD.setMessage(getResources().getString(R.string.registering));
        }
        if (!registerLPD.isShowing()) {
            registerLPD.show();
        }
    }

    protected void showRegisterView() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        RegisterSuccessFragment fragment = new RegisterSuccessFragment();
        // The success fragment's extra link opens AboutActivity through startCoinUseRule.
        fragment.setMoreListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCoinUseRule();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("user_name", mRegisterPhone.getText().toString());
        fragment.setArguments(bundle);

        ft.replace(R.id.top_container,fragment);
        ft.commit();
    }

    private void startCoinUseRule(){
        Intent intent = new Intent();
        intent.putExtra("aboutActivityState", 5);
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from writing to mGetSms after the activity is gone.
        timer.cancel();
        com.dralatro.login.tools.Utils.dismissDialog(registerLPD);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit to the phone field hides the "phone exists" label.
        mRegisterPhoneIsExist.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        registerPhone = mRegisterPhone.getText().toString();
        // Warns only when the text reaches exactly 11 characters and fails validation. A 10-digit
        // partial entry stays silent while typing.
        if (!ApiHelper.isPhoneValid(registerPhone) && registerPhone.length() == 11) {
            if (!ApiHelper.isPhoneValid(registerPhone)) {
                showToast(this, getString(R.string.error_invalid_phone));
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's Done action on the SMS or invitation field hides the keyboard and
        // submits, but only if commit is enabled and clickable.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (null != getCurrentFocus()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Requiring both flags keeps Done from submitting while the agreement box is unticked
            // or a request is still running.
            if (mCommit.isEnabled() && mCommit.isClickable()) {
                mCommit.performClick();
            }
        }
        // Returning false lets the default editor handling run as well.
        return false;
    }

    /**
     * Finds the focused field among the four and hides the keyboard through its window token. If
     * more than one field reported focus, the last one checked would win. Exceptions from the
     * input manager are caught and printed.
     */
    private void hideInput() {
        if (null == mRegisterPhone
                || null == mRegisterSms
                || null == mRegisterPwd
                || null == mRegisterInvitation) {
            return;
        }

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
        if (null != ed) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick() {
        finish();
    }

    @Override
    public String getActionTitle() {
        return getString(R.string.user_register);
    }
}
