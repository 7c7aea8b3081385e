/*
 * Lists the current user's adopted answers, loaded page by page from the server into a
 * pull-to-refresh list. A state field records why the current request was made: first load or
 * retry (REQUEST), swipe refresh (REFRESH) or paging (ADDMORE). refreshData and requestError read
 * that field to decide whether to replace the list, append to it, and where to show an error.
 * loadDatas is the one place requests are sent; it cancels any pending request first, so only the
 * latest response updates the screen. Paging sends the id of the last shown answer as a cursor.
 */
package com.dralatro.oneononetutor.square.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.dralatro.oneononetutor.activities.newui.BaseActivity;
import com.dralatro.oneononetutor.adapter.AnswerAdoptAdapter;
import com.dralatro.oneononetutor.api.RequestManager;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.square.contract.AnswerListForAdoptResp;
import com.dralatro.oneononetutor.square.contract.BaseResp;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.view.PullDownRefreshListView;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class QuestionAdoptListActivity extends BaseActivity {

    private static final String TAG = QuestionAdoptListActivity.class.getSimpleName();

    @InjectView(R.id.adopt_refresh)
    SwipeRefreshLayout mRefresh;
    @InjectView(R.id.adopt_data_container)
    RelativeLayout mDataContainer;
    @InjectView(com.dralatro.casuallook.R.id.loading_container)
    LinearLayout loading;
    @InjectView(R.id.list_adopt)
    PullDownRefreshListView mAnswerAdoptList;
    @InjectView(R.id.my_answer_adopt_fail)
    TextView getDataFail;

    @InjectView(R.id.my_answer_adopt_data_fail_container)
    LinearLayout mDataFailContainer;

    private static final int REQUEST = 0;
    private static final int REFRESH = 1;
    private static final int ADDMORE = 2;
    /**
     * Starts as REQUEST, so the load from onCreate counts as a full load. Each trigger sets the
     * field before calling loadDatas, and no response handler resets it.
     */
    private int state = REQUEST;
    private static final int LIMIT = 20;
    /**
     * Cursor for the next page: the answer id of the last item in the most recent non-empty page.
     * Refresh and retry pass null instead of this value.
     */
    private String lastAnswerId;
    private AnswerAdoptAdapter adapter;

    private Gson mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_adopt_list);
        initSystemBar(this);
        ButterKnife.inject(this);
        mGson = new Gson();
        initView();
        // The data container stays hidden behind the loading view until hideLoading runs from
        // refreshData or requestError.
        showLoading();
        mAnswerAdoptList.finishLoading();
        loadDatas(null);
    }

    private void initView() {

        mRefresh.setColorSchemeResources(com.dralatro.login.R.color.theme_green, R.color.theme_origin,
                R.color.theme_blue);
        mRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mAnswerAdoptList.finishLoading();
                state = REFRESH;
                loadDatas(null);
            }
        });

        adapter = new AnswerAdoptAdapter(this);
        Utils.setAbsListViewAnimations(mAnswerAdoptList, adapter);
        // Adds an empty header that is not selectable, so tapping it never reaches the item
        // listener or its cast.
        mAnswerAdoptList.addHeaderView(new View(this), null, false);
        mAnswerAdoptList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnswerListForAdoptResp.AnswerAdopted answerAdopted = (AnswerListForAdoptResp.AnswerAdopted) parent.getItemAtPosition(position);
                // A flag of 1 marks a deleted question, so a toast is shown instead of the details
                // screen. Otherwise the details screen receives the question id under
                // "question_id".
                if (answerAdopted.getIsQuestionDelete() == 1) {
                    ToastUtils.showShort(getResources().getString(R.string.question_has_deleted));
                } else {
                    Intent intent = new Intent(QuestionAdoptListActivity.this,QuestionDeTailsActivity.class);
                    intent.putExtra("question_id",answerAdopted.getQuestionId());
                    startActivity(intent);
                }
            }
        });
        mAnswerAdoptList.setOnLoadListener(new PullDownRefreshListView.OnLoadListener() {
            @Override
            public void onLoad(PullDownRefreshListView pullableListView) {
                // Stops any swipe spinner so the refresh and paging indicators never show
                // together. It then requests the page after lastAnswerId.
                mRefresh.setRefreshing(false);
                state = ADDMORE;
                loadDatas(lastAnswerId);
            }
        });
    }

    private void loadDatas(String lastAnswerId) {
        // Drops pending requests that carry the same tag as the one sent below. This way a refresh
        // racing a page load cannot let an older response overwrite the newer state.
        RequestManager.cancelAll("AnswerListForAdopt");
        NetHelper.getJSONRequest(ServerAddressFactory.getBuilder().getAnswerListForAdopt(PersonalCenterHelper.getUserid(), lastAnswerId, LIMIT), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The JSON is turned back into text and parsed with Gson. A null result shows the
                // empty-data message, responseNo 0 counts as success, and any other value goes to
                // requestError with the parsed response.
                AnswerListForAdoptResp resp = mGson.fromJson(String.valueOf(response), AnswerListForAdoptResp.class);
                if (resp == null) {
                    showDataFailText(QuestionAdoptListActivity.this.getString(R.string.my_answer_adopt_none_data));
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
                // A plain Object carries no server message, so getFailText falls back to the
                // no-network or generic text.
                requestError(new Object());
            }
        }, NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client", PersonalCenterHelper.getToken()), "AnswerListForAdopt");
    }

    private void refreshData(AnswerListForAdoptResp resp) {
        // Every loading and error indicator is cleared before the data is examined, so each path
        // below starts from the list being shown.
        mAnswerAdoptList.finishLoading();
        hideLoading();
        hideDataFailText();
        mRefresh.setRefreshing(false);
        List<AnswerListForAdoptResp.AnswerAdopted> result = resp.getAnswerAdopteds();
        if (result == null) {
            if (state == REQUEST || state == REFRESH) {
                showDataFailText(getString(R.string.my_answer_adopt_none_data));
            }
        } else {
            doRemoveNullData(result);
            int len = result.size();
            if (len != 0) {
                // The last item's id becomes the cursor that the next ADDMORE request sends.
                lastAnswerId = result.get(len - 1).getAnswerId();
                // A full page means more may follow: with LIMIT 20, a page of 20 keeps load-more
                // on, while a page of 7 turns it off.
                mAnswerAdoptList.setAddMore(len >= LIMIT);
                // First loads and refreshes replace the adapter's data and scroll back to the top;
                // paging appends to the existing data instead.
                if (state == REQUEST || state == REFRESH) {
                    if (adapter == null) {
                        adapter = new AnswerAdoptAdapter(QuestionAdoptListActivity.this);
                        Utils.setAbsListViewAnimations(mAnswerAdoptList, adapter);
                    }
                    adapter.setDatas(result);
                    mAnswerAdoptList.setSelection(0);
                } else {
                    if (adapter != null) {
                        adapter.addMoreDatas(result);
                    }
                }
            } else {
                // An empty first page or refresh shows the empty-data message. An empty later page
                // only turns load-more off.
                if (state == REQUEST || state == REFRESH) {
                    showDataFailText(getString(R.string.my_answer_adopt_none_data));
                } else {
                    LogManager.d(TAG, "no more data");
                    mAnswerAdoptList.setAddMore(false);
                }
            }
        }
    }

    /**
     * Removes null entries at the head of the list.
     *
     * @param list
     */
    private void doRemoveNullData(List<AnswerListForAdoptResp.AnswerAdopted> list) {
        if (list == null || list.size() < 1) {
            return;
        }
        Iterator<AnswerListForAdoptResp.AnswerAdopted> iterator = list.iterator();
        // The loop stops at the first non-null item, which next() has consumed but not removed. So
        // [null, null, a, null] becomes [a, null].
        while (iterator.hasNext() && iterator.next() == null) {
            iterator.remove();
        }
    }

    private void requestError(Object object) {
        // Where the error appears depends on state. A first load or retry shows tappable failure
        // text in place of the data, a page load hands the text to the list's errorLoad, and a
        // refresh stops the spinner and shows a toast.
        if (state == REQUEST) {
            showDataFailText(getFailText(object));
            hideLoading();
        } else if (state == ADDMORE) {
            mAnswerAdoptList.errorLoad(getFailText(object));
        } else {
            mRefresh.setRefreshing(false);
            ToastUtils.showShort(getToastFailText(object));
        }
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        mDataContainer.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
        mDataContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the message by precedence: the generic failure text, replaced by the no-network text
     * when the device is offline, replaced in turn by the server's message when the argument is a
     * BaseResp. The retry hint is appended after a comma. For example, a network error while
     * offline gives the no-network text, a comma and the retry hint.
     */
    private String getFailText(Object object) {
        String failText = getString(R.string.student_load_fail2);
        if (!AppUtils.getNetWorkStatus(this)) {
            failText = getString(R.string.student_no_internet);
        }
        if (object instanceof BaseResp) {
            failText = ((BaseResp) object).getResponseMsg();
        }
        failText += "," + getString(R.string.student_click_retry);
        return failText;
    }

    /**
     * Uses the same precedence as getFailText but leaves out the retry hint, since the toast is
     * not tied to the retry handler.
     */
    private String getToastFailText(Object object) {
        String failText = getString(R.string.student_load_fail2);
        if (!AppUtils.getNetWorkStatus(this)) {
            failText = getString(R.string.student_no_internet);
        }
        if (object instanceof BaseResp) {
            failText = ((BaseResp) object).getResponseMsg();
        }
        return failText;
    }

    private void showDataFailText(String failText) {
        // Each view is checked for null before use, and the container's slide-in animation is set
        // again each time it is shown.
        if (mDataFailContainer != null) {
            mDataFailContainer.setVisibility(View.VISIBLE);
            if (getDataFail != null) {
                getDataFail.setText(failText);
            }
            setLayoutAnimation(mDataFailContainer);
        }
    }

    private void setLayoutAnimation(ViewGroup viewGroup) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.move_from_bottom);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // Each child starts 0.3 of the animation's duration after the one before it, in layout
        // order.
        controller.setDelay(0.3f);
        viewGroup.setLayoutAnimation(controller);
    }

    private void hideDataFailText() {
        if (mDataFailContainer != null) {
            mDataFailContainer.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.back)
    void click(View view) {
        finish();
    }

    @OnClick(R.id.my_answer_adopt_fail)
    void dataFail() {
        // Tapping the failure text restarts a full first load. The error is hidden, the loading
        // view returns and state goes back to REQUEST, so the response replaces the list.
        hideDataFailText();
        showLoading();
        state = REQUEST;
        loadDatas(null);
    }

}
