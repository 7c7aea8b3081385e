/*
 * Lets a logged-in user choose male or female and saves that choice to the server. On start it
 * reads the stored gender from PersonalCenterHelper and shows a check mark on the matching row.
 * Tapping a row writes the choice into the shared param map and sends it through
 * Network.modifyUserInfo. On success the choice is stored locally and returned to the caller with
 * RESULT_OK before the screen closes; on any failure a toast is shown and both rows become
 * clickable again.
 */
package com.dralatro.oneononetutor.user.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dream.common.request.IRequestCallBack;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.login.bean.SimpleResponseBean;
import com.dralatro.login.tools.ClickUtils;
import com.dralatro.oneononetutor.activities.newui.BaseActivity;
import com.dralatro.oneononetutor.user.network.Network;
import com.dralatro.oneononetutor.util.ToastUtils;

import java.util.HashMap;

public class GenderSelectorActivity extends BaseActivity implements View.OnClickListener {

    ImageButton back;
    TextView actionBarTitle;
    RelativeLayout maleLayout;
    RelativeLayout femaleLayout;
    ImageView maleSelect, femaleSelect;
    private String gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar(this);
        setContentView(R.layout.activity_gender_selector);
        // The map must exist before any click, because onClick writes into it. It holds only the
        // "gender" key, which each tap overwrites.
        param = new HashMap<String, String>();
        gender = PersonalCenterHelper.getGender();
        initUI();
    }

    private void initUI() {
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
        actionBarTitle = (TextView) findViewById(com.dralatro.libshare.R.id.title);
        actionBarTitle.setText(getResources().getString(R.string.user_info_gender));

        maleLayout = (RelativeLayout) findViewById(R.id.layout_male);
        femaleLayout = (RelativeLayout) findViewById(R.id.layout_female);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        maleSelect = (ImageView) findViewById(R.id.iv_male_select);
        femaleSelect = (ImageView) findViewById(R.id.iv_female_select);

        // A null or empty stored gender leaves both marks in their layout default. Any non-empty
        // value other than the female string is shown as male.
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals(getResources().getString(R.string.user_info_gender_female)))
                femaleSelect.setVisibility(View.VISIBLE);
            else
                maleSelect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen whenever the session is not logged in, including on every return to
        // it.
        if (!PersonalCenterHelper.isLogin())
            finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    HashMap<String, String> param;

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils treats as too quick after the previous one are dropped.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v == back) {
            finish();
        } else if (v == maleLayout) {
            // Disabling the other row blocks a conflicting second choice while this request is
            // pending. Every failure path re-enables it.
            femaleLayout.setClickable(false);
            param.put("gender", getResources().getString(R.string.user_info_gender_male));
            upload();
        } else if (v == femaleLayout) {
            maleLayout.setClickable(false);
            param.put("gender", getResources().getString(R.string.user_info_gender_female));
            upload();
        }
    }

    private void upload() {
        // Stops when no gender has been put into the map yet.
        if (param == null || param.isEmpty() || param.size() == 0) {
            return;
        }
        Network.modifyUserInfo(this, param, new IRequestCallBack<SimpleResponseBean>() {
            @Override
            public void onSuccess(SimpleResponseBean callBack) {

                // Only response number 0 is treated as success. Number -6 gets its own message,
                // and every other number or a null body gets a generic one.
                if (callBack != null && callBack.getResponseNo() == 0) {
                    // The value is stored first, so the check mark below reflects the stored
                    // gender rather than the map.
                    PersonalCenterHelper.setGender(param.get("gender"));
                    if (PersonalCenterHelper.getGender().equals(getResources().getString(R.string.user_info_gender_male))) {
                        maleSelect.setVisibility(View.VISIBLE);
                        femaleSelect.setVisibility(View.INVISIBLE);
                    } else {
                        femaleSelect.setVisibility(View.VISIBLE);
                        maleSelect.setVisibility(View.INVISIBLE);
                    }
                    // The caller reads the new value from the "gender" extra.
                    Intent intent = new Intent();
                    intent.putExtra("gender", PersonalCenterHelper.getGender());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (callBack != null && callBack.getResponseNo() == -6) {
                    ToastUtils.showShort(getResources().getString(R.string.modify_unsuccessfully_login_already_or_expire));
                    // Both rows are re-enabled so the user can try again.
                    femaleLayout.setClickable(true);
                    maleLayout.setClickable(true);
                } else {
                    ToastUtils.showShort(getResources().getString(R.string.modify_user_info_unsuccessfully));
                    femaleLayout.setClickable(true);
                    maleLayout.setClickable(true);
                }
            }

            @Override
            public void onFailed(VolleyError volley) {
                // Reached when the request itself fails rather than returning a response, so the
                // rows are unlocked here too.
                ToastUtils.showShort(getResources().getString(R.string.modify_unsuccessfully));
                femaleLayout.setClickable(true);
                maleLayout.setClickable(true);
            }
        });
    }
}
