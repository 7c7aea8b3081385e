/*
 * Hosts one of two question-editing fragments under a shared title bar that has a commit button.
 * The intent's action picks the mode. KEY_ADD_QUESTION shows AddQuestionFragment for a new
 * question; any other value shows QuestionCloselyFragment, filled with the question id, text and
 * image url from the intent. The fragment's callbacks enable the commit button and record whether
 * a commit happened, and the commit button calls back into whichever fragment is in the container.
 * finish() returns RESULT_OK only after a commit has been reported.
 */
package com.dralatro.oneononetutor.square.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.gallerio.log4android.LogManager;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.activities.newui.BaseActivity;
import com.dralatro.oneononetutor.fragment.BaseFragment;
import com.dralatro.oneononetutor.square.fragment.AddQuestionFragment;
import com.dralatro.oneononetutor.square.fragment.QuestionCloselyFragment;

import java.util.Map;

/**
 * 问题编辑页Activity
 */

public class QuestionEditActivity extends BaseActivity {

    private static final String TAG = QuestionEditActivity.class.getSimpleName();

    public static final String KEY_ADD_QUESTION = "add_question";
    public static final String KEY_ADD_MORE_QUESTION = "add_more_question";

    public static final String KEY_INTENT_ACTION = "question_action";
    public static final String KEY_QUSTION_TXT = "question_txt";
    public static final String KEY_QUSTION_IMG = "question_img";
    public static final String KEY_QUSTION_ID = "question_id";

    private static final String TITLE_ADD = "我要提问";
    private static final String TITLE_ADD_MORE = "问题补充";

    private String mCurTitle = "";
    private boolean hasCommited = false;

    @InjectView(com.dralatro.libshare.R.id.title)
    TextView mTitle;

    @InjectView(R.id.back)
    ImageView mBackImg;

    @InjectView(R.id.question_edit_right_action)
    TextView mCommit;

    String mQuestionTxt;
    String mQuestionImgUrl;
    String mQuestionId;

    /**
     * Hash of the last parameter map accepted by isEffectiveHashCode; it is 0 before any call.
     */
    private long lastHashCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_edit);
        // The intent is read before initView and loadCurFragment, because both depend on the
        // mCurTitle chosen here.
        getIntentInfo(getIntent());
        initSystemBar(this);
        ButterKnife.inject(this);
        initView();
        loadCurFragment();
    }

    @Override
    public void finish() {
        if (hasCommited) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private void initView() {
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Stays disabled until the fragment reports input through onTextChange(true).
        mCommit.setEnabled(false);
        mCommit.setText("提交");
        mCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that AppConfig reports as too close together are dropped before anything
                // reaches the fragment.
                if (!AppConfig.getApConfig().isClickAble()) {
                    LogManager.d(TAG, "click too fast ");
                    return;
                }
                // Any fragment that is not an AddQuestionFragment is cast to
                // QuestionCloselyFragment, matching the two kinds that loadCurFragment installs.
                if (getUIFragment() instanceof AddQuestionFragment) {
                    ((AddQuestionFragment) getUIFragment()).commitQuestionByActivity();
                } else {
                    ((QuestionCloselyFragment) getUIFragment()).commitQuestionByActivity();
                }
            }
        });
        mTitle.setText(mCurTitle);
    }

    private void getIntentInfo(Intent intent) {
        // With no intent, mCurTitle stays empty. The title is then blank, and loadCurFragment
        // takes the supplement branch with null question fields.
        if (intent != null) {
            String intentAction = intent.getStringExtra(KEY_INTENT_ACTION);
            //我要提问
            if (KEY_ADD_QUESTION.equals(intentAction)) {
                mCurTitle = TITLE_ADD;
            } else {
                //问题补充
                mCurTitle = TITLE_ADD_MORE;
                mQuestionTxt = intent.getStringExtra(KEY_QUSTION_TXT);
                mQuestionImgUrl = intent.getStringExtra(KEY_QUSTION_IMG);
                mQuestionId = intent.getStringExtra(KEY_QUSTION_ID);
            }
        }
    }

    private void loadCurFragment() {
        // The title string chosen in getIntentInfo doubles as the mode flag that selects the
        // fragment.
        if (mCurTitle.equals(TITLE_ADD)) {
            AddQuestionFragment fragment = new AddQuestionFragment();
            fragment.setOnAddQuestionCallback(new AddQuestionFragment.OnAddQuestionCallback() {
                @Override
                public void onTextChange(boolean enable) {
                    if (enable) {
                        mCommit.setEnabled(true);
                    } else {
                        mCommit.setEnabled(false);
                    }
                }

                @Override
                public void hasCommit(boolean hasCommit) {
                    // The fragment can report a commit or clear it again; finish() reads whatever
                    // value was set last.
                    hasCommited = hasCommit;
                }
            });
            addFragment(fragment);
        } else {
            QuestionCloselyFragment fragment = new QuestionCloselyFragment();
            fragment.setAddMoreParams(mQuestionId, mQuestionTxt, mQuestionImgUrl);
            fragment.setOnQuestionCloselyCallback(new QuestionCloselyFragment.OnQuestionCloselyCallback() {
                @Override
                public void onTextChange(boolean enable) {
                    if (enable) {
                        mCommit.setEnabled(true);
                    } else {
                        mCommit.setEnabled(false);
                    }
                }

                @Override
                public void hasCommit(boolean hasCommit) {
                    hasCommited = hasCommit;
                }
            });
            addFragment(fragment);
        }
    }

    private void addFragment(BaseFragment fragment) {
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            // replace keeps a single fragment in the container. commitAllowingStateLoss lets the
            // transaction go through even after the activity state has been saved, where commit()
            // would throw.
            fm.beginTransaction().replace(R.id.question_edit_container, fragment).commitAllowingStateLoss();
        }
    }

    private BaseFragment getUIFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.question_edit_container);
    }

    /**
     * Returns true only when the map's hash differs from the last accepted one, and then stores
     * the new hash. For example, a first call with a map hashing to 12 returns true, and a second
     * call with an equal map returns false. A map whose hash is 0, such as an empty map, returns
     * false even on the first call, because it matches the initial value.
     */
    public boolean isEffectiveHashCode(Map<String, String> params) {
        boolean effective = false;
        if (lastHashCode != params.hashCode()) {
            lastHashCode = params.hashCode();
            effective = true;
        }
        return effective;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
