/*
 * Lets a user whose account name arrives in the arguments enter a password and log in. login()
 * stores the name and a SHA-1 digest of the password in the static PersonalCenterHelper. It then
 * adds a view-less InvokeLoginFragment whose listener drives the rest. On start it shows a
 * progress dialog; on success it returns the LoginInfoBean to the host activity as an OK result
 * and finishes it. On failure it clears the stored password and shows a toast.
 */
package com.dralatro.oneononetutor.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.login.R;
import com.dralatro.login.activity.BaseActivity;
import com.dralatro.login.activity.ForgetPasswordActivity;
import com.dralatro.login.dialog.LoadingProgressDialog;
import com.dralatro.login.tools.Utils;
import com.dralatro.login.view.TopTipView;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.bean.BaseBean;
import com.dralatro.oneononetutor.bean.LoginInfoBean;
import com.dralatro.oneononetutor.fragment.noview.InvokeLoginFragment;
import com.dralatro.oneononetutor.util.CacheUtils;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.util.UserInfoCacheUtils;
import com.umeng.analytics.MobclickAgent;

import net.sourceforge.simcpux.Util;

public class UserHadRegisteredFragment extends Fragment {
    private static final String TAG = "UserHadRegistered";
    /**
     * Progress dialog, created on the first showLoginProgress and reused after that. It stays null
     * until a login starts.
     */
    private LoadingProgressDialog loginLPD;

    @InjectView(R.id.register_password)
    EditText mPass;

    @InjectView(com.dralatro.justalkstudent.R.id.top_tip)
    TopTipView  topTipView;

    /**
     * Argument key read by processArguments; whoever creates this fragment must put the account
     * name under it.
     */
    private static final String USER_NAME_KEY = "user_name";
    private String userName;
    String          pass;

    /**
     * Called on login success. The result extra key is "resultDate", so the activity that receives
     * this result must read that exact key.
     */
    private void loginEndSuccessDeal(LoginInfoBean logInfo) {

        hideLoginProgress();
        Bundle data = new Bundle();
        data.putParcelable("resultDate", logInfo);
        Intent intent = new Intent();
        intent.putExtras(data);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.dralatro.justalkstudent.R.layout.fragment_user_had_register, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Injection must run first, because topTipView below and mPass in login() stay null until
        // it does.
        ButterKnife.inject(this, view);

        processArguments();

        if (!TextUtils.isEmpty(userName)) {
            topTipView.setTopTip(userName + getString(R.string.tip_user_had_register));
        }
    }

    @Override
    public void onDestroy() {
        if (loginLPD != null) {
            hideLoginProgress();
        }
        super.onDestroy();

    }

    @OnClick(com.dralatro.justalkstudent.R.id.login)
    void login() {

        pass = mPass.getText().toString();

        if (TextUtils.isEmpty(pass)) {

            BaseActivity.showToast(getActivity(), getString(com.dralatro.justalkstudent.R.string.input_pwd));

        } else {

            // Clears earlier helper state so values from a previous account don't carry over. The
            // name and hashed password are then set before startUserLogin reads them back.
            PersonalCenterHelper.clear();
            PersonalCenterHelper.setUsername(userName);
            PersonalCenterHelper.setPass(Util.sha1(pass));

            UserInfoCacheUtils.saveUserName(getActivity(), PersonalCenterHelper.getUserName());

            startUserLogin();
        }
    }

    @OnClick(com.dralatro.justalkstudent.R.id.forget_pass)
    void forgetPass() {
        startForgetPassActivity();
    }

    public void processArguments() {

        // With no arguments, or none under the key, userName stays null. The tip is then left as
        // it is and the forget-password extra carries no name.
        if (getArguments() != null) {

            Bundle args = getArguments();

            if (args.containsKey(USER_NAME_KEY)) {
                userName = args.getString(USER_NAME_KEY);
            }
        }
    }

    private void startUserLogin() {

        // The login itself runs in a fragment with no view, added by tag; its listener calls back
        // into this fragment.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        InvokeLoginFragment fragment = InvokeLoginFragment.newInstance(
                PersonalCenterHelper.getUserName(),
                PersonalCenterHelper.getPass()
        );

        fragment.setOnLoginStateChangeListener(new InvokeLoginFragment.OnLoginStateChangeListener() {

            @Override
            public void startLogin() {

                showLoginProgress();

                PersonalCenterHelper.setCoin("");

                MainActivity.tipInfo =  getString(com.dralatro.justalkstudent.R.string.student_logining);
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
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, but the transaction may be lost if that state is restored.
        ft.commitAllowingStateLoss();

        // Runs right after the commit, before any result arrives, so the name is saved as the last
        // login even if this attempt fails.
        CacheUtils.saveLastLoginUserName(getActivity(), PersonalCenterHelper.getUserName());
    }

    /**
     * A BaseBean message takes precedence: msg "x" gives "x, " plus the fail string. With an empty
     * msg, response numbers -4, -9 and -5 each get a fixed prefix. Any other number, or a
     * non-BaseBean object, gives the fail string alone.
     */
    private void requestLoginError(Object object) {

        PersonalCenterHelper.setPass("");

        Utils.dismissDialog(loginLPD);

        MainActivity.tipInfo =  getString(com.dralatro.justalkstudent.R.string.student_login_fail);

        String errorTip = getString(com.dralatro.justalkstudent.R.string.student_login_fail);

        if (object instanceof BaseBean) {

            BaseBean baseBean = (BaseBean)object;

            if (!TextUtils.isEmpty(baseBean.getMsg())) {
                errorTip = baseBean.getMsg() + ", " + getString(com.dralatro.justalkstudent.R.string.student_login_fail);

            } else if("-4".equals(baseBean.getResponseNo())){
                errorTip =  "没有注册" + ", " + getString(com.dralatro.justalkstudent.R.string.student_login_fail);

            } else if("-9".equals(baseBean.getResponseNo())){
                errorTip =  "密码错误" + ", " + getString(com.dralatro.justalkstudent.R.string.student_login_fail);

            } else if("-5".equals(baseBean.getResponseNo())) {
                errorTip =  "用户名或密码错误" + ", " + getString(com.dralatro.justalkstudent.R.string.student_login_fail);

            }

        }
        loginError(errorTip);
    }

    protected void loginError(String error) {
        Utils.dismissDialog(loginLPD);
        ToastUtils.showLong(error);
    }

    protected void showLoginProgress() {

        if (loginLPD == null) {
            loginLPD = LoadingProgressDialog.createLPD(getActivity());
            loginLPD.setMessage(getResources().getString(R.string.signing));
        }

        // The isShowing check stops a second startLogin from calling show on a dialog that is
        // already open.
        if (!loginLPD.isShowing()) {
            loginLPD.show();
        }
    }

    protected void hideLoginProgress() {
        Utils.dismissDialog(loginLPD);
    }

    private void startForgetPassActivity() {

        Intent intent = new Intent();

        intent.setClass(getActivity(), ForgetPasswordActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("miss", userName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are tracked by both analytics services under the same TAG, and must
        // stay paired with onPause.
        StatService.onPageStart(getActivity(), TAG);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), TAG);
        MobclickAgent.onPageEnd(TAG);
    }
}
