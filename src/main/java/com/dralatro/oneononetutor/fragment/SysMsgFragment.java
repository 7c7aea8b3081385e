/*
 * Shows system messages in a fragment. A signed-in user gets a paged personal list, a user who is
 * not signed in gets one unpaged public list, and while a login is in progress only the spinner
 * shows. load() restarts from the first page on resume, on un-hiding, on login events, on
 * pull-to-refresh and on the retry text; it picks the branch and binds the matching adapter to the
 * ListView. Request callbacks feed the success and error handlers, which switch the screen among
 * loading, content, empty and failed views. The flags isLoading, isFinish and isLoadFirst are
 * shared by the loaders, the scroll listener and showLoading.
 */
package com.dralatro.oneononetutor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import com.dralatro.oneononetutor.activities.newui.MessageContentActivity;
import com.dralatro.oneononetutor.adapter.SysMsgAdapter;
import com.dralatro.oneononetutor.adapter.SysPubMsgAdapter;
import com.dralatro.oneononetutor.api.RequestManager;
import com.dralatro.oneononetutor.bean.BaseBean;
import com.dralatro.oneononetutor.bean.BaseMessageDetailBean;
import com.dralatro.oneononetutor.bean.MessageDetailBean;
import com.dralatro.oneononetutor.bean.MessageListBean;
import com.dralatro.oneononetutor.bean.MessagePublicDetailBean;
import com.dralatro.oneononetutor.bean.MessagePublicListBean;
import com.dralatro.oneononetutor.event.LoginSuccessEvent;
import com.dralatro.oneononetutor.event.UpdateMessageTipNumEvent;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.helper.RequestHelper;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.PersonalCacheUtil;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.util.TransitionAnimUtil;
import com.dralatro.oneononetutor.view.LoadingFooter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.simcpux.MD5;

public class SysMsgFragment extends BaseMsgFragment{

    /**
     * Page size asked of the server; a page shorter than this marks the end of the personal list.
     */
    public static final int PAGE_COUNT = 20;

    private static final String TAG = "SysMsgFragment";

    public static SysMsgFragment newInstance() {
        return new SysMsgFragment();
    }

    @InjectView(com.jit.video.R.id.listView)
    ListView mListView;

    @InjectView(com.dralatro.casuallook.R.id.loading_container)
    View loading;

    @InjectView(com.dralatro.justalkstudent.R.id.get_data_fail)
    TextView getDataFail;

    @InjectView(com.dralatro.login.R.id.no_data_container)
    View noDataContainer;

    @InjectView(com.dralatro.justalkstudent.R.id.swipeLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Adapters and their lists live on the fragment, not on the view, so they are built once and
     * keep their data when the view is recreated.
     */
    SysMsgAdapter mAdapter;
    SysPubMsgAdapter mPubAdapter;

    List<MessageDetailBean> mDataList;
    List<MessagePublicDetailBean> mDataPubList;

    /**
     * Adapter currently bound to mListView; its type tells which list is showing, and null means
     * none is bound to the current view yet.
     */
    BaseAdapter curAdapter;

    LoadingFooter mFootView;

    /**
     * Set once a page comes back shorter than PAGE_COUNT; it stops the scroll listener from asking
     * for more until load() resets it.
     */
    private boolean isFinish;

    /**
     * True while a personal-list request runs; it blocks both scroll paging and pull-to-refresh
     * from starting a second request.
     */
    private boolean isLoading;

    /**
     * True while the first page is loading: success then clears the list first, and showLoading
     * uses the full-screen spinner instead of the footer.
     */
    private boolean isLoadFirst;

    /**
     * Set in onDestroyView so that responses arriving later return before touching views that have
     * been reset.
     */
    private boolean isDestroyed;
    private boolean needReloadFlag; // 标记因fragment隐藏而应加载而未加载标志

    /**
     * Message type sent with the personal list request.
     */
    private static final int TYPE_SYS = 1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sys_msg, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        isDestroyed = false;
        // Cleared so that load() binds an adapter to this newly inflated ListView even if one was
        // bound to the previous view.
        curAdapter = null;
        // Paired with unregister in onDestroyView; delivers LoginSuccessEvent to
        // onEventMainThread.
        EventBus.getDefault().register(this);

        setupSwipeRefreshLayout();

        if (mDataPubList == null) {
            mDataPubList = new ArrayList<MessagePublicDetailBean>();
        }
        if (mPubAdapter == null) {
            mPubAdapter = new SysPubMsgAdapter(getActivity(), mDataPubList);
            mPubAdapter.setItemvClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each row's tag carries its message bean; public messages are only opened,
                    // never marked read.
                    Object obg = view.getTag();
                    startMessageContentActivity(obg);
                }
            });
        }

        if (mDataList == null) {
            mDataList = new ArrayList<MessageDetailBean>();
        }
        if (mAdapter == null) {
            mAdapter = new SysMsgAdapter(getActivity(), mDataList);
            mAdapter.setItemvClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object obg = view.getTag();
                    // Messages with a URL are opened in MessageContentActivity. Those without one
                    // are marked read instead: status 1 is set locally and the list is redrawn at
                    // once, then markHadRead sends the id on.
                    if (obg != null) {
                        startMessageContentActivity(obg);
                        MessageDetailBean bean = (MessageDetailBean) obg;
                        if (TextUtils.isEmpty(bean.getUrl())) {
                            bean.setStatus(1);
                            mAdapter.notifyDataSetChanged();
                            markHadRead(bean.getMessageId());
                        }
                    }
                }
            });
        }
        mFootView = new LoadingFooter(getActivity());

        // An empty header view; it and the footer both count in ListView.getCount(), which the
        // scroll listener compares against.
        mListView.addHeaderView(new View(getActivity()));
        mListView.addFooterView(mFootView.getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page each time the fragment resumes.
        load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests in flight by tag; any callback that still arrives sees isDestroyed and
        // returns.
        RequestManager.cancelAll("get message public list");
        RequestManager.cancelAll("get message list");

        isDestroyed = true;
        ButterKnife.reset(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            load();
        }
    }

    public void onEventMainThread(final LoginSuccessEvent event) {
        LogHelper.D(TAG, "receive event: " + event.message);
        load();
    }

    private void setupSwipeRefreshLayout() {
        swipeRefreshLayout.setColorSchemeResources(com.dralatro.login.R.color.theme_green, R.color.theme_origin,
                R.color.theme_blue);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh gesture made while a request runs is dropped and its spinner stopped
                // at once, so requests never overlap.
                if (!isLoading) {
                    load();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void refreshComplete() {
        // Null-checked because the view fields are cleared in onDestroyView.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    protected void load() {
        // A hidden fragment does not load; needReloadFlag records the skipped load, and
        // onHiddenChanged calls load() again when the fragment is shown.
        if(isHidden()){
            needReloadFlag = true;
            return;
        }
        needReloadFlag = false;

        // Every call restarts at the first page and turns paging back on.
        isLoadFirst = true;
        isFinish = false;

        mFootView.setState(LoadingFooter.State.Idle);
        // Signed in loads the personal list; login in progress only shows the spinner and waits
        // for LoginSuccessEvent; otherwise the public list loads.
        if (PersonalCenterHelper.isLogin()) {
            loadMessageFirst();
        }
        else if (MainApplication.getmMainActivity() != null && MainApplication.getmMainActivity().isLogining()) {
            showLoading();
        } else {
            loadPublicFirst();
        }
    }

    private void loadPublicFirst() {
        // Rebinds only when the public adapter is not already current; clearing the scroll
        // listener turns off paging, since the public list comes in one response.
        if (curAdapter == null || !(curAdapter instanceof SysPubMsgAdapter)) {
            Utils.setAbsListViewAnimations(mListView, mPubAdapter);
            curAdapter = mPubAdapter;
            mListView.setOnScrollListener(null);
        }
        loadPublicList();
    }

    private void loadMessageFirst() {
        if (curAdapter == null || !(curAdapter instanceof SysMsgAdapter)) {
            Utils.setAbsListViewAnimations(mListView, mAdapter);
            curAdapter = mAdapter;
            mListView.setOnScrollListener(onScrollListener);
        }
        // A null cursor asks for the first page.
        loadMessageList(null);
    }

    private void loadNext() {
        // Cursor paging: the next page is asked for after the id of the last message held. With 20
        // messages loaded the request carries the 20th message's id; with none it carries null,
        // like a first load.
        isLoadFirst = false;
        String messageId = null;
        int size = mAdapter.getData().size();
        if (size > 0) {
            messageId = mAdapter.getData().get(size - 1).getMessageId();
        }
        loadMessageList(messageId);
    }

    private void loadMessageList(String lastMessageId) {
        RequestHelper mRequestHelper = new RequestHelper(getActivity());
        mRequestHelper.setOnRequestStateChangedListener(new RequestHelper.onRequestStateChanged() {
            @Override
            public void startRequest(int requestType) {
                isLoading = true;
                showLoading();
            }

            @Override
            public void endRequest(String tag, int requestType, int state, Object object) {
                if (isDestroyed)
                    return;
                hideLoading();
                isLoading = false;
                if (state == RequestHelper.MSG_SUCCESS) {
                    MessageListBean info = (MessageListBean) object;
                    LogHelper.LOGD(TAG, "loadMessageList-->" + object);
                    loadMessageListSuccess(info);
                }
                if (state == RequestHelper.MSG_ERROR) {
                    LogHelper.LOGD(TAG, "loadMessageList= state == RequestHelper.MSG_ERROR");
                    LogHelper.LOGD(TAG, "error-->" + object);
                    loadMessageListError(object);
                }
                if (state == RequestHelper.MSG_REQUEST_ERROR) {
                    LogHelper.LOGD(TAG, "loadMessageList= state == RequestHelper.MSG_REQUEST_ERROR");
                    LogHelper.LOGD(TAG, "error-->" + object);
                    loadMessageListError(object);
                }
            }

            @Override
            public void cancelRequest(String requestType) {

            }
        });
        // Personal requests carry the signed-in user's token in the headers.
        HashMap<String, String> map = NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client",
                PersonalCenterHelper.getToken());
        // Asks for up to PAGE_COUNT messages of type TYPE_SYS for the current user, after
        // lastMessageId.
        mRequestHelper.startRequest(ServerAddressFactory.getBuilder().getMessageList(PersonalCenterHelper.getUserid(),
                PAGE_COUNT, lastMessageId, TYPE_SYS), map, null, RequestHelper.TYPE_GET_MEESSAGE_LIST);
    }

    private void loadMessageListError(Object object) {
        // With nothing listed, the whole screen shows the retry text; with messages already listed
        // they stay, and the footer shows Fail along with a toast.
        if (AppUtils.ListIsEmpty(mAdapter.getData())){
            showGetDataFailView(getFailText());
        } else {
            mFootView.setState(LoadingFooter.State.Fail);
            ToastUtils.showLong(R.string.student_load_fail);
        }
    }

    final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Acts only when scrolling stops with the last row in view. getCount() includes the
            // header and footer, so with 20 messages the count is 22 and the footer sits at
            // position 21.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                int lastVisiblePosition = view.getLastVisiblePosition();
                if (lastVisiblePosition == view.getCount() - 1) {
                    if (!isFinish && !isLoading) {
                        // Set here, before the request starts, so another idle event cannot queue
                        // a second page.
                        isLoading = true;
                        loadNext();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // do nothing
        }
    };
    private void loadMessageListSuccess(MessageListBean info) {
        // A first page replaces the list; later pages append to it.
        if (isLoadFirst) {
            mDataList.clear();
        }
        if (!AppUtils.ListIsEmpty(info.getmList())) {
            mDataList.addAll(info.getmList());
        }

        // A short page ends paging: 20 items leave it open, while 7 items or none set isFinish and
        // show TheEnd.
        if (AppUtils.ListIsEmpty(info.getmList()) || info.getmList().size() < PAGE_COUNT) {
            isFinish = true;
            mFootView.setState(LoadingFooter.State.TheEnd);
        }
        mAdapter.notifyDataSetChanged();

        // The empty view appears only for an empty first page; an empty later page keeps the list
        // already shown.
        if (AppUtils.ListIsEmpty(info.getmList()) && isLoadFirst) {
            showNoData();
        } else {
            showContent();
        }

        // After each successful load, the system unread flag for this user is cleared and
        // subscribers are told to refresh the unread tip count.
        PersonalCacheUtil.saveSysUnReadMessageFlag(getActivity(), PersonalCenterHelper.getUserid(), false);
        EventBus.getDefault().post(new UpdateMessageTipNumEvent());
    }

    /**
     * Calls requestMarkHadRead for each message that is unread and has no URL; a null or empty
     * list does nothing.
     */
    private void markHadRead(List<MessageDetailBean> list) {
        if (!AppUtils.ListIsEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isRead() && TextUtils.isEmpty(list.get(i).getUrl())) {
                    requestMarkHadRead(list.get(i).getMessageId());
                }
            }
        }
    }

    private void markHadRead(String messageId) {
        requestMarkHadRead(messageId);
    }

    private void loadPublicList() {
        RequestHelper mRequestHelper = new RequestHelper(getActivity());
        mRequestHelper.setOnRequestStateChangedListener(new RequestHelper.onRequestStateChanged() {
            @Override
            public void startRequest(int requestType) {
                showLoading();
            }

            @Override
            public void endRequest(String tag, int requestType, int state, Object object) {
                if (isDestroyed)
                    return;
                hideLoading();
                isLoading = false;
                if (state == RequestHelper.MSG_SUCCESS) {
                    MessagePublicListBean info = (MessagePublicListBean) object;
                    loadAllSysMessageSuccess(info);
                }
                if (state == RequestHelper.MSG_ERROR) {
                    LogHelper.LOGD(TAG, "loadAllSysMessage= state == RequestHelper.MSG_ERROR");
                    LogHelper.LOGD(TAG, "error-->" + object);
                    loadAllSysMessageError(object);
                }
                if (state == RequestHelper.MSG_REQUEST_ERROR) {
                    LogHelper.LOGD(TAG, "loadAllSysMessage= state == RequestHelper.MSG_REQUEST_ERROR");
                    LogHelper.LOGD(TAG, "error-->" + object);
                    loadAllSysMessageError(object);
                }
            }

            @Override
            public void cancelRequest(String requestType) {

            }
        });
        // The public list needs no login, so the header's second value is an MD5 digest of the
        // client identifier rather than a user token.
        HashMap<String, String> map = NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client",
                MD5.getMessageDigest("cn.dorvemex.android.fullMark.Client".getBytes()));
        // No page size or cursor is sent: the whole public list comes in one response.
        mRequestHelper.startRequest(ServerAddressFactory.getBuilder().getMessagePublicList(), map, null, RequestHelper.TYPE_GET_MEESSAGE_PUBLIC_LIST);
    }

    private void loadAllSysMessageSuccess(MessagePublicListBean info) {
        // An empty response shows the empty view; otherwise the items go to the public adapter.
        if (AppUtils.ListIsEmpty(info.getmList())) {
            showNoData();
        } else {
            mPubAdapter.setData(info.getmList());
            showContent();
        }
    }

    private void startMessageContentActivity(Object obj) {
        // The URL comes from the common base bean. Only personal messages (MessageDetailBean)
        // supply a message id; public ones send an empty string. Nothing opens when the URL is
        // empty.
        String url = ((BaseMessageDetailBean) obj).getUrl();
        String messageId = "";
        if (obj != null && obj instanceof MessageDetailBean) {
            messageId = ((MessageDetailBean) obj).getMessageId();
        }
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(getActivity(), MessageContentActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("messageId", messageId);
            TransitionAnimUtil.startActivityWithAnimation(this, intent);
        }
    }

    @OnClick(com.dralatro.justalkstudent.R.id.get_data_fail)
    void getDataFail() {
        hideGetDataFailView();
        load();
    }

    private void showGetDataFailView(String tipInfo) {
        // The failure state hides the other three views; the text holds the reason and the retry
        // hint.
        getDataFail.setText(tipInfo);
        getDataFail.setVisibility(View.VISIBLE);
        hideNoData();
        hideLoading();
        hideContent();
    }

    /*
     显示加载对话框
      */
    private void showLoading() {
        // Later pages show progress only in the footer. For a first page, if the list for the
        // current login state already has items, it returns at once and keeps them visible during
        // the refresh; otherwise the full spinner replaces the other views.
        if (!isLoadFirst) {
            mFootView.setState(LoadingFooter.State.Loading);
        } else {
            if (loading != null) {
                if (PersonalCenterHelper.isLogin()) {
                    if (!AppUtils.ListIsEmpty(mAdapter.getData())) {
                        return;
                    } else {
                        loading.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!AppUtils.ListIsEmpty(mPubAdapter.getData())) {
                        return;
                    } else {
                        loading.setVisibility(View.VISIBLE);
                    }
                }
            }
            hideNoData();
            hideGetDataFailView();
            hideContent();
        }
    }

    /*
    显示无数据视图
     */
    private void showNoData() {
        // The empty state hides the failure, loading and list views.
        noDataContainer.setVisibility(View.VISIBLE);
        hideGetDataFailView();
        hideLoading();
        hideContent();
    }

    /*
    显示ListView
     */
    private void showContent(){
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        hideGetDataFailView();
        hideLoading();
        hideNoData();
    }

    private void hideLoading() {
        // Also stops the pull-to-refresh spinner, so every finished request ends the gesture.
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

    /**
     * 获取加载失败提示信息
     *
     * @param object 请求错误信息
     */
    private String getFailText(Object object) {
        // Picks the text in order: the generic failure text, replaced by the no-internet text when
        // offline, replaced by a BaseBean's own message. A comma and the retry hint are then
        // appended. Offline with a non-BaseBean object gives the no-internet text, then "," and
        // the retry hint.
        String info = getString(R.string.student_load_fail2);
        if (!AppUtils.getNetWorkStatus(getActivity())) {
            info = getString(R.string.student_no_internet);
        }
        if (object instanceof BaseBean) {
            info = ((BaseBean) object).getMsg();
        }
        info += "," + getString(R.string.student_click_retry);
        return info;
    }

    private String getFailText() {
        // Passes an object that is not a BaseBean, so only the network check chooses the text.
        return getFailText(new Object());
    }

    private void loadAllSysMessageError(Object object) {
        showGetDataFailView(getFailText());
    }

    @Override
    protected void lazyLoad() {
        // Runs the same first-page load as resume and refresh.
        load();
    }
}
