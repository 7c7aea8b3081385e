/*
 * Loads the help topics from the server and shows each topic's title in a plain list; a tap opens
 * that topic's uri in HelpContentActivity. The first view creation, pull-to-refresh and the retry
 * text all go through lazyLoad, which runs one request at a time. Its callbacks switch the
 * loading, empty and failure views and fill mDataList and the adapter together, so a list position
 * indexes both.
 */
package com.dralatro.oneononetutor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.activities.newui.HelpContentActivity;
import com.dralatro.oneononetutor.bean.BaseBean;
import com.dralatro.oneononetutor.bean.HelpListBean;
import com.dralatro.oneononetutor.bean.HelpListDetailBean;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.helper.RequestHelper;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.TransitionAnimUtil;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.simcpux.MD5;

/**
 * The help topics (REST type 283, no login needed). A topic opens its page in HelpContentActivity.
 */
public class HelpListFragment extends BaseFragment {
    private static final String TAG = "HelpListFragment";

    /**
     * Also marks that the view is alive: onDestroyView sets it to null, and endRequest returns
     * early when it is.
     */
    ListView mListView;
    SwipeRefreshLayout swipeRefreshLayout;
    View loading;
    View noDataContainer;
    TextView getDataFail;

    /**
     * Beans behind the titles in mAdapter, kept in the same order so that a clicked position finds
     * its uri here.
     */
    private final List<HelpListDetailBean> mDataList = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    /**
     * True between startRequest and endRequest; a refresh or retry in that time only stops the
     * swipe spinner.
     */
    private boolean isLoading;

    public static HelpListFragment newInstance() {
        return new HelpListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sys_msg, container, false);
        mListView = (ListView) view.findViewById(com.jit.video.R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        loading = view.findViewById(com.dralatro.casuallook.R.id.loading_container);
        noDataContainer = view.findViewById(com.dralatro.login.R.id.no_data_container);
        getDataFail = (TextView) view.findViewById(R.id.get_data_fail);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HelpContentActivity.class);
                intent.putExtra(HelpContentActivity.KEY_URL, mDataList.get(position).getUri());
                TransitionAnimUtil.startActivityWithAnimation(HelpListFragment.this, intent);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_green, R.color.theme_origin, R.color.theme_blue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lazyLoad();
            }
        });
        getDataFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lazyLoad();
            }
        });
        // Loads once on creation; later loads come only from a refresh or a retry.
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling only mListView is enough for the callbacks, which test this one field.
        mListView = null;
    }

    @Override
    protected void lazyLoad() {
        if (isLoading) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        RequestHelper requestHelper = new RequestHelper(getActivity());
        requestHelper.setOnRequestStateChangedListener(new RequestHelper.onRequestStateChanged() {
            @Override
            public void startRequest(int requestType) {
                isLoading = true;
                getDataFail.setVisibility(View.GONE);
                noDataContainer.setVisibility(View.GONE);
                // The full-screen loading view shows only on a first load; when topics are already
                // listed, the old list stays up under the swipe spinner.
                if (mDataList.isEmpty()) {
                    loading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void endRequest(String msg, int requestType, int state, Object object) {
                isLoading = false;
                // The reply may come after the view is gone.
                if (mListView == null) {
                    return;
                }
                loading.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                LogHelper.LOGD(TAG, "help list state=" + state + "-->" + object);
                // If the request fails while topics are shown, the old list is kept and no error
                // appears; the tappable failure text shows only on an empty screen.
                if (state == RequestHelper.MSG_SUCCESS) {
                    showList(((HelpListBean) object).getmList());
                } else if (mDataList.isEmpty()) {
                    getDataFail.setText(getFailText(object));
                    getDataFail.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void cancelRequest(String msg) {
            }
        });
        // The headers are built from a fixed client name and its MD5 digest. The success branch of
        // endRequest casts the result to HelpListBean, so this request type must yield that bean.
        requestHelper.startRequest(ServerAddressFactory.getBuilder().getHelpListAddress(),
                NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client",
                        MD5.getMessageDigest("cn.dorvemex.android.fullMark.Client".getBytes())), null, RequestHelper.TYPE_HELP_LIST);
    }

    private void showList(List<HelpListDetailBean> list) {
        // Both lists are cleared first so that a refresh replaces the topics rather than appending
        // to them; when AppUtils.ListIsEmpty reports the result empty, both lists stay empty and
        // the no-data view shows.
        mDataList.clear();
        mAdapter.clear();
        if (!AppUtils.ListIsEmpty(list)) {
            mDataList.addAll(list);
            for (HelpListDetailBean bean : list) {
                mAdapter.add(bean.getTitle());
            }
        }
        noDataContainer.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The server's message when there is one, else the network tip; then the retry hint.
     */
    private String getFailText(Object object) {
        // Example: with no network and a reply that is not a BaseBean, the text is the no-internet
        // string, a comma, then the click-retry string; a BaseBean reply puts its own message in
        // place of either tip.
        String tip = AppUtils.getNetWorkStatus(getActivity()) ? getString(R.string.student_load_fail2)
                : getString(R.string.student_no_internet);
        return (object instanceof BaseBean ? ((BaseBean) object).getMsg() : tip)
                + "," + getString(R.string.student_click_retry);
    }
}
