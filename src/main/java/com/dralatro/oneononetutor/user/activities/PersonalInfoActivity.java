/*
 * Shows and edits the signed-in user's profile. The account number is read-only, the real name and
 * nickname can be edited in place, and there is a gender selector and a logout button. Values come
 * from PersonalCenterHelper at creation. Tapping an item row toggles its editing, while taps
 * elsewhere, Enter, the back key and destruction end editing and check the input against
 * INPUT_REGEX. Leaving by the back button or back key runs ModifyChangedInfo, which collects the
 * fields that differ from PersonalCenterHelper, and upload, which sends them through
 * Network.modifyUserInfo. All toasts and field restorations are posted through InnerHandler, which
 * holds the activity only weakly.
 */
package com.dralatro.oneononetutor.user.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.dream.common.request.IRequestCallBack;
import com.github.gallerio.libDroid.util.MiscUtils;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.login.bean.SimpleResponseBean;
import com.dralatro.login.tools.ClickUtils;
import com.dralatro.oneononetutor.R;
import com.dralatro.oneononetutor.activities.newui.BaseActivity;
import com.dralatro.oneononetutor.user.network.Network;
import com.dralatro.oneononetutor.user.views.GenderSelectorView;
import com.dralatro.oneononetutor.user.views.UserInfoItemView;
import com.dralatro.oneononetutor.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Result contract: onCreate sets RESULT_OK, and the logout button replaces it with
 * LOGOUT_RESULT_CODE before finishing, so the caller can tell a logout from a normal exit.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "PersonalInfoActivity";

    /**
     * Passed to setResult when logout is tapped; 0x100 equals 256.
     */
    public static final int LOGOUT_RESULT_CODE = 0x100;
    private UserInfoItemView mAccountNumber;
    private CircleImageView mAvatarImageView;
    private UserInfoItemView mRealnameItem;
    private UserInfoItemView mNicknameItem;
    private GenderSelectorView mGenderSelector;
    private Button mLogoutBt;
    private Dialog mLogoutDialog;
    private LinearLayout mAvatarRootLinearLayout;
    private RelativeLayout mRoot;

    private FrameLayout actionBar;
    private final String INPUT_REGEX = "^[\u4e00-\u9fa5a-zA-Z0-9]*";
    private ImageButton backBtn;
    private TextView actionBarTitle;

    /**
     * Created in findViews, so it exists before any click, key or network callback reaches
     * checkMatchesFormat or upload.
     */
    private InnerHandler myHandler;
    private static final int MSG_START = 0x11111;

    /**
     * Message codes handled by InnerHandler: the four TOST codes show a toast, and the two SET
     * codes restore a field's text from msg.obj.
     */
    private static final int MSG_TOST_ILLEGAL_INPUT = 0x11112;
    private static final int MSG_TOST_FAIL_TO_MODIFY = 0x11113;
    private static final int MSG_TOST_UPLOAD_FAILED = 0x11114;
    private static final int MSG_TOST_OVER_TIME = 0x11115;
    private static final int MSG_SET_N_EDIT_CONTENT = 0x11116;
    private static final int MSG_SET_R_EDIT_CONTENT = 0x11117;
    /**
     * Rebuilt on each ModifyChangedInfo call with only the changed fields, then read by upload.
     */
    private HashMap<String, String> param;

    private void findViews() {
        // A Handler made with no arguments binds to the calling thread's looper, which here is the
        // main thread in onCreate. Messages posted from network callbacks therefore run on the UI
        // thread.
        myHandler = new InnerHandler(this);

        mRoot = (RelativeLayout) findViewById(R.id.rl_root);
        mAvatarRootLinearLayout = (LinearLayout) findViewById(R.id.ll_avatar_root);
        mAvatarImageView = (CircleImageView) findViewById(R.id.civ_avatar);
        mAccountNumber = (UserInfoItemView) findViewById(R.id.account_number);
        mNicknameItem = (UserInfoItemView) findViewById(R.id.nickname_item);
        mRealnameItem = (UserInfoItemView) findViewById(R.id.realname_item);
        mGenderSelector = (GenderSelectorView) findViewById(R.id.rg_gender_selector);
        mLogoutBt = (Button) findViewById(R.id.btn_logout);

        actionBarTitle = (TextView) findViewById(R.id.title);
        backBtn = (ImageButton) findViewById(R.id.back);
    }

    /**
     * Static and weakly referenced so that queued messages don't keep a finished activity alive;
     * once the activity is collected, handleMessage does nothing.
     */
    private static class InnerHandler extends Handler {
        WeakReference<PersonalInfoActivity> reference;

        InnerHandler(PersonalInfoActivity activity) {
            reference = new WeakReference<PersonalInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference.get() != null) {
                switch (msg.what) {
                    case MSG_TOST_ILLEGAL_INPUT:
                        Toast.makeText(reference.get().getApplicationContext(), reference.get().getString(R.string.wrong_hint), Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_TOST_FAIL_TO_MODIFY:
                        Toast.makeText(reference.get().getApplicationContext(), reference.get().getString(R.string.modify_user_info_unsuccessfully), Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_TOST_UPLOAD_FAILED:
                        Toast.makeText(reference.get().getApplicationContext(), reference.get().getString(R.string.modify_unsuccessfully), Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_TOST_OVER_TIME:
                        Toast.makeText(reference.get().getApplicationContext(), reference.get().getString(R.string.modify_unsuccessfully_login_already_or_expire), Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_SET_N_EDIT_CONTENT:
                        // Restore messages carry the previously stored value; a null value fails
                        // the instanceof check and leaves the field unchanged.
                        if (msg.obj instanceof String) {
                            if (reference.get().mNicknameItem != null) {
                                reference.get().mNicknameItem.setValue(msg.obj.toString());
                            }
                        }
                        break;
                    case MSG_SET_R_EDIT_CONTENT:
                        if (msg.obj instanceof String) {
                            if (reference.get().mRealnameItem != null) {
                                reference.get().mRealnameItem.setValue(msg.obj.toString());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Needs every view field that findViews fills. Each row and the root register this activity as
     * click listener, so onClick can route taps by view id.
     */
    protected void initViews() {
        actionBarTitle.setText(getString(R.string.student_mine_info));
        backBtn.setOnClickListener(this);
        backBtn.setImageResource(R.drawable.btn_go_back_normal);

        // Shows the stored avatar URL when one exists, otherwise the bundled default image.
        if (!TextUtils.isEmpty(PersonalCenterHelper.getHeadImgUrl())) {
            PersonalCenterHelper.DiaplayImage(mAvatarImageView, PersonalCenterHelper.getHeadImgUrl());
        } else {
            mAvatarImageView.setImageResource(R.drawable.default_avatar);
        }

        mRoot.setOnClickListener(this);
        mAvatarRootLinearLayout.setOnClickListener(this);

        mAccountNumber.setField(R.string.user_info_account_number);
        mAccountNumber.setContentChangable(false);
        mAccountNumber.setOnClickListener(this);
        mRealnameItem.setField(R.string.user_info_realname);
        mRealnameItem.setOnClickListener(this);
        mNicknameItem.setField(R.string.user_info_nickname);
        mNicknameItem.setOnClickListener(this);
        mGenderSelector.setOnClickListener(this);
        mLogoutBt.setOnClickListener(this);

        // Character caps per field: 12 for the account, 20 each for real name and nickname.
        mAccountNumber.setMaxWord(12);
        mRealnameItem.setMaxWord(20);
        mNicknameItem.setMaxWord(20);

        mRealnameItem.setIMEOptionsNext();
        // init data
        personalInfoInit();
    }

    /**
     * Copies the stored profile into the views; a null or empty stored value leaves that view as
     * laid out.
     */
    private void personalInfoInit() {
        String userAccount = PersonalCenterHelper.getUserName();
        String realname = PersonalCenterHelper.getRealName();
        String nickname = PersonalCenterHelper.getNickname();
        String gender = PersonalCenterHelper.getGender();

        if ((null != userAccount) && !userAccount.isEmpty()) {
            mAccountNumber.setValue(userAccount);
            mAccountNumber.setTextColor(getResources().getColor(R.color.text_user_info_value_disable_change));
        }
        if ((null != realname) && !realname.isEmpty()) {
            mRealnameItem.setValue(realname);
        }
        if ((null != nickname) && !nickname.isEmpty()) {
            mNicknameItem.setValue(nickname);
        }
        if ((null != gender) && !gender.isEmpty()) {
            // Gender is stored as the localized label, so it is compared with the resource
            // strings; a value matching neither leaves the selector in its default state.
            if (gender.equals(getString(R.string.user_info_gender_female))) {
                mGenderSelector.setFemale();
            } else if (gender.equals(getString(R.string.user_info_gender_male))) {
                mGenderSelector.setMale();
            }
        }

    }

    @Override
    public void onClick(final View v) {
        // Taps that ClickUtils reports as too fast are dropped, so one gesture cannot toggle
        // editing twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            // A tap outside the editable rows closes both edit fields and checks them, restoring
            // the stored value of any field with illegal characters.
            case R.id.rl_root:
            case R.id.ll_avatar_root:
            case R.id.account_number:
            case R.id.rg_gender_selector:
                mNicknameItem.setEditable(false);
                mRealnameItem.setEditable(false);
                checkMatchesFormat(mNicknameItem.getValue(), PersonalCenterHelper.getNickname(), mNicknameItem);
                checkMatchesFormat(mRealnameItem.getValue(), PersonalCenterHelper.getRealName(), mRealnameItem);
                break;
            // Each editable row toggles. A tap on an open row closes and checks it; a tap on a
            // closed row opens it, focuses it and puts the cursor after the last character.
            case R.id.realname_item:
                if (mRealnameItem.isEditable()) {// 原来可编辑
                    mRealnameItem.setEditable(false);
                    checkMatchesFormat(mRealnameItem.getValue(), PersonalCenterHelper.getRealName(), mRealnameItem);
                } else {
                    mRealnameItem.setEditable(true);
                    mRealnameItem.requestInput();
                    mRealnameItem.setSelection(mRealnameItem.getValueLength());
                }
                break;
            case R.id.nickname_item:
                if (mNicknameItem.isEditable()) {// 原来可编辑
                    mNicknameItem.setEditable(false);
                    checkMatchesFormat(mNicknameItem.getValue(), PersonalCenterHelper.getNickname(), mNicknameItem);
                } else {
                    mNicknameItem.setEditable(true);
                    mNicknameItem.requestInput();
                    mNicknameItem.setSelection(mNicknameItem.getValueLength());
                }
                break;
            // Logout finishes without calling ModifyChangedInfo, so pending edits are not sent.
            case R.id.btn_logout:
                setResult(LOGOUT_RESULT_CODE);
                finish();
                break;
            case R.id.back:
                // Sends changed fields before finishing. The upload callback may arrive after the
                // activity is gone, which is why its results go through the weak handler.
                ModifyChangedInfo();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull final KeyEvent event) {
        // Enter on key-down ends editing in both fields; the event is still passed on, so normal
        // dispatch continues.
        boolean pressEnter = (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
                (event.getAction() == KeyEvent.ACTION_DOWN);
        if (pressEnter) {
            setInputWidgetHide();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Checks and uploads before super.onKeyDown, whose default handling of back finishes the
        // activity.
        boolean pressBack = (keyCode == KeyEvent.KEYCODE_BACK) &&
                (event.getAction() == KeyEvent.ACTION_DOWN);
        if (pressBack) {
            setInputWidgetHide();
            ModifyChangedInfo();
        }

        return super.onKeyDown(keyCode, event);
    }

    private Dialog buildLogoutDialog() {
        // The dialog reuses the page title, and its negative button only dismisses it.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.student_mine_info)
                .setMessage(getString(R.string.user_info_sure_to_logout))
                .setPositiveButton(getString(R.string.user_info_logout_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        MiscUtils.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.user_info_logout_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull final Bundle savedInstanceState) {
        // super is called only with a non-null bundle.
        if (null != savedInstanceState) {
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_person_info);
        // Default result, so a plain back press reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);

        // Order matters: initViews uses the views and the handler that findViews sets up.
        findViews();
        initViews();
    }

    /**
     * 使输入的领域不可编辑、更改，输入内容不符合条件时，将内容恢复之前
     * 用于输入法与软键盘隐藏时。
     */
    private void setInputWidgetHide() {
        // Returns early if the views have not been looked up yet.
        if (null == mRealnameItem || null == mNicknameItem) {
            return;
        }
        // 先判定是否存在非法输入
        mNicknameItem.setEditable(false);
        checkMatchesFormat(mNicknameItem.getValue(), PersonalCenterHelper.getNickname(), mNicknameItem);

        mRealnameItem.setEditable(false);
        checkMatchesFormat(mRealnameItem.getValue(), PersonalCenterHelper.getRealName(), mRealnameItem);
    }

    /**
     * 输入内容正确，对比是否修改了对应的内容，将不同的内容存放到字典，发送更新命令。
     * 若发生错误，将内容恢复之前。
     */
    private void ModifyChangedInfo() {

        if (mNicknameItem != null) {
            mNicknameItem.setEditable(false);
        } else if (mRealnameItem != null) {
            mRealnameItem.setEditable(false);
        }

        param = new HashMap<>();
        boolean ok = false;

        // Both fields must pass the format check before anything is sent. Because &&
        // short-circuits, a bad nickname stops the real-name check, and the whole update is
        // skipped. Example: with the nickname edited to "Tom" and the rest unchanged, param
        // becomes {"nickname":"Tom"}, ok is set, and upload runs.
        if (checkMatchesFormat(mNicknameItem.getValue(), PersonalCenterHelper.getNickname(), mNicknameItem) &&
                checkMatchesFormat(mRealnameItem.getValue(), PersonalCenterHelper.getRealName(), mRealnameItem)) {

            // Each changed value goes into the request; upload writes it to the local store only
            // once the server accepts it, so a failed change is compared and sent again later.
            if (!mNicknameItem.getValue().equals(PersonalCenterHelper.getNickname())) {
                param.put("nickname", mNicknameItem.getValue());
                ok = true;
            }

            if (!mRealnameItem.getValue().equals(PersonalCenterHelper.getRealName())) {
                param.put("realname", mRealnameItem.getValue());
                ok = true;
            }

            // Gender is compared as a string with the stored value, in the same way as the text
            // fields.
            if (!mGenderSelector.getCurrentGender().equals(PersonalCenterHelper.getGender())) {
                param.put("gender", mGenderSelector.getCurrentGender());
                ok = true;
            }
            if (ok) upload();

        }
    }

    private void upload() {
        // Nothing to send means no request.
        if (param == null || param.isEmpty() || param.size() == 0) return;

        // Keeps the exact map that was sent, so the success branch stores those values even if a
        // later ModifyChangedInfo call replaces param.
        final HashMap<String, String> sent = param;
        Network.modifyUserInfo(this, param, new IRequestCallBack<SimpleResponseBean>() {
            @Override
            public void onSuccess(SimpleResponseBean callBack) {
                // Response code 0 means the change was accepted, and the sent values are written
                // to PersonalCenterHelper. Code -6 shows the login-expired toast, and any other
                // code or a null body shows the modify-failed toast.
                if (callBack != null && callBack.getResponseNo() == 0) {
                    // 修改信息成功
                    if (sent.containsKey("nickname")) PersonalCenterHelper.setNickname(sent.get("nickname"));
                    if (sent.containsKey("realname")) PersonalCenterHelper.setRealname(sent.get("realname"));
                    if (sent.containsKey("gender")) PersonalCenterHelper.setGender(sent.get("gender"));
                } else if (callBack != null && callBack.getResponseNo() == -6) {
                    // 用户登录超时
                    myHandler.sendEmptyMessage(MSG_TOST_OVER_TIME);
                } else {
                    myHandler.sendEmptyMessage(MSG_TOST_FAIL_TO_MODIFY);
                }
            }

            @Override
            public void onFailed(VolleyError error) {
                // A Volley transport error shows the upload-failed toast and leaves the local
                // values unchanged.
                myHandler.sendEmptyMessage(MSG_TOST_UPLOAD_FAILED);
            }

        });
    }

    /**
     * Returns true when target matches INPUT_REGEX. Otherwise it posts a restore of oldString to
     * whichever of the two editable items was passed, plus an illegal-input toast, and returns
     * false. The restore runs later on the handler, so the field still holds the bad text when
     * this returns.
     */
    private boolean checkMatchesFormat(String target, String oldString, UserInfoItemView item) {
        if (!target.matches(INPUT_REGEX)) {
            if (item.equals(mNicknameItem)) {
                myHandler.obtainMessage(MSG_SET_N_EDIT_CONTENT, oldString).sendToTarget();
            } else if (item.equals(mRealnameItem)) {
                myHandler.obtainMessage(MSG_SET_R_EDIT_CONTENT, oldString).sendToTarget();
            }
            myHandler.sendEmptyMessage(MSG_TOST_ILLEGAL_INPUT);

            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; any restore and toast it triggers is posted through the
        // handler.
        setInputWidgetHide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports page start and resume to both analytics SDKs under TAG; onPause makes the
        // matching end and pause calls.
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

}
