/*
 * Shows the current user's own answers as a paged list with pull-to-refresh, load-more, retry and
 * links to question details. onViewCreated binds the views, builds the Gson parser and wires the
 * listeners, then lazyLoad fetches the first page. Every trigger first sets the state field and
 * then calls loadDatas with a cursor (null for the first page, lastQuestionId for the next). The
 * response goes to refreshData or requestError, and each of them uses state to choose between
 * replacing or appending rows and where to show an error. Coming back from the details screen with
 * result code 34 reloads the first page.
 */
package com.dralatro.oneononetutor.square.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcommon.Utils;
import com.dralatro.oneononetutor.adapter.QuestionMyAnswerAdapter;
import com.dralatro.oneononetutor.api.RequestManager;
import com.dralatro.oneononetutor.fragment.BaseFragment;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.square.activity.QuestionDeTailsActivity;
import com.dralatro.oneononetutor.square.contract.AnswerListForSelfResp;
import com.dralatro.oneononetutor.square.contract.BaseResp;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.view.PullDownRefreshListView;

import org.json.JSONObject;

/**
 *
 * @desc 我的回答
 */
public class QuestionMyAnswerFragment extends BaseFragment {

    /**
     * Log tag used for the debug output of the request callbacks.
     */
    private static final String TAG = QuestionMyAnswerFragment.class.getSimpleName() ;

    @InjectView(R.id.question_my_answer_refresh)
    SwipeRefreshLayout mRefresh;
    @InjectView(R.id.question_my_answer_data_container)
    RelativeLayout mDataContainer;
    @InjectView(R.id.question_my_answer_list)
    PullDownRefreshListView mMyAnswerList;
    @InjectView(R.id.question_my_answer_data_fail_container)
    LinearLayout mDataFailContainer;
    @InjectView(R.id.question_my_answer_fail)
    TextView getDataFail;
    @InjectView(com.dralatro.casuallook.R.id.loading_container)
    LinearLayout loading;

    /**
     * Built in initView; refreshData builds it again only if it is null by the time a first page
     * arrives.
     */
    private QuestionMyAnswerAdapter adapter;

    /**
     * Gson
     */
    private Gson mGson;

    /**
     * 刷新状态
     */
    private static final int REQUEST = 0; // 页面第一次进入、已进入到再重新进入刷新数据
    private static final int REFRESH = 1; // 手动刷新
    private static final int ADDMORE = 2; // 列表继续加载数据
    /**
     * Must be set before loadDatas is called, because the callbacks read it to decide between
     * replace and append and between full-screen text, footer error and toast.
     */
    private int state = REQUEST;

    /**
     * 最后一条item的questionId
     */
    private String lastQuestionId;

    /**
     * 每次加载数据的个数
     */
    private static final int LIMIT = 20;

    /**
     * Holds the list position of the last opened item, counting the header view added in initView.
     */
    private int lastClickPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question_my_answer,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before initView, which dereferences mRefresh and mMyAnswerList at
        // once.
        ButterKnife.inject(this, view);

        mGson = new Gson();

        initView();
        // state still holds its initial REQUEST here, so an empty or failed first load shows the
        // full-screen message.
        lazyLoad();
    }

    private void initView() {
        mRefresh.setColorSchemeResources(com.dralatro.login.R.color.theme_green,R.color.theme_origin, R.color.theme_blue);
        mRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // REFRESH sends a failure to a toast, so the rows already shown stay visible.
                state = REFRESH;
                mMyAnswerList.finishLoading();
                // A null cursor asks for the first page again.
                loadDatas(null);
            }
        });
		 /* Adapter */
        adapter = new QuestionMyAnswerAdapter(getActivity());
        // The adapter is attached through this helper; refreshData repeats the same pair when it
        // has to recreate the adapter.
        Utils.setAbsListViewAnimations(mMyAnswerList,adapter);
		 /* ListView */
        mMyAnswerList.addHeaderView(new View(getActivity()), null, false);
		  /* Item Action */
        mMyAnswerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AnswerListForSelfResp.AnswerForSelf answer = (AnswerListForSelfResp.AnswerForSelf) parent.getItemAtPosition(position);
                // A value of 1 means the question was deleted, so the user gets a toast and the
                // details screen does not open.
                if (1 == answer.getIsQuestionDelete()){
                    showToast(getResources().getString(R.string.question_has_deleted));
                    return;
                }
                lastClickPosition = position;
                Intent intent ;
                intent = new Intent(getActivity(), QuestionDeTailsActivity.class);
                intent.putExtra("question_id", answer.getQuestionId());

                // onActivityResult tests the result code 34, not this request code, so any child
                // activity that returns 34 triggers a reload.
                startActivityForResult(intent, 34);
            }
        });

        mMyAnswerList.setOnLoadListener(new PullDownRefreshListView.OnLoadListener() {
            @Override
            public void onLoad(PullDownRefreshListView pullableListView) {
                // The swipe spinner is stopped so that only the list footer shows progress while
                // the next page loads.
                mRefresh.setRefreshing(false);
                state = ADDMORE;
                // The cursor is the questionId of the last row received, and the server pages on
                // from it.
                loadDatas(lastQuestionId);
            }
        });
    }
    /**
     * load datas
     */
    private void loadDatas(String questionId) {
		/* 取消请求历史 */
        RequestManager.cancelAll("AnswerListForSelf");

        NetHelper.getJSONRequest(ServerAddressFactory.getBuilder().
                        getAnswerListForSelf(PersonalCenterHelper.getUserid(),
                                questionId,
                                LIMIT),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The JSONObject is turned back into text and parsed into the typed
                        // response; a null result is treated as having no data.
                        AnswerListForSelfResp response = mGson.fromJson(String.valueOf(json),
                                AnswerListForSelfResp.class);
                        if (response == null) {
                            showDataFailText(getString(R.string.my_answer_none_data));
                            return;
                        }

                        LogHelper.LOGD(TAG, "response result =" + response.getResponseNo());
                        // 服务器返回的状态码不是0
                        if (response.getResponseNo() != 0) {
                            // The response itself is passed on so that getFailText can show the
                            // server's message.
                            requestError(response);
                            return;
                        }

                        refreshData(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogHelper.LOGD(TAG, error.toString());
                        // A plain Object carries no server message, so the text falls back to the
                        // generic or no-network wording.
                        requestError(new Object());
                    }
                }, NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client",
                        PersonalCenterHelper.getToken()),
                "AnswerListForSelf"
        );
    }

    @Override
    public void onDestroy() {
        // Cancels the list request still in flight so its callbacks do not run on a detached fragment.
        RequestManager.cancelAll("AnswerListForSelf");
        super.onDestroy();
    }

    @Override
    protected void lazyLoad() {
        // Hides the data container behind the loading view; hideLoading in refreshData, or the
        // REQUEST branch of requestError, reverses this.
        showLoading();
        mMyAnswerList.finishLoading();
        loadDatas(null);
    }

    /**
     * 刷新数据
     */
    private void refreshData(AnswerListForSelfResp response) {
        // 数据请求完毕
        mMyAnswerList.finishLoading();
        hideLoading();
        hideDataFailText();
        mRefresh.setRefreshing(false);

        // A missing or empty list means "no answers" on REQUEST or REFRESH, but on ADDMORE it only
        // turns load-more off.
        if (response.getAnswerQuestionList() == null ||
                response.getAnswerQuestionList().size() == 0) {
            // 请求列表数据为空
            if (state == REQUEST || state == REFRESH) {
                showDataFailText(getString(R.string.my_answer_none_data));
            } else {
                LogManager.d(TAG, "no more data");
                mMyAnswerList.setAddMore(false);
            }
            return;
        }

        // Load-more stays on only when a full page came back: 20 rows with LIMIT 20 keeps it on,
        // while 13 rows turns it off.
        int size = response.getAnswerQuestionList().size();
        lastQuestionId = response.getAnswerQuestionList().get(size - 1).getQuestionId();

		/* 设置addMore */
        mMyAnswerList.setAddMore((size >= LIMIT));

        // A first page or a refresh replaces all rows and scrolls to the top; ADDMORE appends.
        if (state == REQUEST || state == REFRESH) {
            if (adapter == null) {
                adapter = new QuestionMyAnswerAdapter(getActivity());
                Utils.setAbsListViewAnimations(mMyAnswerList,adapter);
            }
            adapter.setDatas(response.getAnswerQuestionList());
            mMyAnswerList.setSelection(0);
        } else {
            if (adapter != null) {
                adapter.addMoreDatas(response.getAnswerQuestionList());
            }
        }
    }

    /**
     * Routes a failure by trigger: REQUEST shows the full-screen text with retry, ADDMORE shows an
     * error in the list footer, and REFRESH stops the spinner and shows a toast.
     */
    private void requestError(Object o) {
        if (state == REQUEST) {
            showDataFailText(getFailText(o));
            hideLoading();
        } else if (state == ADDMORE) {
            mMyAnswerList.errorLoad(getFailText(o));
        } else {
            mRefresh.setRefreshing(false);
            ToastUtils.showShort(getToastFailText(o));
        }
    }

    private void showLoading(){
        loading.setVisibility(View.VISIBLE);
        mDataContainer.setVisibility(View.GONE);
    }

    private void hideLoading(){
        loading.setVisibility(View.GONE);
        mDataContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Later checks win: the generic text, then no-network, then the server message when o is a
     * BaseResp; the retry suffix is always appended, so a server message "X" becomes "X," followed
     * by the retry prompt.
     */
    private String getFailText(Object o) {
        String tip = getString(R.string.student_load_fail2);
        if (!AppUtils.getNetWorkStatus(getActivity())) {
            tip = getString(R.string.student_no_internet);
        }

        if (o instanceof BaseResp) {
            tip = ((BaseResp) o).getResponseMsg();
        }

        tip += "," + getString(R.string.student_click_retry);

        return tip;
    }

    /**
     * Same choice of text as getFailText but without the retry suffix, because a toast has nothing
     * to tap.
     */
    private String getToastFailText(Object o) {

        String tip = getString(R.string.student_load_fail2);
        if (!AppUtils.getNetWorkStatus(getActivity())) {
            tip = getString(R.string.student_no_internet);
        }

        if (o instanceof BaseResp) {
            tip = ((BaseResp) o).getResponseMsg();
        }

        return tip;
    }

    /**
     * 显示请求列表信息为空或失败提示
     */
    private void showDataFailText(String failString) {
        // Swaps the data area for the failure area; the message goes into the same text view that
        // dataFail handles as the retry button.
        if (mDataContainer != null) {
            mDataContainer.setVisibility(View.GONE);
        }

        if (mDataFailContainer != null) {
            mDataFailContainer.setVisibility(View.VISIBLE);
            if (getDataFail != null) {
                getDataFail.setText(failString);
            }

            // The slide-in layout animation is attached again each time the failure area is shown.
            setLayoutAnimation(mDataFailContainer);
        }
    }

    /**
     * 设置layout的动画
     *
     * @param container
     */
    private void setLayoutAnimation(ViewGroup container) {
        //加载动画
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_from_bottom);
        //得到一个LayoutAnimationController对象；
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        //设置控件显示的顺序；
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        //设置控件显示间隔时间；
        controller.setDelay(0.3f);
        //为容器设置LayoutAnimationController属性；
        container.setLayoutAnimation(controller);
    }

    /**
     * 隐藏请求列表信息为空或失败提示
     */
    private void hideDataFailText() {
        if (mDataContainer != null) {
            mDataContainer.setVisibility(View.VISIBLE);
        }

        if (mDataFailContainer != null) {
            mDataFailContainer.setVisibility(View.GONE);
        }
    }

    /**
     * "重试"事件
     */
    @OnClick(R.id.question_my_answer_fail)
    void dataFail() {
        // Resetting to REQUEST sends the next empty or failed result to the full-screen text
        // again.
        hideDataFailText();
        showLoading();
        state = REQUEST;
        loadDatas(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads as REFRESH, so a failure only shows a toast and the current rows stay until new
        // data arrives.
        if (resultCode == 34) {
            mMyAnswerList.finishLoading();
            state = REFRESH;
            loadDatas(null);
        }
    }

}
