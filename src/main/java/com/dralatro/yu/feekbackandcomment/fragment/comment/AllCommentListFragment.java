/*
 * Shows every comment in a pull-to-refresh list backed by a local database table, with one
 * user-info request per comment to fill in avatars and nicknames. A first load or a scroll to the
 * bottom fetches pages of 20 with Volley, parses them with Gson on a background task and writes
 * them to the "comment" table, and the base class's checkAllLoadingFinish takes it from there. A
 * refresh first asks the server whether newer comments exist. It then either reloads from page
 * one, or pages through the newer items until it meets stored data, merges them into the table and
 * re-reads it. The shared flags page, isLoading and isFinish decide which path runs and stop two
 * loads from overlapping. Requests carry tags so a new one can cancel older ones of the same kind.
 */
package com.dralatro.yu.feekbackandcomment.fragment.comment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.adapter.CommentListAdapter;
import com.dralatro.yu.feekbackandcomment.bean.CommentBean;
import com.dralatro.yu.feekbackandcomment.bean.CommentDetailBean;
import com.dralatro.yu.feekbackandcomment.bean.CommentUpdateInfo;
import com.dralatro.yu.feekbackandcomment.bean.UserInfoBean;
import com.dralatro.yu.feekbackandcomment.data.App;
import com.dralatro.yu.feekbackandcomment.data.GsonRequest;
import com.dralatro.yu.feekbackandcomment.data.RequestManager;
import com.dralatro.yu.feekbackandcomment.helper.ApiHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBHelper;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.util.TaskUtils;
import com.dralatro.yu.feekbackandcomment.view.LoadingFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AllCommentListFragment extends CommentListFragmentBase {

    private static final String TAG = "AllCommentListFragment";
    /**
     * Set only when, after an incremental update with isFinish set, the stored server total and
     * the table's row count disagree; it makes the update path call checkAllLoadingFinish after
     * reloading.
     */
    boolean isNeedCheckFinish;
    /**
     * Counts successful user-info responses in the current batch; the list is posted when it
     * equals sumUserInfoCount.
     */
    int getUserInfoSuccessCount = 0;
    /**
     * Number of user-info requests in the current batch, one per comment row read from the
     * database.
     */
    int sumUserInfoCount = 0;

    public static AllCommentListFragment newInstance() {
        return new AllCommentListFragment();
    }

    /**
     * The flag goes into the fragment arguments under the key "is need update", so Android keeps
     * it if the fragment is recreated.
     */
    public static AllCommentListFragment newInstance(boolean isEnterUpdate) {
        AllCommentListFragment f = new AllCommentListFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("is need update", isEnterUpdate);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LibFACPersonalCenterHelper.reReadGrade();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new CommentListAdapter(getActivity(), uid, realName, allData, innerHandler);

        getListView().setHeaderDividersEnabled(false);
        // The footer is added before setListAdapter because older ListView versions reject
        // addFooterView once an adapter is set.
        getListView().addFooterView(footView.getView());
        getListView().setDivider(getResources().getDrawable(R.color.lib_fac_border_divider));
        getListView().setDividerHeight(1);

        //footview 状态记得每次创建listview时初始化
        footView.setState(LoadingFooter.State.Idle);
        // Tapping the footer retries the next page, which matters after a failed page has put the
        // footer into the Fail state.
        footView.setClickCallBack(new LoadingFooter.ClickCallBack() {
            @Override
            public void callBack() {
                loadNext();
            }
        });
        //设置listview adapter
        setListAdapter(adapter);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                //滚动到底部
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // isLoading is raised before loadNext so further idle events cannot start a
                    // second page request; loadNext lowers it again if there is no last item to
                    // page from.
                    if (!isFinish && !isLoading) {//未加载完，并且不在加载中
                        isLoading = true;
                        loadNext();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        setupSwipeRefreshLayout();
    }

    @Override
    protected long getLastUpdateTimeFromDB() {
        // The "all" row of the info table holds the time of the last full or incremental load,
        // written by the response handlers below.
        return DBHelper.getInstance().queryLastUpdateTime("all");
    }

    @Override
    protected void loadFirst() {
        // With page back at 0, the response handler wipes the "comment" table and stores the
        // server's total before adding rows. The "0" cursor asks for the newest page.
        page = 0;
        noDataTxt.setText("");
        innerHandler.sendEmptyMessage(1027);
        requestAllComment("0");
    }

    @Override
    protected void loadNext() {
        // The id of the last loaded comment is the cursor for the next page: if it is 512, the
        // request is sent with lastId "512". With no loaded items nothing is requested and
        // isLoading is cleared, though page stays incremented.
        page++;
        CommentDetailBean detailBean = null;
        if (allData != null && !allData.isEmpty()) {
            detailBean = allData.get(allData.size() - 1);
        }
        if (detailBean != null) {
            innerHandler.sendEmptyMessage(1031);
            requestAllComment(String.valueOf(detailBean.getId()));
        } else {
            LogHelper.w(TAG, "detailBean is null");
            isLoading = false;
        }
    }

    private void setupSwipeRefreshLayout() {
        int[] colors = new int[]{R.color.lib_fac_theme_green, R.color.theme_origin, R.color.lib_fac_theme_blue};
        swipeRefreshLayout.setColorSchemeResources(colors);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe while a load or update runs does nothing, so only one network cycle is
                // active at a time.
                if (!isLoading) {
                    innerHandler.sendEmptyMessage(1035);
                }
            }
        });
    }

    private void setRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        Log.i(TAG, "set refresh true");
    }

    private void requestAllComment(String lastId) {
        // Asks for up to 20 comments after lastId. Headers are built in getHeaders, so they are
        // read when Volley sends the request rather than when it is created.
        StringRequest allCommentRequest = new StringRequest(Request.Method.GET, ApiHelper.getAllCommentListAddress(String.valueOf(0), lastId, 20), requestAllCommentListener, requestAllCommentErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return ApiHelper.getCommentHeaders(getActivity(), null);
            }
        };
        // The list fetch and the incremental update share the "my comment" tag, so starting a page
        // cancels any pending update check or update page, and their listeners never write to the
        // table afterwards.
        RequestManager.cancelAll("check update");
        RequestManager.cancelAll("my comment");
        RequestManager.addRequest(allCommentRequest, "my comment");
    }

    Response.Listener<String> requestAllCommentListener = new Response.Listener<String>() {
        @Override
        public void onResponse(final String s) {
            LogHelper.d("time", "end time:" + System.currentTimeMillis());
            // Parsing and database writes run off the main thread. Whatever the outcome, the
            // finally block clears isLoading and calls checkAllLoadingFinish, even when the JSON
            // could not be parsed.
            TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        CommentBean commentBean = new Gson().fromJson(s, CommentBean.class);
                        if (commentBean != null) {
                            if (page == 0) {
                                // On the first page the old rows are removed before the new ones
                                // are added, so a full reload replaces the cache rather than
                                // appending to it.
                                DBHelper.getInstance().deleteAllComment("comment");
                                commentCount = commentBean.getInfo() != null ? commentBean.getInfo().getCount() : 0;
                                DBHelper.getInstance().updateInfoCount(commentCount, "all");
                                DBHelper.getInstance().updateInfoLastTime(System.currentTimeMillis(), "all");
                            }
                            DBHelper.getInstance().addComments(commentBean.getList(), "comment");
                        } else {
                            innerHandler.sendEmptyMessage(1028);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        innerHandler.sendEmptyMessage(1028);
                    } finally {
                        isLoading = false;
                        checkAllLoadingFinish();
                    }
                    return null;
                }

            });
        }
    };

    Response.ErrorListener requestAllCommentErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A failed first page is reported through the handler. A failed later page shows the
            // footer's Fail state and resets page to 0, so the footer retry's loadNext makes it 1
            // again.
            if (page == 0) {
                innerHandler.sendEmptyMessage(1028);
            } else {
                footView.setState(LoadingFooter.State.Fail);
                page = 0;
            }
            isLoading = false;
            LogHelper.d(TAG, "request error");

            refreshComplete();

        }
    };

    @Override
    protected void updateFirst() {
        // isLoading is set before the 300 ms delay so neither scrolling nor swiping can start a
        // load in the gap. The runnable skips everything if the fragment has been detached by
        // then.
        isLoading = true;
        innerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    setRefreshing();
                    LogHelper.d(TAG, "update start");
                    // The newest locally stored id lets the server report how many comments are
                    // newer than the cache and what the total is.
                    GsonRequest<CommentUpdateInfo> gsonRequest = new GsonRequest<CommentUpdateInfo>(Request.Method.GET, ApiHelper.getCheckCommentNeedUpdateAddress(getlatestId()), CommentUpdateInfo.class, ApiHelper.getCommentHeaders(getActivity(), null), isNeedUpdateListener, isNeedUpdateErrorListener);
                    RequestManager.cancelAll("check update");
                    RequestManager.addRequest(gsonRequest, "check update");
                }
            }
        }, 300);
    }

    /**
     * Collects newer comments across pages into backUpdateList, which is null at the start of each
     * update round. The server count is taken from the round's first page. Paging continues while
     * a page is non-empty and DBHelper.hasComment says it is not yet stored; the next cursor is
     * the id of the last collected item.
     */
    Response.Listener<String> updateAllCommentListener = new Response.Listener<String>() {
        @Override
        public void onResponse(final String s) {
            LogHelper.d("time", "end time:" + System.currentTimeMillis());
            TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        CommentBean commentBean = new Gson().fromJson(s, CommentBean.class);
                        if (commentBean != null) {
                            //第一页
                            if (backUpdateList == null) {
                                backUpdateList = new ArrayList<CommentDetailBean>();
                                commentCount = commentBean.getInfo() != null ? commentBean.getInfo().getCount() : 0;
                                isNeedCheckFinish = false;
                            }
                            if (commentBean.getList() != null) {
                                backUpdateList.addAll(commentBean.getList());
                            }
                            //对比数据库中是否存在
                            if (!backUpdateList.isEmpty() && !CommentUtils.listisEmpty(commentBean.getList()) && !DBHelper.getInstance().hasComment(commentBean.getList(), "comment", backUpdateList.get(backUpdateList.size() - 1).getId())) {
                                LogHelper.I(TAG, "update next:" + backUpdateList.get(backUpdateList.size() - 1).getId());
                                updateNext(backUpdateList.get(backUpdateList.size() - 1).getId());
                            } else {
                                //更新完毕，将新数据添加到数据库
                                if (backUpdateList.isEmpty()) {
                                    LogHelper.I(TAG, "update list is empty");
                                    DBHelper.getInstance().deleteAllComment("comment");
                                } else if (CommentUtils.listisEmpty(commentBean.getList())) {
                                    LogHelper.I(TAG, "no found local first data");
                                    DBHelper.getInstance().deleteAllComment("comment");
                                    DBHelper.getInstance().addComments(backUpdateList, "comment");
                                    DBHelper.getInstance().updateInfoCount(commentCount, "all");
                                    DBHelper.getInstance().updateInfoLastTime(System.currentTimeMillis(), "all");
                                } else {
                                    LogHelper.I(TAG, "update list normal");
                                    DBHelper.getInstance().addComments(backUpdateList, "comment");
                                    DBHelper.getInstance().updateInfoCount(commentCount, "all");
                                    DBHelper.getInstance().updateInfoLastTime(System.currentTimeMillis(), "all");
                                    //检查数据库更新完数量，和服务器数量不一致标记
                                    if (isFinish && !checkCountCorrect()) {
                                        LogHelper.I(TAG, "no equal count");
                                        isNeedCheckFinish = true;
                                        DBHelper.getInstance().deleteAllComment("comment");
                                        DBHelper.getInstance().addComments(backUpdateList, "comment");
                                        DBHelper.getInstance().updateInfoCount(commentCount, "all");
                                        DBHelper.getInstance().updateInfoLastTime(System.currentTimeMillis(), "all");
                                    }
                                }
                                // Cleared so the next update round starts a fresh collection and
                                // re-reads the server count.
                                backUpdateList = null;

                                //把更新好的数据库的加载到内存中
                                updateAllData();
                                if (isNeedCheckFinish) {
                                    checkAllLoadingFinish();
                                }

                                // isLoading stays raised between update pages and drops only here,
                                // when the round ends, so scroll loading cannot interleave with
                                // the update.
                                isLoading = false;
                            }

                        } else {
                            innerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            isLoading = false;
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        isLoading = false;
                        innerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshComplete();
                            }
                        });
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }

            });
        }
    };


    Response.Listener<CommentUpdateInfo> isNeedUpdateListener = new Response.Listener<CommentUpdateInfo>() {
        @Override
        public void onResponse(CommentUpdateInfo status) {
            if (status != null) {
                LogHelper.D(TAG, "isNeedUpdateListener request success " + status);
                LogHelper.D(TAG, "last count:" + DBHelper.getInstance().queryCount("all"));
                // Nothing is done when there are no updates and the server total matches the
                // stored count: total 57 with 57 stored stops here. Total 58 with 57 stored goes
                // on to the incremental path even with zero updates.
                if (status.getUpdateTotal() <= 0 && status.getTotal() == DBHelper.getInstance().queryCount("all")) {
                    isLoading = false;
                    refreshComplete();
                } else {
                    //更新数量达到20条直接重新拉取
                    if (status.getUpdateTotal() >= 20) {
                        clearCacheData();
                        loadFirst();
                    } else {
                        backUpdateList = null;
                        updateRequest("0");
                    }
                }
            } else {
                LogHelper.E(TAG, "status is null");
                isLoading = false;
                refreshComplete();
            }
        }
    };

    Response.ErrorListener isNeedUpdateErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogHelper.d(TAG, "isNeedUpdateListener request error");
            isLoading = false;
            // Shows a toast whose text depends on whether the network is reachable.
            updateFailDeal(volleyError);
            refreshComplete();
        }
    };

    /**
     * Same endpoint and page size as requestAllComment, but the responses go to the update
     * listeners. Nothing is sent once the fragment is detached, since the headers need the
     * activity.
     */
    private void updateRequest(String lastId) {
        if (getActivity() != null) {
            StringRequest allCommentRequest = new StringRequest(Request.Method.GET, ApiHelper.getAllCommentListAddress(String.valueOf(0), lastId, 20), updateAllCommentListener, updateAllCommentErrorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return ApiHelper.getCommentHeaders(getActivity(), null);
                }
            };
            RequestManager.cancelAll("my comment");
            RequestManager.addRequest(allCommentRequest, "my comment");
        }
    }

    private String getlatestId() {
        return DBHelper.getInstance().queryCommentLastId();
    }

    private Map<String, String> getAllCommentParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        LogHelper.d(TAG, "uid=" + uid);
        return map;
    }

    protected void updateNext(int lastId) {
        updateRequest(String.valueOf(lastId));
    }


    Response.ErrorListener updateAllCommentErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError volleyError) {

            // The toast is posted to innerHandler, while isLoading and the spinner are reset at
            // once so a later swipe can start a new round.
            innerHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateFailDeal(volleyError);
                }
            });

            isLoading = false;
            refreshComplete();
            LogHelper.d(TAG, "update error：" + volleyError.getMessage());
        }
    };

    @Override
    protected int getCountFromDB() {
        // Returns the server total recorded for "all", not the number of rows actually stored;
        // checkCountCorrect compares the two.
        return DBHelper.getInstance().queryCount("all");
    }

    @Override
    protected ArrayList<CommentDetailBean> getDataFromDB() {
        // Reads the cached comments from the "comment" table, passing the current uid.
        return DBHelper.getInstance().queryComment("comment", uid);
    }

    public void updateAllData() {
        // Clears the cached pending-update flag and its count before the table is shown again.
        CacheDataUtils.saveNeedCommentUpdate(App.getContext(), false);
        CacheDataUtils.saveCommentUpdateNum(App.getContext(), 0);

        loadAllCommentData();
    }

    public void reloadAllData() {
        loadAllComment();
    }


    private void loadAllCommentData() {
        // An empty table shows the text "暂无评论". Otherwise one user-info request is sent per row,
        // even when several rows share a uid: 3 comments by 2 users means 3 requests, and the list
        // is posted after the third success.
        ArrayList<CommentDetailBean> temp = getDataFromDB();
        if (temp.isEmpty()) {
            innerHandler.obtainMessage(1029, "暂无评论").sendToTarget();
        } else {
            sumUserInfoCount = temp.size();
            getUserInfoSuccessCount = 0;
            // Earlier user-info requests are cancelled before the counters restart, so no late
            // response from a previous batch counts toward this one.
            RequestManager.cancelAll("get user info");
            for (int i = 0; i < temp.size(); i++) {
                getUserInfo(temp.get(i).getUid());
            }
        }
    }

    private void getUserInfo(String uid) {
        // Uses the user-info headers rather than the comment headers; the "get user info" tag lets
        // the whole batch be cancelled at once.
        GsonRequest<UserInfoBean> getAllColumnRequest = new GsonRequest<UserInfoBean>(Request.Method.GET, ApiHelper.getUserInfo(uid), UserInfoBean.class, ApiHelper.getUserInfoHeaders(getActivity()), userInfoListener, userInfoErrorListener);
        RequestManager.addRequest(getAllColumnRequest, "get user info");
    }

    Response.Listener<UserInfoBean> userInfoListener = new Response.Listener<UserInfoBean>() {
        @Override
        public void onResponse(UserInfoBean status) {
            // Each response writes the user's avatar, nickname and uid through updateAllPersonInfo
            // on the "comment" table. A null body still counts toward the batch total.
            if (status != null) {
                LogHelper.D(TAG, "userinfo request success " + status);
                CommentDetailBean bean = new CommentDetailBean();
                bean.setAvatar(status.getF_avatar_url());
                bean.setRealname(status.getF_user_nickname());
                bean.setUid(status.getF_uid());
                DBHelper.getInstance().updateAllPersonInfo(bean, "comment");
            } else {
                LogHelper.E(TAG, "status is null");
                isLoading = false;
            }

            getUserInfoSuccessCount++;
            // Completion is detected only by equality. Once every response has arrived, the table
            // is read again so the posted list includes the updated names and avatars.
            if (sumUserInfoCount == getUserInfoSuccessCount) {
                ArrayList<CommentDetailBean> temp = getDataFromDB();
                innerHandler.obtainMessage(1025, temp).sendToTarget();
                refreshComplete();
            }
        }
    };

    Response.ErrorListener userInfoErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogHelper.d(TAG, "request userInfo error：" + volleyError.getMessage());
            // One failed user-info request ends the whole batch: it reports the error like a
            // failed page, cancels the remaining requests and shows the refresh-failed toast.
            if (page == 0) {
                innerHandler.sendEmptyMessage(1028);
            } else {
                footView.setState(LoadingFooter.State.Fail);
                page = 0;
            }
            isLoading = false;

            refreshComplete();
            RequestManager.cancelAll("get user info");
            updateFailDeal(volleyError);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        saveUid();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.d(TAG, "all onresume");
        // When the signed-in uid differs from the saved one, the previous user's cached comments
        // and their last-update time are cleared before loading. loadAllComment runs on every
        // resume either way.
        if (LibFACPersonalCenterHelper.getUID() != null && !LibFACPersonalCenterHelper.getUID().equals(getUid())) {
            //清空数据，重新拉取
            onUserChange();
            innerHandler.obtainMessage(1037).sendToTarget();
        }
        loadAllComment();
    }

    private void onUserChange() {
        LogHelper.d(TAG, "change user");
        // The stored last-update time is reset to 0 together with wiping the table, so the cached
        // state reflects no earlier load for the new user.
        DBHelper.getInstance().updateInfoLastTime(0, "all");
        DBHelper.getInstance().deleteAllComment("comment");
        parseData();
    }

    private boolean checkCountCorrect() {
        // Compares the stored server total with the rows actually in the table; the update path
        // rebuilds the table when they differ.
        int recordCount = DBHelper.getInstance().queryCount("all");

        int localDateCount = DBHelper.getInstance().queryDataCount("comment");
        return localDateCount == recordCount;
    }

    private void updateFailDeal(VolleyError volleyError) {
        // Default text means "refresh failed, please try again later"; without a network it
        // becomes "network unavailable, refresh failed".
        String msg = "刷新失败了,请稍候再试";
        if (!CommentUtils.getNetWorkStatus(getActivity())) {
            msg = "网络不可用，刷新失败了";
        }

        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void refreshComplete() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Pending requests are cancelled by tag so their listeners do not touch views or the
        // database after the view is gone.
        super.onDestroyView();
        RequestManager.cancelAll("my comment");
        RequestManager.cancelAll("all comment");
        RequestManager.cancelAll("check update");
        RequestManager.cancelAll("get user info");
    }
}
