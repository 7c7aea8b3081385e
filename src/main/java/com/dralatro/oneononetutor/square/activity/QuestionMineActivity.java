/*
 * Shows the current user's own questions as a paged list with pull-to-refresh, load-more, delete
 * and a retry screen. Every load goes through requestData, which asks for up to limit items after
 * a cursor id and routes the reply to refreshData or requestError. Both handlers read the shared
 * state field to decide whether a page replaces the list or is appended, and how an error is
 * shown. state is set by whichever action started the load and is not reset afterwards. Deletion
 * runs its HTTP call on a background executor and posts every UI change to the main thread through
 * mHandler.
 */
package com.dralatro.oneononetutor.square.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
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
import com.github.gallerio.libDroid.util.MiscUtils;
import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcommon.Utils;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.activities.newui.BaseActivity;
import com.dralatro.oneononetutor.adapter.QuestionMineAdapter;
import com.dralatro.oneononetutor.api.RequestManager;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.square.contract.BaseResp;
import com.dralatro.oneononetutor.square.contract.Question;
import com.dralatro.oneononetutor.square.contract.QuestionListForSelfResp;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.view.PullDownRefreshListView;
import com.dralatro.oneononetutor.view.ThemeDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionMineActivity extends BaseActivity {

    private static final String TAG = QuestionMineActivity.class.getSimpleName();

    /**
     * These are the load modes stored in state. REQUEST is a first load or retry with the
     * full-screen loading view, REFRESH reloads from the first page, and ADDMORE fetches the page
     * after lastQusId.
     */
    private static final int REQUEST = 0;
    private static final int REFRESH = 1;
    private static final int ADDMORE = 2;

    @InjectView(R.id.question_my_data_container)
    RelativeLayout mDataContainer;
    @InjectView(R.id.question_my_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @InjectView(R.id.question_my_list)
    PullDownRefreshListView mMyQuestionList;
    @InjectView(com.dralatro.casuallook.R.id.loading_container)
    View mLoadingView;
    @InjectView(R.id.question_my_fail_container)
    LinearLayout mLoadFailContainer;
    @InjectView(R.id.question_my_fail)
    TextView mLoadingFailTips;

    /**
     * Starts as REQUEST so the first load in onCreate shows the loading view. Each trigger sets
     * state before it calls requestData, and the callbacks read it when the reply arrives.
     */
    private int state = REQUEST;
    /**
     * The paging cursor is the id of the last question in the most recent non-empty page, and it
     * is sent as lastQuestionId on load-more.
     */
    private String lastQusId;
    private Gson mGson;
    /**
     * The Handler is created on the main thread together with the activity, so runnables posted
     * from the delete worker run on the UI thread.
     */
    private Handler mHandler = new Handler();
    private QuestionMineAdapter mAdapter;
    /**
     * Default limit count of datas loaded per time.
     */
    private int limit = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_mine);
        ButterKnife.inject(this);
        initSystemBar(this);
        mGson = new Gson();
        // initView creates the adapter and listeners before the first load, whose reply fills that
        // adapter.
        initView();
        // A null cursor asks for the first page.
        requestData(null);
    }

    private void initView() {
        mRefreshLayout.setColorSchemeResources(com.dralatro.login.R.color.theme_green, R.color.theme_origin,
                R.color.theme_blue);
        mRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clears any load-more footer state before the first page is fetched again.
                mMyQuestionList.finishLoading();
                state = REFRESH;
                requestData(null);
            }
        });

        mAdapter = new QuestionMineAdapter(this);
        mAdapter.setOnDeleteListener(new QuestionMineAdapter.OnDeleteListener() {
            @Override
            public void onDelete(QuestionListForSelfResp.QuestionListFeedForSelf bean) {
                showDeleteDialog(bean);
            }
        });
        Utils.setAbsListViewAnimations(mMyQuestionList, mAdapter);
        // The header is an empty, non-selectable view. Positions reported to the item listener
        // include it, and getItemAtPosition accounts for that offset.
        mMyQuestionList.addHeaderView(new View(this), null, false);
        mMyQuestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while the app config reports them disabled. Otherwise the
                // details screen opens for a result, with request code 33 and mode 1.
                if (AppConfig.getApConfig().isClickAble()) {
                    Question item = (Question) parent.getItemAtPosition(position);

                    Intent intent = new Intent(QuestionMineActivity.this, QuestionDeTailsActivity.class);
                    intent.putExtra("question_id", item.getQuestionId());
                    intent.putExtra("start_activity_mode", 1);
                    startActivityForResult(intent, 33);
                }
            }
        });
        mMyQuestionList.setOnLoadListener(new PullDownRefreshListView.OnLoadListener() {
            @Override
            public void onLoad(PullDownRefreshListView pullableListView) {
                // Stops the swipe spinner so that only the footer shows progress while the page
                // after lastQusId loads.
                mRefreshLayout.setRefreshing(false);
                state = ADDMORE;
                requestData(lastQusId);
            }
        });
    }

    ThemeDialog dialog;

    /**
     * dialog is a field so the button listeners can dismiss the instance created here, and a later
     * call replaces it. OK dismisses the dialog and then starts the delete, while Cancel only
     * dismisses it.
     */
    private void showDeleteDialog(final QuestionListForSelfResp.QuestionListFeedForSelf bean) {
        final String msg = getString(R.string.dt_quest_msg);
        dialog = new ThemeDialog(this, R.style.mode_dialog);
        dialog.setDialogTitle(getString(R.string.prompt_msg)).setDialogInfo(msg)
                .setCertainBtnListener(getString(android.R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleteQuestion(bean);
                    }
                }).setCancelBtnListener(getString(android.R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setCancelable(false);
        dialog.show();
    }
    /**
     * Runs the network call on the executor from MiscUtils and returns false at once; the outcome
     * reaches the UI only through runnables posted to mHandler. An empty reply, a response code
     * other than 0, and unparsable text each end in a failure toast built by getToastFailText.
     */
    private boolean deleteQuestion(final QuestionListForSelfResp.QuestionListFeedForSelf bean) {
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("uid", PersonalCenterHelper.getUserid()));
                nvps.add(new BasicNameValuePair("questionId", bean.getQuestionId()));
                String result = NetHelper.putHttpResult(ServerAddressFactory.getBuilder().getQuestionUrl(),nvps);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Malformed reply text throws JSONException here, is logged and a failure
                        // toast is shown. Valid text is reparsed by Gson from its string form.
                        final BaseResp resp = mGson.fromJson(String.valueOf(jsonObject), BaseResp.class);
                        // Response code 0 counts as success, the same check the list request uses.
                        if (resp.getResponseNo() == 0) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort("删除成功");
                                    if(mAdapter != null){
                                        // Removes every adapter entry with the deleted id.
                                        // Removing through the iterator is what allows entries to
                                        // be dropped during the loop.
                                        Iterator<QuestionListForSelfResp.QuestionListFeedForSelf> iterator= mAdapter.getQuestionLists().iterator();
                                        while (iterator.hasNext()){
                                            QuestionListForSelfResp.QuestionListFeedForSelf bean1 = iterator.next();
                                            if(bean1.getQuestionId().equals(bean.getQuestionId())){
                                                iterator.remove();
                                            }
                                        }
                                        // Once the last entry is gone, the adapter is notified and
                                        // the empty-list message is shown.
                                        if(mAdapter.getCount() > 0){
                                            mAdapter.notifyDataSetChanged();
                                        }else {
                                            mAdapter.notifyDataSetChanged();
                                            showDataFailText(getString(R.string.my_question_none_data));
                                        }
                                    }
                                }
                            });
                        } else {
                            // When the reply is a BaseResp, its message is put before the generic
                            // delete error.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(getToastFailText(resp, getString(R.string.dt_quest_error)));
                                }
                            });
                        }
                    } catch (JSONException j) {
                        j.printStackTrace();
                        Log.e(TAG, "Getting json data of record feedback for online version error !");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A plain Object carries no server message, so only the network
                                // check can add a prefix to the delete error text.
                                ToastUtils.showShort(getToastFailText(new Object(), getString(R.string.dt_quest_error)));
                            }
                        });
                    }
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(getToastFailText(new Object(), getString(R.string.dt_quest_error)));
                        }
                    });
                }
            }
        });
        return false;
    }

    private void requestData(String lastQuestionId) {

        // Only a first load or a retry shows the full-screen loading view; refresh and load-more
        // keep the list visible.
        if (state == REQUEST) {
            showLoading();
        }

        // Cancels any earlier list request carrying the same tag, which is also passed below, so
        // an older page cannot arrive after a newer request.
        RequestManager.cancelAll("QuestionListForSelfResp");
        NetHelper.getJSONRequest(ServerAddressFactory.getBuilder().getQuestionListForSelf(
                        PersonalCenterHelper.getUserid(), lastQuestionId, limit),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply is turned back into text and parsed by Gson into the typed
                        // response. A null result is treated as no data.
                        QuestionListForSelfResp resp =
                                mGson.fromJson(String.valueOf(response), QuestionListForSelfResp.class);
                        if (resp == null) {
                            showDataFailText(getString(R.string.my_question_none_data));
                        } else {
                            LogHelper.LOGD(TAG, "response result =" + resp.getResponseNo());
                            if (resp.getResponseNo() == 0) {
                                refreshData(resp);
                            } else {
                                requestError(resp);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogHelper.LOGD(TAG, error.toString());
                        // A network failure carries no BaseResp, so the error text depends only on
                        // connectivity.
                        requestError(new Object());
                    }
                }, NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client",
                        PersonalCenterHelper.getToken()), "QuestionListForSelfResp");

        // This runs right after the request is queued, not when it completes, so the swipe spinner
        // stops before any data arrives.
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Applies a successful page. For an empty page, REQUEST and REFRESH show the no-data message,
     * while ADDMORE ends paging and leaves the list as it is.
     */
    private void refreshData(QuestionListForSelfResp publicResp) {
        mMyQuestionList.finishLoading();
        hideLoading();
        hideDataFailText();
        mRefreshLayout.setRefreshing(false);
        if (publicResp.getQuestionList() == null || publicResp.getQuestionList().size() == 0) {
            if (state == REQUEST || state == REFRESH) {
                showDataFailText(getString(R.string.my_question_none_data));
            } else {
                LogManager.d(TAG, "no more data");
                mMyQuestionList.setAddMore(false);
            }
            return;
        }

        // With limit 20, a page of 20 items keeps load-more on and a page of 7 turns it off. In
        // both cases lastQusId becomes the last item's id.
        int count = publicResp.getQuestionList().size();
        lastQusId = publicResp.getQuestionList().get(count - 1).getQuestionId();
        mMyQuestionList.setAddMore(count >= limit);
        if (state == REQUEST || state == REFRESH) {
            // mAdapter is already created in initView, so this branch only runs if it is null at
            // this point.
            if (mAdapter == null) {
                mAdapter = new QuestionMineAdapter(this);
                Utils.setAbsListViewAnimations(mMyQuestionList, mAdapter);
            }
            mAdapter.setDatas(publicResp.getQuestionList());
            // Scrolls back to the top after the list contents are replaced.
            mMyQuestionList.setSelection(0);
        } else {
            if (mAdapter != null) {
                mAdapter.addMoreDatas(publicResp.getQuestionList());
            }
        }
    }

    /**
     * Chooses the error display by state. REQUEST swaps the loading view for the fail screen,
     * ADDMORE puts the text in the list footer, and REFRESH shows a toast with an empty suffix.
     */
    private void requestError(Object object) {
        if (state == REQUEST) {
            showDataFailText(getFailText(object));
            hideLoading();
        } else if (state == ADDMORE) {
            mMyQuestionList.errorLoad(getFailText(object));
        } else {
            mRefreshLayout.setRefreshing(false);
            ToastUtils.showShort(getToastFailText(object, ""));
        }
    }


    @OnClick(R.id.back)
    void click() {
        finish();
    }

    @OnClick(R.id.question_my_fail)
    void dataFail() {
        hideDataFailText();
        showLoading();
        state = REQUEST;
        requestData(null);
    }

    /**
     * The data container and the fail container are both hidden while loading.
     */
    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mDataContainer.setVisibility(View.GONE);
        mLoadFailContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the data container but leaves the fail container untouched, so callers show or hide it
     * separately.
     */
    private void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
        mDataContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Get the fail tip
     */
    private String getFailText(Object object) {
        // Each later check overrides the earlier ones: a server message beats no-network, which
        // beats the generic load failure. For example, being offline and getting a BaseResp gives
        // the server message.
        String tip = getString(R.string.student_load_fail2);
        if (!AppUtils.getNetWorkStatus(this)) {
            tip = getString(R.string.student_no_internet);
        }
        if (object instanceof BaseResp) {
            tip = ((BaseResp) object).getResponseMsg();
        }
        return tip;
    }

    /**
     * Uses the same order of checks as getFailText but has no default text. A non-empty tip is
     * joined to msg with a comma, so tip A and msg B give A,B, while an empty tip returns msg
     * alone.
     */
    private String getToastFailText(Object object, String msg) {
        String tip = "";
        if (!AppUtils.getNetWorkStatus(this)) {
            tip = getString(R.string.student_no_internet);
        }
        if (object instanceof BaseResp) {
            tip = ((BaseResp) object).getResponseMsg();
        }
        return (tip.equals("") ? tip : tip + ",") + msg;
    }

    /**
     * 加载失败
     *
     * @param message
     */
    private void showDataFailText(String message) {
        if (mLoadFailContainer != null) {
            mLoadFailContainer.setVisibility(View.VISIBLE);
            if (mLoadingFailTips != null) {
                mLoadingFailTips.setText(message);
            }
            // The animation is attached each time the fail screen is shown, so its children slide
            // in from the bottom on the next layout pass.
            setLayoutAnimation(mLoadFailContainer);
        }
    }

    private void setLayoutAnimation(ViewGroup container) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.move_from_bottom);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // The delay is a fraction of the animation's duration, applied between successive
        // children.
        controller.setDelay(0.3f);
        container.setLayoutAnimation(controller);
    }

    private void hideDataFailText() {
        if (mLoadFailContainer != null) {
            mLoadFailContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending list request by its tag so its listeners are not called after the
        // activity is destroyed.
        RequestManager.cancelAll("QuestionListForSelfResp");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 33 reloads the first page in REFRESH mode, and clears the load-more
        // footer state first.
        if (resultCode == 33) {
            state = REFRESH;
            mMyQuestionList.finishLoading();
            requestData(null);
        }
    }
}
