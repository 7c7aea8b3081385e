/*
 * Shows the signed-in user's question-and-answer messages in a paged list with pull-to-refresh and
 * a footer that loads the next page. The load method decides between fetching the first page,
 * showing a loading state while a login is in progress, and showing the login prompt.
 * loadMessageList sends the request and routes its outcome to loadMessageListSuccess or
 * loadMessageListError. Those choose which one of five mutually exclusive views is visible: list,
 * loading, no data, failure, or login prompt. The flags isLoading, isFinish and isLoadFirst are
 * shared by these methods, the scroll listener and the refresh listener, which use them to block
 * overlapping or needless requests.
 */
package com.dralatro.oneononetutor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcommon.Utils;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.adapter.QAMsgAdapter;
import com.dralatro.oneononetutor.adapter.SysMsgAdapter;
import com.dralatro.oneononetutor.api.RequestManager;
import com.dralatro.oneononetutor.bean.BaseBean;
import com.dralatro.oneononetutor.bean.MessageDetailBean;
import com.dralatro.oneononetutor.bean.MessageListBean;
import com.dralatro.oneononetutor.event.LoginSuccessEvent;
import com.dralatro.oneononetutor.event.UpdateMessageTipNumEvent;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.helper.RequestHelper;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.oneononetutor.square.activity.QuestionDeTailsActivity;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.PersonalCacheUtil;
import com.dralatro.oneononetutor.util.TransitionAnimUtil;
import com.dralatro.oneononetutor.view.LoadingFooter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QAMsgFragment extends BaseMsgFragment {
    private static final String TAG = "QAMsgFragment";

    @InjectView(com.jit.video.R.id.listView)
    ListView mListView;

    @InjectView(R.id.swipeLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @InjectView(R.id.get_data_fail)
    TextView getDataFail;

    @InjectView(R.id.no_login_view)
    View noLoginVeiw;

    @InjectView(com.dralatro.casuallook.R.id.loading_container)
    View loading;

    @InjectView(com.dralatro.login.R.id.no_data_container)
    View noDataContainer;

    /**
     * Set in onDestroyView so request callbacks that arrive after the views were reset to null do
     * nothing.
     */
    private boolean isDestroyed = false;
    private boolean isLoading;
    private boolean isFinish;
    /**
     * True for load() and false for loadNext(); decides whether results replace or extend the list
     * and whether loading shows full-screen or in the footer.
     */
    private boolean isLoadFirst;
    /**
     * Page size sent to the server; a page shorter than this marks the end of the list.
     */
    public static final int PAGE_COUNT = 20;

    private static final int TYPE_QA = 2;//问答

    QAMsgAdapter mAdapter;
    LoadingFooter mFootView;

    private static final int REQUEST_CODE = 1;

    public static QAMsgFragment newInstance() {
        return new QAMsgFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sys_msg, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields must be injected before setupSwipeRefreshLayout and the header and footer calls
        // below use them.
        ButterKnife.inject(this, view);
        isDestroyed = false;
        EventBus.getDefault().register(this);
        setupSwipeRefreshLayout();
        // The adapter and its data survive view recreation, while the footer and header are
        // rebuilt with every new view.
        if (mAdapter == null) {
            mAdapter = new QAMsgAdapter(getActivity());
            mAdapter.setItemvClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obg = v.getTag();
                    QAMsgFragment.this.startQAContentActivity(obg);
                }
            });
        }
        mFootView = new LoadingFooter(getActivity());
        // Header and footer are added here, before loadMessageFirst attaches the adapter.
        mListView.addHeaderView(new View(getActivity()));
        mListView.addFooterView(mFootView.getView());
    }


    private void startQAContentActivity(Object obj) {
        String questionId = "";
        String messageId = "";
        // A tag that is missing or not a MessageDetailBean leaves questionId empty, so nothing is
        // opened.
        if (obj != null && obj instanceof MessageDetailBean) {
            questionId = ((MessageDetailBean) obj).getQuestionId();
            messageId = ((MessageDetailBean) obj).getMessageId();
        }
        if (!TextUtils.isEmpty(questionId)) {
            Intent intent = new Intent(getActivity(), QuestionDeTailsActivity.class);
            intent.putExtra("question_id", questionId);
            TransitionAnimUtil.startActivityWithAnimation(this, intent);

            // The message is marked read only when a detail screen was actually started.
            requestMarkHadRead(messageId);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests under this tag are cancelled along with the view.
        RequestManager.cancelAll("get message list");
        isDestroyed = true;
        ButterKnife.reset(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads from the first page once a LoginSuccessEvent arrives on the main thread.
     */
    public void onEventMainThread(LoginSuccessEvent event) {
        LogHelper.D(TAG, "receive event: " + event.message);
        load();
    }

    private void setupSwipeRefreshLayout() {
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_green,
                R.color.theme_origin, R.color.theme_blue);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running request only stops the spinner, so two requests never
                // overlap from here.
                if (!isLoading) {
                    load();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void refreshComplete() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * 首次加载或者刷新
     */
    protected void load() {
        isLoadFirst = true;
        isFinish = false;
        // Signed in: fetch page one. Login in progress: show the loading state and wait for
        // LoginSuccessEvent. Otherwise: show the login prompt.
        if (PersonalCenterHelper.isLogin())
            loadMessageFirst();
        else if (MainApplication.getmMainActivity() != null &&
                MainApplication.getmMainActivity().isLogining()) {
            showLoading();

        } else {
            showNoLoginView();
        }

    }


    private void loadMessageFirst() {
        // The adapter and scroll listener are attached only when the list has no adapter or holds
        // a SysMsgAdapter.
        if (mListView.getAdapter() == null || mListView
                .getAdapter() instanceof SysMsgAdapter) {
            Utils.setAbsListViewAnimations(mListView, mAdapter);
            mListView.setOnScrollListener(onScrollListener);
        }
        loadMessageList(null);
    }

    /**
     * Uses the id of the last loaded message as the cursor; with an empty list the cursor stays
     * null, which requests the first page again.
     */
    private void loadNext() {
        isLoadFirst = false;
        String messageId = null;
        int size = mAdapter.getData().size();
        if (size > 0) {
            messageId = mAdapter.getData().get(size - 1)
                    .getMessageId();
        }

        loadMessageList(messageId);
    }

    private void loadMessageList(String lastMessageId) {
        RequestHelper mRequestHelper = new RequestHelper(getActivity());
        mRequestHelper.setOnRequestStateChangedListener(new RequestHelper
                .onRequestStateChanged() {
            @Override
            public void startRequest(int requestType) {
                // Set again here because the refresh and load paths do not set it before starting.
                isLoading = true;
                showLoading();
            }

            @Override
            public void endRequest(String msg, int requestType, int state, Object object) {
                if (!isDestroyed) {
                    hideLoading();
                    isLoading = false;

                    // Only these three states change the list; any other state just hides the
                    // loading view.
                    if (state == RequestHelper.MSG_SUCCESS) {
                        MessageListBean info = (MessageListBean) object;
                        LogHelper.LOGD(TAG, "loadMessageList-->" + object);
                        loadMessageListSuccess(info);
                    }
                    if (state == RequestHelper.MSG_ERROR) {
                        LogHelper.LOGD(TAG, "loadMessageList= state == RequestHelper" +
                                ".MSG_ERROR");
                        LogHelper.LOGD(TAG, "error-->" + object);
                        loadMessageListError(object);
                    }
                    if (state == RequestHelper.MSG_REQUEST_ERROR) {
                        LogHelper.LOGD(TAG, "loadMessageList= state == RequestHelper" +
                                ".MSG_REQUEST_ERROR");
                        LogHelper.LOGD(TAG, "error-->" + object);
                        loadMessageListError(object);
                    }
                }
            }

            @Override
            public void cancelRequest(String msg) {

            }
        });
        HashMap<String, String> header = NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client",
                PersonalCenterHelper.getToken());
        // Builds the list address from the user id, PAGE_COUNT, the cursor (null for the first
        // page) and TYPE_QA, and sends it with the client and token headers.
        mRequestHelper
                .startRequest(ServerAddressFactory.getBuilder().getMessageList(PersonalCenterHelper
                        .getUserid(), PAGE_COUNT, lastMessageId, TYPE_QA),
                        header, null, RequestHelper.TYPE_GET_MEESSAGE_LIST);
    }

    private void loadMessageListError(Object object) {
        // A failed next page keeps the shown list and reports only in the footer; the failure view
        // replaces everything on a first load or when nothing is shown yet.
        if (isLoadFirst || AppUtils.ListIsEmpty(mAdapter.getData()))
            showGetDataFailView(getFailText());
        mFootView.setState(LoadingFooter.State.Fail);
    }

    private void loadMessageListSuccess(MessageListBean info) {
        List<MessageDetailBean> mDataList = new ArrayList<>();
        if (!AppUtils.ListIsEmpty(mAdapter.getData())) {
            mDataList.addAll(mAdapter.getData());
        }
        // Existing rows are copied first and then dropped on a first load, so a refresh replaces
        // the list while a next page appends to it.
        if (isLoadFirst) {
            mDataList.clear();
        }
        if (!AppUtils.ListIsEmpty(info.getmList())) {
            mDataList.addAll(info.getmList());
        }

        // For example, with 20 rows shown, a next page of 5 gives 25 rows and sets isFinish, so
        // scrolling stops requesting more; a full page of 20 leaves it false.
        if (AppUtils.ListIsEmpty(info.getmList()) || info.getmList().size() < PAGE_COUNT) {
            isFinish = true;
            mFootView.setState(LoadingFooter.State.TheEnd);
        }

        mAdapter.setData(mDataList);

        // The no-data view appears only when a first load returns nothing; an empty later page
        // keeps the list visible.
        if (AppUtils.ListIsEmpty(info.getmList()) && isLoadFirst) {
            showNoData();
        } else {
            showContent();
        }

        // Clears the stored QA unread flag for this user, then posts UpdateMessageTipNumEvent to
        // its subscribers.
        PersonalCacheUtil.saveQAUnreadMessageFlag(getActivity(), PersonalCenterHelper.getUserid
                (), false);

        EventBus.getDefault().post(new UpdateMessageTipNumEvent());

    }

    @OnClick(R.id.get_data_fail)
    void getDataFail() {
        hideGetDataFailView();
        load();
    }

    @OnClick(R.id.login_now)
    void onLoginClick() {
        startLoginActivity();
    }

    private void showGetDataFailView(String tipInfo) {
        getDataFail.setText(tipInfo);
        getDataFail.setVisibility(View.VISIBLE);
        hideNoData();
        hideLoading();
        hideContent();
        hideNoLoginView();
    }

    private void showLoading() {
        // Next-page loads show progress in the footer only, leaving the list visible.
        if (!isLoadFirst) {
            mFootView.setState(LoadingFooter.State.Loading);
        } else {
            if (loading != null) {
                // On a signed-in refresh with rows already shown, it returns here and leaves the
                // list and the swipe spinner visible; this skips the hide calls below as well.
                if (PersonalCenterHelper.isLogin() && !AppUtils.ListIsEmpty(mAdapter.getData()))
                    return;
                loading.setVisibility(View.VISIBLE);
            }
            hideNoData();
            hideGetDataFailView();
            hideContent();
            hideNoLoginView();
        }
    }

    private void showNoData() {
        noDataContainer.setVisibility(View.VISIBLE);
        hideGetDataFailView();
        hideLoading();
        hideContent();
        hideNoLoginView();
    }

    private void showContent() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        hideGetDataFailView();
        hideLoading();
        hideNoData();
        hideNoLoginView();
    }

    private void showNoLoginView() {
        noLoginVeiw.setVisibility(View.VISIBLE);
        hideGetDataFailView();
        hideLoading();
        hideNoData();
        hideContent();
    }

    private void hideLoading() {
        // Also stops the pull-to-refresh spinner.
        refreshComplete();
        loading.setVisibility(View.GONE);
    }

    private void hideContent() {
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    private void hideNoData() {
        noDataContainer.setVisibility(View.GONE);
    }

    private void hideGetDataFailView() {
        getDataFail.setVisibility(View.GONE);
    }

    private void hideNoLoginView() {
        noLoginVeiw.setVisibility(View.GONE);
    }

    private String getFailText(Object object) {
        String string = getString(R.string.student_load_fail2);
        if (!AppUtils.getNetWorkStatus(getActivity())) {
            string = getString(
                    R.string.student_no_internet);
        }

        // A BaseBean's own message replaces the default text; either way the retry hint is
        // appended after a comma.
        return (object instanceof BaseBean ? ((BaseBean) object).getMsg() : string) + "," +
                getString(
                        R.string.student_click_retry);
    }

    /**
     * Passes a plain Object, so the text is always the no-internet or generic load-failure message
     * plus the retry hint.
     */
    private String getFailText() {
        return getFailText(new Object());
    }

    /**
     * 滚动到底部时加载下一页
     */
    final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the empty header and the footer, so this fires once the list rests
            // with the footer in view.
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view
                    .getCount() - 1) {

                // isLoading is set at once so further idle events cannot start a second request
                // before startRequest runs.
                if (!isFinish && !isLoading) {
                    isLoading = true;
                    loadNext();
                }
            }

        }
    };

    /**
     * Both this and onResume call load, and each starts over from the first page.
     */
    @Override
    protected void lazyLoad() {
        load();
    }

    public void startLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        Bundle bundle = new Bundle();
        // The login screen receives UNKNOWN_START under "after_login_start" and is started for a
        // result with REQUEST_CODE.
        bundle.putInt("after_login_start", LoginActivity.UNKNOWN_START);
        intent.putExtras(bundle);
        TransitionAnimUtil.startActivityForResultWithAnimation(this, intent, REQUEST_CODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked; the extra that is read is not used, and no reload happens
        // here.
        if (resultCode == Activity.RESULT_OK) {
            data.getExtras().get("resultDate");
            LogHelper.D(TAG, "xxxx");

        }
    }
}
