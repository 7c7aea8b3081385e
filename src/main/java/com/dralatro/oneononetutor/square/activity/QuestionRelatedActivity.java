/*
 * Hosts one list page chosen by the string extra under ACTION_LOAD. onCreate reads the extra, sets
 * the header title from it and places the matching fragment into the container. An empty or absent
 * extra shows a toast, finishes the activity and ends onCreate before any view setup. The title
 * and the fragment are picked by two separate if chains.
 */
package com.dralatro.oneononetutor.square.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.activities.newui.BaseActivity;
import com.dralatro.oneononetutor.fragment.BaseFragment;
import com.dralatro.oneononetutor.square.fragment.QuestionCollectFragment;
import com.dralatro.oneononetutor.square.fragment.QuestionMyAnswerFragment;
import com.dralatro.oneononetutor.util.ToastUtils;

public class QuestionRelatedActivity extends BaseActivity {

    public static final String ACTION_COLLECT = "relate_collect";
    public static final String ACTION_ADOPT = "relate_adopt";

    public static final String ACTION_MY_QUESTION = "relate_question";
    public static final String ACTION_MY_ANSWER = "relate_answer";

    public static final String ACTION_LOAD = "relate_action";

    private static final String TITLE_COLLECT = "我的收藏";
    private static final String TITLE_ADOPT = "被采纳";
    private static final String TITLE_MY_QUESTION = "我问的题";
    private static final String TITLE_MY_ANSWER = "我答的题";

    @InjectView(R.id.back)
    ImageButton back;
    @InjectView(com.dralatro.libshare.R.id.title)
    TextView title;
    @InjectView(R.id.right_action)
    TextView rightAction;

    private String loadAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_related);
        ButterKnife.inject(this);
        initSystemBar(this);

        // getIntentInfo may already have called finish, but finish does not end onCreate. This
        // empty check is what skips initView and loadFragment.
        getIntentInfo(getIntent());
        if (TextUtils.isEmpty(loadAction)) {
            return;
        }

        initView();

        loadFragment(loadAction);
    }

    /**
     * Runs only with a non-empty loadAction. Any value other than the collect, my-question and
     * my-answer constants, such as ACTION_ADOPT or an unknown string, gets the adopted title.
     */
    private void initView(){
        // INVISIBLE hides the right action but keeps its space in the header.
        rightAction.setVisibility(View.INVISIBLE);
        String curTitle;
        if(loadAction.equals(ACTION_COLLECT)){
            curTitle = TITLE_COLLECT;
        }else if(loadAction.equals(ACTION_MY_QUESTION)){
            curTitle = TITLE_MY_QUESTION;
        }else if(loadAction.equals(ACTION_MY_ANSWER)){
            curTitle = TITLE_MY_ANSWER;
        }else{
            curTitle = TITLE_ADOPT;
        }
        title.setText(curTitle);
    }

    private void getIntentInfo(Intent intent){
        // With a null intent, loadAction stays null, so the empty check in onCreate also returns.
        if(intent == null){
            finish();
        }else{
            loadAction = intent.getStringExtra(ACTION_LOAD);
            if(TextUtils.isEmpty(loadAction)){
                ToastUtils.showShort("没有指明所要加载的页面");
                finish();
            }
        }

    }

    @OnClick(R.id.back)
    void click(View view){
       finish();
    }

    private void loadFragment(String loadAction){
        BaseFragment fragment;
        if(loadAction.equals(ACTION_COLLECT)){
            fragment = new QuestionCollectFragment();
        }else if(loadAction.equals(ACTION_MY_ANSWER)){
            fragment = new QuestionMyAnswerFragment();
        }else{
            // 其余页面使用收藏页
            fragment = new QuestionCollectFragment();
        }
        if(fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            // commitAllowingStateLoss lets the replace go through even after the activity's state
            // has been saved; in that case the transaction may be lost on restore.
            fm.beginTransaction().replace(R.id.question_related_container , fragment).commitAllowingStateLoss();
        }
    }



}
