/*
 * Runs a two-step password recovery screen: the user enters a phone number, requests an SMS code
 * and submits it for server verification; on success the phone and SMS forms are hidden and the
 * new-password form is shown. Button clicks go through onClick(View) to tryGetSms, tryVerifySms or
 * tryResetPwd. Each checks its inputs with ApiHelper before sending an asynchronous request, and
 * the callback either moves the flow forward or reports through forgetPwdError. The reset request
 * reuses registerPhone and smsCodeVerified, which only the verification step fills in, so reset
 * depends on verification having succeeded first.
 */
package com.dralatro.login.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.dream.common.request.IRequestCallBack;
import com.dralatro.login.R;
import com.dralatro.login.bean.response.BaseResponseBean;
import com.dralatro.login.dialog.LoadingProgressDialog;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.dralatro.login.helper.ApiHelper;
import com.dralatro.login.helper.VolleyErrorHelper;
import com.dralatro.login.tools.Utils;
import com.dralatro.login.view.EditTextWithDelete;
import com.dralatro.login.view.TopTipView;

public class ForgetPasswordActivity extends BaseActivity implements SimpleActionBarFragment.onBackButtonClickListenerAndGetTitle, View.OnClickListener {

    protected EditTextWithDelete mForgetPwd_phone;
    protected EditTextWithDelete mForgetPwd_sms;
    protected Button mCommitSms;
    protected EditTextWithDelete mForgetPwd_password;
    protected EditTextWithDelete mForgetPwdAgain_password;
    protected Button mGetSms;
    private LoadingProgressDialog forgetPwdLPD;
    protected RelativeLayout mPhoneForm;
    protected LinearLayout mPwdForm;
    protected LinearLayout mPwdFormAgain;
    protected LinearLayout mSmsForm;
    protected Button mCommit4Reset;
    /**
     * Intent extra key; initView uses its string value, if present, to prefill the phone field.
     */
    final static public String KEY_PHONE2MISS = "miss";
    private String phoneGot;
    /**
     * Phone read when verification is attempted; resetPwd sends this same value later because the
     * phone field is hidden by then.
     */
    private String registerPhone;
    private String smsCode;
    /**
     * Phone read by tryGetSms and used only by the SMS request; it is kept separate from
     * registerPhone.
     */
    private String phone;
    private String resetPwd;
    /**
     * Set only after the server accepts the code, and sent with the reset request.
     */
    private String smsCodeVerified;
    View mainContainer;
    /**
     * Animator created by showTopTip for sliding the main container down.
     */
    ObjectAnimator y;

    TopTipView topTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before initListener and initView because both use the views found there.
        // The watcher is attached before initView sets the prefilled text, so a prefilled
        // 11-character number that fails validation produces a toast at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initSystemBar(this);
        init();
        initListener();
        initView();
    }

    protected void init() {
        mForgetPwd_phone = (EditTextWithDelete) findViewById(R.id.forget_pwd_phone);
        mForgetPwd_sms = (EditTextWithDelete) findViewById(R.id.forget_pwd_sms);
        mCommitSms = (Button) findViewById(R.id.forget_pwd_btn_commit);
        mForgetPwd_password = (EditTextWithDelete) findViewById(R.id.forget_pwd_password);
        mForgetPwdAgain_password = (EditTextWithDelete) findViewById(R.id.forget_pwd_password_again);
        mGetSms = (Button) findViewById(R.id.forget_pwd_get_sms);
        mPhoneForm = (RelativeLayout) findViewById(R.id.forget_phone_form);
        mPwdForm = (LinearLayout) findViewById(R.id.forget_pwd_form);
        mPwdFormAgain = (LinearLayout) findViewById(R.id.forget_pwd_form_again);
        mSmsForm = (LinearLayout) findViewById(R.id.forget_sms_form);
        mCommit4Reset = (Button) findViewById(R.id.forget_pwd_btn_commit_reset);
        mainContainer = findViewById(R.id.main_container);
        topTipView = (TopTipView) findViewById(R.id.top_tip);
    }

    protected void initListener() {
        mCommit4Reset.setOnClickListener(this);
        mGetSms.setOnClickListener(this);
        mCommitSms.setOnClickListener(this);

        mForgetPwd_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the after-change hook does anything; it revalidates the phone on every
                // edit.
                onPhoneTextChange();
            }
        });
    }

    protected void initView() {
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // Both the key check and the null check are needed, since Bundle.getString returns null
        // when the stored value is not a String.
        if (data != null && data.containsKey(KEY_PHONE2MISS)) {
            phoneGot = data.getString(KEY_PHONE2MISS);
            if (phoneGot != null) {
                mForgetPwd_phone.setText(phoneGot);
                // Moves the cursor to the end of the prefilled number.
                mForgetPwd_phone.setSelection(phoneGot.length());
            }
        }
    }

    protected void onPhoneTextChange() {
        registerPhone = mForgetPwd_phone.getText().toString();
        // A toast appears only at exactly 11 characters, so shorter input counts as still being
        // typed. For example, typing the 10th digit stays silent, while the 11th digit of a number
        // that isPhoneValid rejects shows the error. Every later edit that leaves 11 characters
        // shows it again.
        if (!ApiHelper.isPhoneValid(registerPhone) && registerPhone.length() == 11) {
            if (!ApiHelper.isPhoneValid(registerPhone)) {
                showToast(this, getString(R.string.error_invalid_phone));
            }
        }
    }

    protected void tryVerifySms() {
        registerPhone = mForgetPwd_phone.getText().toString();
        smsCode = mForgetPwd_sms.getText().toString();
        // The button is disabled first. Each rejection branch below re-enables it, while the
        // accepted branch leaves it disabled until the request callback runs.
        mCommitSms.setClickable(false);
        // The branches are checked in this order: valid phone with a code, then non-empty invalid
        // phone, then empty phone, then missing code. A valid phone with an empty code therefore
        // reaches the last branch.
        if (ApiHelper.isPhoneValid(registerPhone) && smsCode.length() > 0) {
            hideInput();
            verifySms();
        } else if (!TextUtils.isEmpty(registerPhone) && !ApiHelper.isPhoneValid(registerPhone)) {
            Utils.dismissDialog(forgetPwdLPD);
            forgetPwdError(getString(R.string.register_phone_error));
            mCommitSms.setClickable(true);
        } else if (TextUtils.isEmpty(registerPhone)) {
            Utils.dismissDialog(forgetPwdLPD);
            forgetPwdError(getString(R.string.input_phone));
            mCommitSms.setClickable(true);
        } else if (smsCode == null || smsCode.length() <= 0) {
            forgetPwdError(getString(R.string.register_sms_null));
            mCommitSms.setClickable(true);
        }
    }



    protected void tryResetPwd() {
        mCommit4Reset.setClickable(false);
        resetPwd = mForgetPwd_password.getText().toString();
        // The match check comes before the validity check, so two different entries report a
        // mismatch even if both would also be invalid. Two empty entries count as equal and fall
        // through to isPasswordValid.
        if (!resetPwd.equals(mForgetPwdAgain_password.getText().toString())) {
            forgetPwdError(getString(R.string.input_pwd_not_same));
            mCommit4Reset.setClickable(true);
        } else if (ApiHelper.isPasswordValid(resetPwd)) {
            showForgetPwdProgress();
            resetPwd();
        } else {
            // When isPasswordValid rejects the password, an empty entry gets the "input password"
            // prompt and anything else gets the invalid-password message.
            if (TextUtils.isEmpty(resetPwd)) {
                mCommit4Reset.setClickable(true);
                forgetPwdError(getString(R.string.input_pwd));
            } else {
                mCommit4Reset.setClickable(true);
                forgetPwdError(getString(R.string.error_invalid_password));
            }
        }
    }

    private void showTopTip(String tip, boolean isNeedAddStatusBarHeight) {
        topTipView.setTopTip(tip);
        // The slide distance is the tip height, plus the status bar height on KitKat and later
        // when requested, except on tablets. For example, a 40px tip and a 24px status bar give a
        // 64px slide over 600 ms.
        float yOff = getResources().getDimension(R.dimen.top_tip_height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && isNeedAddStatusBarHeight && !com.dralatro.libcommon.Utils.isTablet(this)) {
            yOff += getStatusBarHeight(this);
        }
        y = ObjectAnimator.ofFloat(mainContainer, "y", 0f, yOff)
                .setDuration(600);
        y.start();
    }

    private void verifySms() {
        // The result is cast to BaseResponseBean and checked in this order: success, failed, then
        // any server message. On success the verify button stays unclickable because toViewReset
        // hides it.
        ApiHelper.verifySmsRequest(this, registerPhone, smsCode, new IRequestCallBack() {
            @Override
            public void onSuccess(Object callBack) {
                if (callBack != null) {
                    if (((BaseResponseBean) callBack).isSuccess()) {
                        smsCodeVerified = smsCode;
                        toViewReset();
                        hideTopTip();
                    } else if (((BaseResponseBean) callBack).isFailed()) {
                        showTopTip(getString(R.string.wrong_sms), true);
                        mCommitSms.setClickable(true);
                    } else if (!TextUtils.isEmpty(((BaseResponseBean) callBack).getResponseMsg())) {
                        forgetPwdError(getString(R.string.get_sms_fail) + "," + ((BaseResponseBean) callBack).getResponseMsg());
                        mCommitSms.setClickable(true);
                    } else {
                        mCommitSms.setClickable(true);
                    }
                } else {
                    forgetPwdError(getString(R.string.null_server_response));
                    mCommitSms.setClickable(true);
                }

            }

            @Override
            public void onFailed(VolleyError volley) {
                forgetPwdError(VolleyErrorHelper.getMessage(volley, ForgetPasswordActivity.this));
                mCommitSms.setClickable(true);
            }
        });
    }

    private void resetPwd() {
        // Sends the password checked by tryResetPwd together with the phone and code saved during
        // verification.
        ApiHelper.resetPwdRequest(this, registerPhone, resetPwd, smsCodeVerified, new IRequestCallBack() {
            @Override
            public void onSuccess(Object callBack) {
                if (callBack != null) {
                        // postDelayed with a 0 ms delay still defers handling to a later message
                        // on the looper of the thread that created this Handler.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (((BaseResponseBean) callBack).isSuccess()) {
                                    // Only success finishes the screen. Every other outcome
                                    // re-enables the reset button so the user can retry, and the
                                    // dialog is closed by forgetPwdError or directly.
                                    Utils.dismissDialog(forgetPwdLPD);
                                    showToast(ForgetPasswordActivity.this, getString(R.string.reset_success));
                                    finish();
                                } else if (((BaseResponseBean) callBack).isFailed()) {
                                    forgetPwdError(getString(R.string.fail));
                                    mCommit4Reset.setClickable(true);
                                } else if (!TextUtils.isEmpty(((BaseResponseBean) callBack).getResponseMsg())) {
                                    forgetPwdError(getString(R.string.fail) + "," + ((BaseResponseBean) callBack).getResponseMsg());
                                    mCommit4Reset.setClickable(true);
                                } else {
                                    Utils.dismissDialog(forgetPwdLPD);
                                    mCommit4Reset.setClickable(true);
                                }
                            }
                        }, 0L);
                } else {
                    forgetPwdError(getString(R.string.null_server_response));
                    mCommit4Reset.setClickable(true);
                }
            }

            @Override
            public void onFailed(VolleyError volley) {
                forgetPwdError(VolleyErrorHelper.getMessage(volley, ForgetPasswordActivity.this));
                mCommit4Reset.setClickable(true);
            }
        });
    }

    protected void tryGetSms() {
        // The field is read here into phone, not registerPhone.
        phone = mForgetPwd_phone.getText().toString();

        if (ApiHelper.isPhoneValid(phone)) {
            getSms();
        } else {
            if (TextUtils.isEmpty(phone)) {
                forgetPwdError(getString(R.string.student_user_name_hint));
            } else {
                forgetPwdError(getString(R.string.wrong_phone));
            }
        }
    }

    private void getSms() {
        // The countdown starts and the button turns grey and unclickable before the request is
        // sent, so repeated taps cannot send duplicate requests. Any failure below calls
        // cancelTimer to restore the button, while a successful send leaves the countdown running.
        timer.start();
        mGetSms.setClickable(false);
        mGetSms.setBackgroundColor(getResources().getColor(R.color.grey));
        ApiHelper.getSmsRequest(this, phone, R.id.FIND_PASSWORD_SMS, new IRequestCallBack() {
            @Override
            public void onSuccess(Object callBack) {
                if (callBack != null) {
                    if (!((BaseResponseBean) callBack).isSuccess()) {
                        if (((BaseResponseBean) callBack).isFailed()) {
                            cancelTimer();
                            forgetPwdError(getString(R.string.get_sms_fail));
                        } else if (((BaseResponseBean) callBack).canRegister()) {
                            cancelTimer();
                            forgetPwdError(getString(R.string.phone_unregistered));
                        } else {
                            cancelTimer();
                            if (!TextUtils.isEmpty(((BaseResponseBean) callBack).getResponseMsg())) {
                                forgetPwdError(getString(R.string.get_sms_fail) + "," + ((BaseResponseBean) callBack).getResponseMsg());
                            }
                        }
                    }
                } else {
                    cancelTimer();
                    forgetPwdError(getString(R.string.null_server_response));
                }
            }

            @Override
            public void onFailed(VolleyError volley) {
                cancelTimer();
                forgetPwdError(VolleyErrorHelper.getMessage(volley, ForgetPasswordActivity.this));
            }
        });
    }

    /**
     * CountDownTimer.cancel does not call onFinish, so it is called here by hand to restore the
     * button's text, background and clickability.
     */
    private void cancelTimer() {
        timer.cancel();
        timer.onFinish();
    }

    private void forgetPwdError(String error) {
        // Every error report also closes the progress dialog, so callers do not need to dismiss it
        // themselves.
        Utils.dismissDialog(forgetPwdLPD);
        showToast(this, error);
    }

    private void showForgetPwdProgress() {
        // The dialog is created once and reused. The isShowing guard stops a second show call
        // while it is already visible.
        if (forgetPwdLPD == null) {
            forgetPwdLPD = LoadingProgressDialog.createLPD(ForgetPasswordActivity.this);
            forgetPwdLPD.setMessage(getResources().getString(R.string.reset_psw));
        }
        if (!forgetPwdLPD.isShowing()) {
            forgetPwdLPD.show();
        }
    }

    /**
     * Switches from the phone and SMS step to the new-password step. Focus moves to the password
     * form so the user can type straight away.
     */
    private void toViewReset() {
        mPhoneForm.setVisibility(View.GONE);
        mSmsForm.setVisibility(View.GONE);
        mCommitSms.setVisibility(View.GONE);
        mPwdForm.setVisibility(View.VISIBLE);
        mPwdFormAgain.setVisibility(View.VISIBLE);
        mPwdForm.requestFocus();
        mCommit4Reset.setVisibility(View.VISIBLE);
    }

    private void hideInput() {
        if (mForgetPwd_phone != null
                && mForgetPwd_sms != null
                && mForgetPwd_password != null) {
            // Whichever field has focus, checked in this order, supplies the window token. A later
            // match replaces an earlier one, and if none is focused the keyboard is left alone.
            EditText ed = null;
            if (mForgetPwd_phone.isFocused()) {
                ed = mForgetPwd_phone;
            }
            if (mForgetPwd_sms.isFocused()) {
                ed = mForgetPwd_sms;
            }
            if (mForgetPwd_password.isFocused()) {
                ed = mForgetPwd_password;
            }
            if (ed != null) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Exceptions from the input method service are printed and ignored, so hiding
                    // the keyboard never stops verification from continuing.
                    imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Resend countdown for the SMS button: 60 s, ticking every second
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time, so 59,500 ms left shows 59 followed
            // by the retry suffix.
            mGetSms.setText(Long.toString(millisUntilFinished / 1000) + getString(R.string.reget_sms_1));
        }

        @Override
        public void onFinish() {
            // Brings back the original label, background and clickability that getSms changed.
            mGetSms.setClickable(true);
            mGetSms.setText(R.string.get_sms);
            mGetSms.setBackgroundResource(R.drawable.get_sms_bg);

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and the timer cancelled after destruction, so no dialog window
        // stays attached and no tick updates a finished screen.
        Utils.dismissDialog(forgetPwdLPD);
        timer.cancel();
    }

    @Override
    public void onClick() {
        finish();
    }

    @Override
    public String getActionTitle() {
        return getString(R.string.forget_pwd);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three registered buttons by view id; any other id is ignored.
        int id = v.getId();
        if (id == R.id.forget_pwd_btn_commit_reset) {
            tryResetPwd();
        } else if (id == R.id.forget_pwd_get_sms) {
            tryGetSms();
        } else if (id == R.id.forget_pwd_btn_commit) {
            tryVerifySms();
        }
    }

    private void hideTopTip() {
        // A zero-duration animation jumps the container from the tip height back to its resting
        // offset. That offset is the status bar height on KitKat and later, or 0 on tablets and
        // older versions.
        float yOff = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 0 : getStatusBarHeight(this);
        float tipHeight = getResources().getDimension(R.dimen.top_tip_height);
        ObjectAnimator.ofFloat(mainContainer, "y", tipHeight, com.dralatro.libcommon.Utils.isTablet(this) ? 0 : yOff)
                .setDuration(0).start();
    }

}
