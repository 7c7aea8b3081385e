/*
 * Lets a signed-in user edit either the real name or the nickname, chosen by the "fragment_name"
 * intent extra stored in tag. refreshUI loads the stored value from PersonalCenterHelper into the
 * field and into nickName or realName. The text watcher and the clear button keep the save button
 * enabled only while saveAble passes. A save click runs modifyChangedInfo, which validates with
 * checkMatchesFormat and hands a one-entry map to upload. On a success code upload stores the new
 * name, returns it as the "name" result extra and closes the screen.
 */
package com.dralatro.oneononetutor.user.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.dream.common.request.IRequestCallBack;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.login.bean.SimpleResponseBean;
import com.dralatro.oneononetutor.activities.newui.BaseActivity;
import com.dralatro.oneononetutor.user.network.Network;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 个人名称设置界面
 */


public class PersonalNameActivity extends BaseActivity implements View.OnClickListener {


    ImageButton back;
    TextView title;
    EditText editText;
    ImageView imageView;
    Button save;
    String realName;
    String nickName;
    /**
     * Edit mode from the launching intent, "realName" or "nickName". refreshUI shows the nickname
     * title for any other non-empty value, while modifyChangedInfo and checkMatchesFormat act only
     * on the two exact strings.
     */
    private String tag;

    /**
     * Rebuilt on every save click, so it holds at most one entry, "nickname" or "realname", never
     * both.
     */
    private HashMap<String, String> param;

    // 只允许中英文及阿拉伯数字
    private final String INPUT_REGEX = "^[\u4e00-\u9fa5a-zA-Z0-9]*";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar(this);
        setContentView(R.layout.activity_personal_name);
        // The launching intent must carry extras. tag is read before initUI because refreshUI,
        // called inside it, picks the title and the stored value by tag.
        tag = getIntent().getExtras().getString("fragment_name");
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. A logged-out user is sent away; otherwise refreshUI
        // reloads the stored name, and because the watcher is attached by now, that setText
        // re-runs saveAble, which returns false while the field equals the stored name.
        requestInput();
        if (!PersonalCenterHelper.isLogin()) {
            finish();
        } else {
            refreshUI();
        }
        // Page tracking for the two analytics libraries; each start here is paired with the end in
        // onPause.
        StatService.onResume(this);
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

    private void initUI() {
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
        title = (TextView) findViewById(com.dralatro.libshare.R.id.title);
        editText = (EditText) findViewById(R.id.et_personal_name);
        editText.requestFocus();
        // Must stay above the watcher registration, because the watcher's callbacks use save,
        // which is only assigned below.
        refreshUI();

        save = (Button) findViewById(R.id.btn_personal_save);
        // Starts disabled because the field holds only the stored name, or nothing, at this point.
        save.setEnabled(false);
        save.setOnClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit enables the button at once; afterTextChanged, which fires next,
                // replaces this with the saveAble result.
                save.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                save.setEnabled(saveAble());
                // Fires only when the length is exactly 20, so typing up to that length shows the
                // hint once per change that lands on 20.
                if(s.length() == 20){
                    ToastUtils.showShort("最多只能输入20个字符");
                }
            }
        });

        imageView = (ImageView) findViewById(R.id.iv_personal_del);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing leaves saveAble false, since it rejects empty trimmed text.
                editText.setText("");
                save.setEnabled(saveAble());
            }
        });
    }

    private void refreshUI() {
        // With a null or empty tag the title and field stay untouched.
        if (!TextUtils.isEmpty(tag)) {

            if (tag.equals("realName")) {
                title.setText(getString(R.string.personal_change_real_name));
                realName = PersonalCenterHelper.getRealName();

                if (!TextUtils.isEmpty(realName)) {
                    editText.setText(realName);
                    // Puts the cursor after the loaded name so typing appends to it.
                    editText.setSelection(realName != null ? realName.length() : 0);
                }
            } else {
                title.setText(getString(R.string.personal_change_nick_name));
                nickName = PersonalCenterHelper.getNickname();

                if (!TextUtils.isEmpty(nickName)) {
                    editText.setText(nickName);
                    editText.setSelection(nickName != null ? nickName.length() : 0);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finishWithAnimation();
        } else if (v == save) {
            modifyChangedInfo();
        }
    }

    /**
     * Nothing is sent unless the trimmed text passes checkMatchesFormat and differs from the
     * stored value. For example, with stored nickname "Amy", the input " Amy " trims to "Amy", so
     * change stays false and upload is never called.
     */
    private void modifyChangedInfo() {
        param = new HashMap<>();
        boolean change = false;
        String editStr = editText.getText().toString().trim();
        if (checkMatchesFormat(editStr)) {
            if (this.tag.equals("nickName")) {
                if (!editStr.equals(nickName)) {
                    param.put("nickname", editStr);
                    change = true;
                }
            } else if (this.tag.equals("realName")) {
                if (!editStr.equals(realName)) {
                    param.put("realname", editStr);
                    change = true;
                }
            }
            if (change) {
                upload();
            }
        }
    }

    /**
     * 判断是否输入有效
     *
     * @return 输入非空且与原名称不同时返回true
     */
    private boolean saveAble() {
        // Checks against both stored names, but refreshUI loads only the one for the current mode,
        // so the other stays null and its clause passes. For example, in real-name mode with
        // realName "Li", the text "Li" gives false and "Lee" gives true.
        String text = editText.getText().toString().trim();
        return !TextUtils.isEmpty(text)
                && (TextUtils.isEmpty(nickName) || !nickName.equals(text))
                && (TextUtils.isEmpty(realName) || !realName.equals(text));
    }

    /**
     * 获取焦点并显示软键盘
     */

    public void requestInput() {
        // Called from onResume so the keyboard opens each time the screen returns; flag 0 asks for
        // it without forcing it.
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

    /**
     * 验证是否是中文、英文字符或阿拉伯数字
     *
     * @param editStr editText输入的字符串
     * @return 格式正确时返回true
     */
    private boolean checkMatchesFormat(String editStr) {
        // String.matches needs the whole string to match, so the pattern accepts only CJK
        // ideographs in U+4E00–U+9FA5, ASCII letters and digits, and an empty string also passes.
        // For example, "Tom_1" fails on the underscore: the field is reset to the stored name and
        // a hint is shown.
        if (!editStr.matches(INPUT_REGEX)) {
            if (tag.equals("nickName")) {
                editText.setText(nickName);
                editText.setSelection(nickName == null ? 0 : nickName.length());
            } else if (tag.equals("realName")) {
                editText.setText(realName);
                editText.setSelection(realName == null ? 0 : realName.length());
            }
            ToastUtils.showShort(getResources().getString(R.string.wrong_hint));
            return false;
        } else {
            return true;
        }
    }

    private void upload() {
        if (param != null && !param.isEmpty() && param.size() != 0) {
            // Read before the request starts, so the callback stores exactly the value that went
            // to the server even if the field changes meanwhile.
            final String sentName = param.get(tag.equals("nickName") ? "nickname" : "realname");
            Network.modifyUserInfo(this, param, new IRequestCallBack<SimpleResponseBean>() {
                @Override
                public void onSuccess(SimpleResponseBean callBack) {
                    // A null bean or any code other than CODE_SUCCESS falls to the toasts below;
                    // CODE_SIGNITURE_ERROR gets the expired-login message.
                    if (callBack != null && callBack.getResponseNo() == Network.CODE_SUCCESS) {
                        if (tag.equals("nickName")) {
                            // Stores the name that was sent with the request.
                            PersonalCenterHelper.setNickname(sentName);
                        } else {
                            PersonalCenterHelper.setRealname(sentName);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("name", sentName);
                        // The caller receives the new name in the "name" extra with RESULT_OK.
                        setResult(RESULT_OK, intent);
                        finishWithAnimation();
                    } else if (callBack != null && callBack.getResponseNo() == Network.CODE_SIGNITURE_ERROR) {
                        ToastUtils.showShort(getResources().getString(R.string.modify_unsuccessfully_login_already_or_expire));
                    } else {
                        ToastUtils.showShort(getResources().getString(R.string.modify_user_info_unsuccessfully));
                    }

                }

                @Override
                public void onFailed(VolleyError e) {
                    // Reached when Volley reports a transport or HTTP failure rather than a parsed
                    // reply.
                    ToastUtils.showShort(getResources().getString(R.string.modify_unsuccessfully));
                }

            });
        }

    }
}
