/*
 * Shows the current user's comments as a chat-style list and keeps a local database copy in step
 * with a server that serves pages of 20. onResume picks the path. With no UID it shows a login
 * dialog. Otherwise loadAllComment shows the cached rows and then either wipes the cache and calls
 * loadFirst, or calls updateFirst, which asks the server whether anything changed and pulls newer
 * pages through updateRequest. Volley listeners parse on background threads and post results to
 * innerHandler, which makes the list and tip view changes. Scrolling to the end calls loadNext,
 * which takes the next slice from the database and asks the server only when no stored rows are
 * left. The isLoading, isFinish and page fields, plus the stored count in the database, gate
 * repeated loads.
 */
package com.dralatro.yu.feekbackandcomment.fragment.comment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.gallerio.libDroid.util.MiscUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.activity.SubmitActivity;
import com.dralatro.yu.feekbackandcomment.adapter.CommentChatAdapter;
import com.dralatro.yu.feekbackandcomment.bean.CommentChatBean;
import com.dralatro.yu.feekbackandcomment.bean.CommentChatDetailBean;
import com.dralatro.yu.feekbackandcomment.bean.CommentDetailBean;
import com.dralatro.yu.feekbackandcomment.bean.CommentUpdateInfo;
import com.dralatro.yu.feekbackandcomment.bean.UserInfoBean;
import com.dralatro.yu.feekbackandcomment.data.App;
import com.dralatro.yu.feekbackandcomment.data.GsonRequest;
import com.dralatro.yu.feekbackandcomment.data.RequestManager;
import com.dralatro.yu.feekbackandcomment.helper.ApiHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBOpenHelper;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.util.AppInfoUtils;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.util.TaskUtils;
import com.dralatro.yu.feekbackandcomment.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentChatFragment extends Fragment {

    private static final java.lang.String TAG = CommentChatFragment.class.getSimpleName();
    private CommentChatAdapter mAdapter;
    private ListView mComListView;//显示评论的ListView
    private TextView mNoDataTip;//显示消息
    private ImageButton mWriteComBtn;//写评论按钮
    public static final String IS_NEED_UPDATE = "is need update";
    public static final int TYPE_ALL_COMMENT = 2;
    protected int type = TYPE_ALL_COMMENT;
    /**
     * UID of the signed-in user, set by parseData. initMsgType compares each row's uid with it,
     * and getDataFromDB passes it to the comment query.
     */
    private String uid = "";
    private String pkg;
    private String realName = "";
    /**
     * Rows currently bound to the adapter. Its size is compared with the stored total to decide
     * whether another page exists.
     */
    private ArrayList<CommentChatDetailBean> mComDatas = new ArrayList<>();
    /**
     * Database rows converted to chat beans. loadNext cuts the next page from this list, starting
     * at the index equal to the number of rows already shown.
     */
    private ArrayList<CommentChatDetailBean> mLocalComDatas = new ArrayList<>();

    /**
     * Set by checkAllLoadingFinish when the comment table holds at least the stored total. While
     * it is true the scroll listener stops calling loadNext.
     */
    private boolean isFinish;

    //交互部分
    private boolean isLoading = false;
    /**
     * Counters for one batch of user-info requests. loadAllCommentData sets the total to the row
     * count and zeroes the success count. userInfoListener posts the refreshed list only when the
     * two are equal, so a batch with any failed or null response never reaches that post.
     */
    int getUserInfoSuccessCount = 0;
    int sumUserInfoCount = 0;
    /**
     * Collects rows across successive updateRequest pages. A null value marks the start of a new
     * update run: the first response then creates the list and records the server total.
     */
    protected ArrayList<CommentDetailBean> backUpdateList;
    /**
     * Number of pages loaded past the first. loadFirst sets it to 0 and loadNext increments it.
     * The error listeners show the retry tip only while it is 0, and otherwise reset it to 0.
     */
    protected int page;
    /**
     * Server-reported comment total, taken from the info block of a first-page or update response
     * and written to the database as the "all" count.
     */
    private int commentCount;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when the update run had to rebuild the table because counts disagreed, so that isFinish
     * is evaluated again afterwards.
     */
    boolean isNeedCheckFinish;
    /**
     * Message codes handled by innerHandler. Several of them have empty cases and the message is
     * simply consumed.
     */
    public static final int MSG_UPDATE_LIST = 1025;
    public static final int MSG_HIDE_PROGRESSBAR = 1026;//隐藏进度条
    public static final int MSG_SHOW_PROGRESSBAR = 1027;//显示进度条
    public static final int MSG_REQUEST_ALL_COMMENT_ERROR = 1028;
    public static final int MSG_SHOW_TIP = 1029;
    public static final int MSG_HIDE_LOADMORE = 1030;
    public static final int MSG_LOADMORE_RESULT = 1031;
    public static final int MSG_HIDE_UPDATDING = 1032;
    public static final int MSG_SHOW_UPDATDING = 1033;
    public static final int MSG_SHOW_UPDATE_LIST = 1034;
    public static final int MSG_UPDATE_COMMENT = 1035;
    public static final int MSG_UPDATE_MORE_ITEM = 1036;
    public static final int MSG_HIDE_TIP = 1037;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment.
     * Background parsing and Volley callbacks post here so that view changes run on that thread.
     */
    private Handler innerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_PROGRESSBAR:
                    break;
                case MSG_UPDATE_LIST:
                    // Clears isLoading and stops the spinner before the null check, so a null
                    // payload still ends the loading state.
                    refreshComplete();
                    Object temp = msg.obj;
                    if (temp != null) {
                        innerHandler.sendEmptyMessage(MSG_HIDE_TIP);
                        // Replaces the shown rows wholesale rather than appending: a first page or
                        // a full reload from the database discards whatever was paged in before.
                        mComDatas.clear();
                        mComDatas.addAll((ArrayList<CommentChatDetailBean>) temp);
                        mAdapter.addBeans(mComDatas);
                        LogHelper.d(TAG, "is all:allData:" + ((ArrayList<CommentChatDetailBean>) temp).size());
                        mAdapter.notifyDataSetChanged();
                        // Jumps to the newest end of the list. With 20 rows it selects index 19;
                        // with an empty list it passes -1.
                        mComListView.setSelection(mComDatas.size() - 1);

                    } else {
                        LogHelper.E(TAG, "update list error");
                    }
                    break;
                case MSG_SHOW_TIP:
                    // Every MSG_SHOW_TIP sender passes a String as obj, which toString relies on.
                    mNoDataTip.setText(msg.obj.toString());
                    setTipVisible(View.VISIBLE);
                    break;
                case MSG_HIDE_TIP:
                    setTipVisible(View.GONE);
                    break;
                case MSG_SHOW_PROGRESSBAR:
                    break;

                case MSG_REQUEST_ALL_COMMENT_ERROR:
                    // Default retry text. It is replaced by a different message when the network
                    // status check returns false.
                    String strMsg = "刷新失败了，请稍候再试";
                    if (!CommentUtils.getNetWorkStatus(getActivity())) {
                        strMsg = "网络不可用，刷新失败了";
                    }
                    innerHandler.obtainMessage(MSG_SHOW_TIP, strMsg)
                            .sendToTarget();
                    // Tapping the tip restarts from the newest page through loadFirst, which
                    // resets page to 0.
                    mNoDataTip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadFirst();
                        }
                    });
                    break;
                case MSG_HIDE_LOADMORE:
                    break;
                case MSG_SHOW_UPDATE_LIST:
                    mAdapter.notifyDataSetChanged();
                    break;
                case MSG_SHOW_UPDATDING:
                    break;
                case MSG_HIDE_UPDATDING:
                    break;
                case MSG_LOADMORE_RESULT:
                    refreshComplete();
                    Object more = msg.obj;
                    if (more != null) {
                        ArrayList<CommentChatDetailBean> moreList = new ArrayList<>();
                        moreList.addAll((ArrayList<CommentChatDetailBean>) more);
                        LogHelper.d(TAG, "more---moreData:" + moreList.size());

                        if (moreList.size() > 0) {
                            // Appends only while fewer rows are shown than the stored total;
                            // otherwise it turns paging off instead.
                            updateComShowDatas(moreList);
                            innerHandler.sendEmptyMessage(MSG_HIDE_TIP);
                            mAdapter.addBeans(mComDatas);
                        } else {
                            // An empty page shows a toast but still falls through to rebinding the
                            // adapter below.
                            ToastUtils.showShort("没有更多的消息了");
                        }
                        // Rebinds the adapter, then selects the first row of the page just
                        // appended. Example: 40 rows shown after page 1 gives 40 - 20 = index 20.
                        mComListView.setAdapter(mAdapter);
                        mComListView.setSelection(mComDatas.size() - page * 20);
                    } else {
                        LogHelper.E(TAG, "update list error");
                    }
                    break;
                case MSG_UPDATE_MORE_ITEM:
                    break;
                case MSG_UPDATE_COMMENT:
                    // Handles pull-to-refresh. An empty adapter gets a full first-page load,
                    // otherwise only the change check runs. Both are skipped while a load is in
                    // progress.
                    if (!isLoading) {
                        if (mAdapter != null && mAdapter.getCount() == 0) {
                            loadFirst();
                        } else {
                            updateFirst();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns at once on a null or empty page. The shown-versus-stored comparison uses the size
     * before appending, so the page is added whenever the list was still short of the stored
     * total.
     */
    private void updateComShowDatas(ArrayList<CommentChatDetailBean> temp) {

        if (temp == null || temp.size() < 1) return;
        if (mComDatas.size() >= getCountFromDB()) {
            setHasMore(false);
        } else {
            mComDatas.addAll(temp);
        }
    }

    /**
     * In load-more mode this keeps the given position; otherwise it snaps to the last row. It does
     * nothing when no rows are shown.
     */
    private void scrollToPosition(int position) {
        if (mComDatas == null || mComDatas.size() < 1) return;
        Log.d(TAG, "------scrollToPosition：" + position);

        if (isLoadMore) {
            Log.d(TAG, "------滚动到：" + position);
            mComListView.setSelection(position);
        } else {
            mComListView.setSelection(mComDatas.size()-1);
        }
    }

    /**
     * Takes no arguments; the user data comes from the personal-center helper in onAttach.
     */
    public static CommentChatFragment newInstance() {
        CommentChatFragment fragment = new CommentChatFragment();

        return fragment;
    }

    /**
     * Re-reads the grade and then parseData, so uid and realName are set before onActivityCreated
     * passes them to the adapter.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LibFACPersonalCenterHelper.reReadGrade();
        parseData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View mRoot = inflater.inflate(R.layout.fragment_comment_chat, container, false);
        initView(mRoot);
        return mRoot;
    }

    /**
     * Looks up the tip, write button, list and swipe layout. Every later view call depends on
     * these fields being set here.
     */
    private void initView(View mRoot) {
        mNoDataTip = (TextView) mRoot.findViewById(R.id.comment_tip);
        mWriteComBtn = (ImageButton) mRoot.findViewById(R.id.comment_add);
        mComListView = (ListView) mRoot.findViewById(R.id.comment_list);
        swipeRefreshLayout = (SwipeRefreshLayout) mRoot.findViewById(R.id.swipeLayout);
        mWriteComBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the submit screen with a submit_type extra and a slide-in transition. The
                // list is reloaded by onResume when the user comes back.
                Intent intent = new Intent(getActivity(), SubmitActivity.class);
                intent.putExtra("submit_type", "写互动语");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.lib_fac_slide_in_right, R.anim.lib_fac_slide_out_left);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The database helper must be initialised before any DBHelper query. It is run again below
        // if the first attempt reports failure.
        DBOpenHelper.initMicroHelper(getActivity());
        setupSwipeRefreshLayout();
        mAdapter = new CommentChatAdapter(getActivity(),uid,realName);
        mComListView.setAdapter(mAdapter);

        if (DBHelper.getInstance().isInitFailed()) {
            DBOpenHelper.initMicroHelper(getActivity());
        }
        // When scrolling stops with the last item visible, and paging is not finished and nothing
        // is loading, this marks loading and calls loadNext.
        mComListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!isFinish) {
                            if (!isLoading) {
                                isLoading = true;
                                loadNext();
                            }
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Guards against messages handled before initView has set the tip view.
     */
    private void setTipVisible(int visible) {
        if (mNoDataTip != null) {
            mNoDataTip.setVisibility(visible);
        }
    }

    private void setupSwipeRefreshLayout() {
        // These are colour resource IDs, which is why setColorSchemeResources is used rather than
        // setColorSchemeColors.
        int[] colors = new int[]{
                R.color.lib_fac_theme_green, R.color.theme_origin,
                R.color.lib_fac_theme_blue
        };
        swipeRefreshLayout.setColorSchemeResources(colors);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh does nothing while loading.
                if(!isLoading) {
                    innerHandler.sendEmptyMessage(MSG_UPDATE_COMMENT);
                }
            }
        });
    }

    /**
     * Shows the spinner from code; updateFirst uses it because that path can start without a pull
     * gesture.
     */
    private void setRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Also clears isLoading, so every path that ends here re-enables both pull-to-refresh and
     * scroll paging.
     */
    private void refreshComplete() {
        isLoading = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs on every return to the foreground, so the cache is shown and refreshed each time. The
     * UID saved in onPause is compared with the current one.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogHelper.d(TAG, "all onresume");
        // On first use the saved value defaults to an empty string, so any non-empty current UID
        // counts as a user change and wipes the cached comments.
        if (LibFACPersonalCenterHelper.getUID() != null &&
                !LibFACPersonalCenterHelper.getUID().equals(getUid())) {
            onUserChange();
            innerHandler.obtainMessage(MSG_HIDE_TIP).sendToTarget();
        }
        // TextUtils.isEmpty treats null as empty, so a null UID skips the change check above and
        // leads to the login dialog.
        if(TextUtils.isEmpty(LibFACPersonalCenterHelper.getUID())) {
            showLoginTipDialog();
        } else {
            loadAllComment();
        }

    }

    /**
     * Passing "0" as lastId requests the newest page. requestAllCommentListener sees page 0 and
     * wipes the table before storing the response.
     */
    protected void loadFirst() {
        page = 0;
        mNoDataTip.setText("");
        loadCommentFromServer("0");
    }

    /**
     * Has three outcomes. If all stored rows are shown, it toasts, jumps to the top and stops. If
     * the database holds more rows than are shown, it serves the next slice from there. Otherwise
     * it asks the server for rows after the last shown id.
     */
    protected void loadNext() {
        if(mComDatas.size() >= getCountFromDB()) {
            ToastUtils.showShort("没有更多消息了");
            mComListView.setSelection(0);
            refreshComplete();
            setHasMore(false);
        } else {
            // isLoadMore switches scrollToPosition to keep the requested position instead of
            // snapping to the last row.
            isLoading = true;
            isLoadMore = true;
            page++;
            // Only tracks whether any row is shown; an empty list cannot give a cursor id for the
            // server request.
            CommentChatDetailBean detailBean = null;
            if (mComDatas != null && !mComDatas.isEmpty()) {
                detailBean = mComDatas.get(mComDatas.size() - 1);
            }

            mLocalComDatas.clear();
            // The converter returns null for an empty table, hence the null check before adding.
            List<CommentChatDetailBean> local = oldBeanUpdateToNewBean(getDataFromDB());
            if (local != null) {
                mLocalComDatas.addAll(local);
            }

            // Takes at most 20 stored rows past the shown ones. Example: 20 shown and 45 stored
            // gives less = 25, so rows 20 to 39 are sent; 20 shown and 30 stored gives rows 20 to
            // 29.
            if (mLocalComDatas.size() > mComDatas.size()) {
                int less = mLocalComDatas.size() - mComDatas.size();
                ArrayList<CommentChatDetailBean> list = new ArrayList<CommentChatDetailBean>();
                if (less < 20) {
                    for(int i = mComDatas.size(); i < mLocalComDatas.size();i++) {
                        list.add(mLocalComDatas.get(i));
                    }
                } else {
                    int end = mComDatas.size() + 20;
                    for(int i = mComDatas.size(); i < end; i++) {
                        list.add(mLocalComDatas.get(i));
                    }
                }
                innerHandler.obtainMessage(MSG_LOADMORE_RESULT, list).sendToTarget();
            } else {
                if (detailBean != null) {
                    // The id of the last shown row is the cursor, so the server returns the page
                    // that comes after it.
                    loadMoreCommentFromServer(String.valueOf(mComDatas.get(mComDatas.size() - 1).getId()));
                } else {
                    LogHelper.w(TAG, "detailBean is null");
                    refreshComplete();
                }
            }
        }
    }

    /**
     * Cancels pending requests tagged "check update" before queuing a 20-row page after lastId.
     * The new request is tagged "my comment", which onDestroyView cancels.
     */
    private void loadMoreCommentFromServer(String lastId) {
        RequestManager.cancelAll("check update");
        RequestManager.addRequest(new StringRequest(Request.Method.GET,
                ApiHelper.getAllCommentListAddress(String.valueOf(0),
                        lastId,
                        20), requestMoreCommentListener, requestMoreCommentErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when Volley sends the request, from the activity at that
                // moment.
                return ApiHelper.getCommentHeaders(getActivity(), null);
            }
        }, "my comment");
    }

    /**
     * Parses on the shared executor, marks each row as own or other and clears its resend flag. It
     * posts the page for appending but does not write it to the database. A null parse result
     * counts as an error.
     */
    Response.Listener<String> requestMoreCommentListener
            = new Response.Listener<String>() {

        @Override
        public void onResponse(final String result) {
            MiscUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        CommentChatBean chatBean = new Gson().fromJson(result, CommentChatBean.class);
                        if (chatBean != null) {
                            List<CommentChatDetailBean> list = chatBean.getList();
                            if(list.size() > 0) {
                                for(CommentChatDetailBean bean : list) {
                                    initMsgType(bean);
                                    bean.setIsNeedResend(false);
                                }
                            }
                            innerHandler.obtainMessage(MSG_LOADMORE_RESULT, list).sendToTarget();
                        } else {
                            innerHandler.sendEmptyMessage(MSG_REQUEST_ALL_COMMENT_ERROR);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        innerHandler.sendEmptyMessage(MSG_REQUEST_ALL_COMMENT_ERROR);
                    } finally {
                        // Runs after success and after a parse error alike, so paging can resume
                        // and isFinish reflects the current table.
                        isLoading = false;
                        checkAllLoadingFinish();
                    }
                }
            });
        }
    };
    /**
     * On the first page a failure shows the retry tip; on later pages it silently resets page to
     * 0. Both cases stop the spinner.
     */
    Response.ErrorListener requestMoreCommentErrorListener
            = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (page == 0) {
                innerHandler.sendEmptyMessage(MSG_REQUEST_ALL_COMMENT_ERROR);
            } else {
                page = 0;
            }
            isLoading = false;
            LogHelper.d(TAG, "request error");
            refreshComplete();
        }
    };

    /**
     * A failed change check only ends the loading state; the cached list stays as shown.
     */
    Response.ErrorListener isNeedUpdateErrorListener
            = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogHelper.d(TAG, "isNeedUpdateListener request error");
            isLoading = false;
            refreshComplete();
        }
    };
    /**
     * Decides what the change check means. No pending updates and a server total equal to the
     * stored count ends the refresh. An update count of 20 or more clears the cache and reloads
     * from the first page. Anything else, for example 5 updates, or 0 updates with a server total
     * of 50 against 48 stored, starts an incremental update from the newest page.
     */
    Response.Listener<CommentUpdateInfo> isNeedUpdateListener
            = new Response.Listener<CommentUpdateInfo>() {
        @Override
        public void onResponse(CommentUpdateInfo status) {
            if (status != null) {
                LogHelper.D(TAG, "isNeedUpdateListener request success " + status);
                LogHelper.D(TAG, "last count:" + DBHelper.getInstance().queryCount("all"));
                if (status.getUpdateTotal() <= 0 && status.getTotal() == DBHelper.getInstance().queryCount("all")) {
                    isLoading = false;
                    refreshComplete();

                } else {
                    if (status.getUpdateTotal() >= 20) {
                        clearCacheData();
                        loadFirst();
                    } else {
                        // Resetting to null makes the first updateRequest response start a fresh
                        // run and record the server total.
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

    /**
     * Sets isLoading at once, so pulls and scroll paging during the 300 ms delay do not start a
     * second load. The delayed task returns early if the fragment has been detached.
     */
    protected void updateFirst() {
        isLoading = true;
        innerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                setRefreshing();
                LogHelper.d(TAG, "update start");
                RequestManager.addRequest(new GsonRequest<CommentUpdateInfo>
                                (Request.Method.GET,
                                        ApiHelper.getCheckCommentNeedUpdateAddress(getlatestId()),
                                        CommentUpdateInfo.class,
                                        ApiHelper.getCommentHeaders(getActivity(), null),
                                        isNeedUpdateListener, isNeedUpdateErrorListener),
                        "check update");
            }
        }, 300);
    }

    /**
     * Also sets the stored total to 0, so getCountFromDB reports 0 until a first-page response
     * stores the server count.
     */
    protected void clearCacheData() {
        DBHelper.getInstance().deleteAllComment("comment");
        DBHelper.getInstance().updateInfoCount(0, "all");
    }

    /**
     * The newest stored comment id, which the server uses to count what changed since then.
     */
    private String getlatestId() {
        return DBHelper.getInstance().queryCommentLastId();
    }

    /**
     * Shows cached rows first, capped at 20, and then refreshes from the server. Example: 35
     * stored rows puts the first 20 on screen.
     */
    public void loadAllComment() {
        ArrayList<CommentDetailBean> temp = getDataFromDB();

        if (temp.isEmpty()) {
            innerHandler.obtainMessage(MSG_SHOW_TIP, "暂无消息").sendToTarget();
        } else {

            mLocalComDatas.clear();
            mLocalComDatas.addAll(oldBeanUpdateToNewBean(temp));

            // With fewer than 20 stored rows, temp keeps every row and all of them are shown.
            if (mLocalComDatas.size() >= 20) {
                temp.clear();
                for (int i = 0; i < 20; i++) {
                    temp.add(mLocalComDatas.get(i));
                }
            }

            innerHandler.obtainMessage(MSG_UPDATE_LIST,
                    oldBeanUpdateToNewBean(temp)).sendToTarget();
            checkAllLoadingFinish();
        }
        // An empty cache, or a pending update count above zero in the cache prefs, forces a wipe
        // and full reload; otherwise only the change check runs.
        if (temp.isEmpty() || CacheDataUtils.getCommentUpdateNum(getActivity()) > 0) {
            clearCacheData();
            loadFirst();
        } else {
            updateFirst();
        }
    }

    /**
     * Copies each stored row's fields into a new chat bean with resend off and the message type
     * set. It returns null for null or empty input, so callers must allow for null. The local list
     * shadows the field of the same name and leaves the field untouched.
     */
    private List<CommentChatDetailBean> oldBeanUpdateToNewBean(ArrayList<CommentDetailBean> temp) {
        List<CommentChatDetailBean> mComDatas;
        if (temp == null || temp.size() < 1) {
            mComDatas = null;
        } else {
            mComDatas = new ArrayList<>();
            for(CommentDetailBean bean : temp) {
                CommentChatDetailBean newBean = new CommentChatDetailBean();
                newBean.setContent(bean.getContent());
                newBean.setIsNeedResend(false);
                newBean.setCreated(bean.getCreated());
                newBean.setAvatar(bean.getAvatar());
                newBean.setId(bean.getId());
                newBean.setMc(bean.getMc());
                newBean.setRealname(bean.getRealname());
                newBean.setUid(bean.getUid());
                newBean.setVersion(bean.getVersion());
                newBean.setVersion_name(bean.getVersion_name());
                initMsgType(newBean);
                mComDatas.add(newBean);
            }
        }

        return mComDatas;
    }

    /**
     * Message type 1 marks rows written by the current uid and 0 all others. With a null uid every
     * row gets 0.
     */
    private void initMsgType(CommentChatDetailBean bean) {
        if(uid != null && uid.equals(bean.getUid())) {
            bean.setMsgType(1);
        } else {
            bean.setMsgType(0);
        }
    }

    /**
     * Each chat bean is assigned to the base type without copying, so the returned list holds the
     * same objects. Null or empty input yields null.
     */
    private ArrayList<CommentDetailBean> newBeanLowToOldBean(List<CommentChatDetailBean> newBeans) {
        ArrayList<CommentDetailBean> oldBeans;
        if (newBeans == null || newBeans.size() < 1) {
            oldBeans = null;
        } else {
            oldBeans = new ArrayList<>();
            for(CommentChatDetailBean bean : newBeans) {
                CommentDetailBean oldBean = bean;
                oldBeans.add(oldBean);
            }
        }

        return oldBeans;
    }

    /**
     * Compares the number of stored rows with the stored total. Example: 40 rows against a total
     * of 40 marks paging finished, while 20 against 40 leaves it open.
     */
    protected void checkAllLoadingFinish() {
        ArrayList<CommentDetailBean> commentDetailBeans = getDataFromDB();
        commentCount = getCountFromDB();

        if (commentDetailBeans.size() >= commentCount) {
            isFinish = true;
            LogHelper.d(TAG, "load finish");
        } else {
            isFinish = false;
            LogHelper.d(TAG, "load not finish");
        }
    }

    /**
     * Parses on the executor and posts the page for display first. When page is 0, as loadFirst
     * sets it, it then wipes the table and stores the server total and a timestamp. It then adds
     * the page's rows and calls updateAllData to refresh user details.
     */
    Response.Listener<String> requestAllCommentListener
            = new Response.Listener<String>() {

        @Override
        public void onResponse(final String result) {
            MiscUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        CommentChatBean chatBean = new Gson().fromJson(result, CommentChatBean.class);
                        if (chatBean != null) {
                            List<CommentChatDetailBean> list = chatBean.getList();
                            if(list.size() > 0) {
                                for(CommentChatDetailBean bean : list) {
                                    initMsgType(bean);
                                    bean.setIsNeedResend(false);
                                }
                            }
                            // The same bean objects go to the handler and into the database, since
                            // newBeanLowToOldBean does not copy them.
                            innerHandler.obtainMessage(MSG_UPDATE_LIST, list).sendToTarget();
                            if (page == 0) {
                                DBHelper.getInstance().deleteAllComment("comment");
                                commentCount = chatBean.getInfo() != null ? chatBean.getInfo().getCount() : 0;
                                DBHelper.getInstance().updateInfoCount(commentCount, "all");
                                DBHelper.getInstance().updateInfoLastTime(System.currentTimeMillis(), "all");
                            }
                            DBHelper.getInstance().addComments(
                                            newBeanLowToOldBean(chatBean.getList()),
                                            "comment");
                            updateAllData();
                        } else {
                            innerHandler.sendEmptyMessage(MSG_REQUEST_ALL_COMMENT_ERROR);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        innerHandler.sendEmptyMessage(MSG_REQUEST_ALL_COMMENT_ERROR);
                    } finally {
                        isLoading = false;
                        checkAllLoadingFinish();
                    }
                }
            });
        }
    };

    /**
     * Same request as loadMoreCommentFromServer, but its success listener replaces the list and
     * writes to the database.
     */
    private void loadCommentFromServer(String lastId) {
        RequestManager.cancelAll("check update");
        RequestManager.addRequest(new StringRequest(Request.Method.GET,
                ApiHelper.getAllCommentListAddress(String.valueOf(0),
                        lastId,
                        20), requestAllCommentListener, requestAllCommentErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return ApiHelper.getCommentHeaders(getActivity(), null);
            }
        }, "my comment");
    }

    /**
     * Same rule as the load-more error: the retry tip appears only on the first page, and later
     * pages reset page to 0.
     */
    Response.ErrorListener requestAllCommentErrorListener
            = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (page == 0) {
                innerHandler.sendEmptyMessage(MSG_REQUEST_ALL_COMMENT_ERROR);
            } else {
                page = 0;
            }
            isLoading = false;
            LogHelper.d(TAG, "request error");
            refreshComplete();
        }
    };

    /**
     * Requests the 20 rows after lastId, where "0" means the newest page. It returns without a
     * request if the fragment is detached, and unlike the other loaders it does not cancel other
     * tags.
     */
    private void updateRequest(String lastId) {
        if(getActivity() == null) {
            return;
        }
        RequestManager.addRequest(new StringRequest(Request.Method.GET,
                        ApiHelper.getAllCommentListAddress(String.valueOf(0),
                                lastId, 20),
                        updateAllCommentListener, updateAllCommentErrorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return ApiHelper.getCommentHeaders(getActivity(), null);
                    }
                },
                "my comment");
    }

    Response.ErrorListener updateAllCommentErrorListener
            = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            innerHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });

            // Ends the loading state and stops the spinner; backUpdateList keeps whatever pages
            // arrived before the failure.
            isLoading = false;
            refreshComplete();
            LogHelper.d(TAG, "update error：" + volleyError.getMessage());
        }
    };

    /**
     * Walks pages from the newest until it reaches rows already stored, collecting them in
     * backUpdateList, then merges the collection into the table. Parsing runs in an AsyncTask, and
     * each further page is requested through updateNext with the last collected id.
     */
    Response.Listener<String> updateAllCommentListener
            = new Response.Listener<String>() {

        @Override
        public void onResponse(final String result) {
            LogHelper.d("time", "end time:" + System.currentTimeMillis());
            TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        CommentChatBean commentBean = new Gson().fromJson(result, CommentChatBean.class);
                        if (commentBean != null) {
                            if (backUpdateList == null) {
                                backUpdateList = new ArrayList<>();

                                commentCount = commentBean.getInfo() != null ? commentBean.getInfo().getCount() : 0;
                                isNeedCheckFinish = false;
                            }
                            if(commentBean.getList() != null) {
                                backUpdateList.addAll(commentBean.getList());
                            }

                            // Asks for another page only while the collection is non-empty, this
                            // page had rows, and the table does not already contain this page's
                            // rows up to the last collected id.
                            if (!backUpdateList.isEmpty()
                                    && !CommentUtils.listisEmpty(commentBean.getList())
                                    && !DBHelper.getInstance().hasComment(
                                    newBeanLowToOldBean(commentBean.getList()),
                                    "comment",
                                    backUpdateList.get(backUpdateList.size() - 1).getId())) {
                                LogHelper.I(TAG, "update next:" + backUpdateList.get(backUpdateList.size() - 1).getId());
                                updateNext(backUpdateList.get(backUpdateList.size() - 1).getId());
                            } else {

                                // The server returned nothing on the first page, so the table is
                                // emptied to match.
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
                                    if (isFinish && !checkCountCorrect()) {
                                        LogHelper.I(TAG, "no equal count");
                                        isNeedCheckFinish = true;
                                        DBHelper.getInstance().deleteAllComment("comment");
                                        DBHelper.getInstance().addComments(backUpdateList, "comment");
                                        DBHelper.getInstance().updateInfoCount(commentCount, "all");
                                        DBHelper.getInstance().updateInfoLastTime(System.currentTimeMillis(), "all");
                                    }
                                }

                                // Clears the collection so the next run starts fresh and reads the
                                // server total again.
                                backUpdateList = null;
                                updateAllData();
                                if (isNeedCheckFinish) {
                                    checkAllLoadingFinish();
                                }

                                // Only the flag is cleared here; the spinner stops when the
                                // user-info batch started by updateAllData posts its list.
                                isLoading = false;
                            }
                        } else {
                            isLoading = false;
                        }

                    } catch (JsonSyntaxException ex) {
                        ex.printStackTrace();
                        // refreshComplete touches the swipe view, so it is posted to the handler
                        // rather than run on the worker thread.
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

    /**
     * Zeroes the cached update count, so the next loadAllComment takes the updateFirst path
     * instead of a full reload. It then reloads the user details for the stored rows.
     */
    public void updateAllData() {
        CacheDataUtils.saveNeedCommentUpdate(App.getContext(), false);
        CacheDataUtils.saveCommentUpdateNum(App.getContext(), 0);
        innerHandler.obtainMessage(MSG_UPDATE_MORE_ITEM).sendToTarget();
        loadAllCommentData();
    }

    /**
     * Compares the stored total under "all" with the actual number of rows in the comment table.
     */
    private boolean checkCountCorrect() {
        int recordCount = DBHelper.getInstance().queryCount("all");
        int localDateCount = DBHelper.getInstance().queryDataCount("comment");
        return (localDateCount == recordCount);
    }

    /**
     * Continues the update walk with the next page after lastId.
     */
    protected void updateNext(int lastId) {
        updateRequest(String.valueOf(lastId));
    }

    /**
     * Sends one user-info request per stored row, not per distinct user. Example: 30 rows by 3
     * users gives 30 requests. Earlier batches are cancelled first so their responses cannot count
     * toward this batch.
     */
    private void loadAllCommentData() {
        ArrayList<CommentDetailBean> temp = getDataFromDB();
        if (temp.isEmpty()) {
            innerHandler.obtainMessage(MSG_SHOW_TIP, "暂无评论").sendToTarget();
        } else {
            sumUserInfoCount = temp.size();
            getUserInfoSuccessCount = 0;
            RequestManager.cancelAll("get user info");
            for(int i = 0; i < temp.size(); i++) {
                getUserInfo(temp.get(i).getUid());
            }
        }
    }

    /**
     * Tagged "get user info" so loadAllCommentData and onDestroyView can cancel the batch.
     */
    private void getUserInfo(String uid) {
        RequestManager.addRequest(new GsonRequest<UserInfoBean>(Request.Method.GET,
                        ApiHelper.getUserInfo(uid),
                        UserInfoBean.class,
                        ApiHelper.getUserInfoHeaders(getActivity()),
                        userInfoListener, userInfoErrorListener),
                "get user info");
    }

    /**
     * Passes the returned avatar, nickname and uid to updateAllPersonInfo for the comment table
     * and counts the success. When the count reaches the batch size, for example the 20th of 20,
     * it reloads all rows from the database and posts them as a full list replacement.
     */
    Response.Listener<UserInfoBean> userInfoListener
            = new Response.Listener<UserInfoBean>() {

        @Override
        public void onResponse(UserInfoBean status) {
            if (status != null) {
                LogHelper.D(TAG, "userinfo request success " + status);
                CommentDetailBean bean = new CommentChatDetailBean();
                bean.setAvatar(status.getF_avatar_url());
                bean.setRealname(status.getF_user_nickname());
                bean.setUid(status.getF_uid());
                DBHelper.getInstance().updateAllPersonInfo(bean, "comment");
                getUserInfoSuccessCount++;
                if(sumUserInfoCount == getUserInfoSuccessCount) {
                    ArrayList<CommentDetailBean> temp = getDataFromDB();
                    innerHandler.obtainMessage(MSG_UPDATE_LIST,
                            oldBeanUpdateToNewBean(temp)).sendToTarget();
                    refreshComplete();
                }
            } else {
                // A null body is not counted, so this batch can never reach the completion post.
                LogHelper.E(TAG, "status is null");
                isLoading = false;
            }
        }
    };

    /**
     * Shows the retry tip on the first page or resets page to 0 otherwise, then clears isLoading
     * and posts the error message. The spinner is left to the handler's error path.
     */
    Response.ErrorListener userInfoErrorListener
            = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogHelper.d(TAG, "request userInfo error：" + volleyError.getMessage());
            if (page == 0) {
                innerHandler.sendEmptyMessage(MSG_REQUEST_ALL_COMMENT_ERROR);
            } else {
                page = 0;
            }
            isLoading = false;
            innerHandler.sendEmptyMessage(MSG_REQUEST_ALL_COMMENT_ERROR);
        }
    };

    /**
     * Reads every stored comment for the current uid; loadAllComment and loadNext depend on it
     * returning an empty list rather than null.
     */
    protected ArrayList<CommentDetailBean> getDataFromDB() {
        return DBHelper.getInstance().queryComment("comment",
                uid);
    }

    /**
     * Returns the stored server total under "all", not the number of rows in the table;
     * checkCountCorrect compares the two.
     */
    protected int getCountFromDB() {
        return DBHelper.getInstance().queryCount("all");
    }

    /**
     * The dialog cannot be dismissed without a choice. Logging in leaves the fragment, and
     * onResume reloads when it returns; cancelling shows a login tip instead of a list.
     */
    private void showLoginTipDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.lib_fac_deer_tip))
                .setMessage(getString(R.string.lib_fac_login_tip))
                .setPositiveButton(getString(R.string.lib_fac_go_to_login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommentUtils.loginPC(getActivity());
                    }
                })
                .setNegativeButton(getString(R.string.lib_fac_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        innerHandler.obtainMessage(MSG_SHOW_TIP, "请登录个人中心").sendToTarget();
                    }
                }).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Resets the last-update time to 0, wipes the cached comments and re-reads uid, package and
     * nickname for the new user. The stored total is not reset here.
     */
    private void onUserChange() {
        LogHelper.d(TAG, "change user");
        DBHelper.getInstance().updateInfoLastTime(0L, "all");
        DBHelper.getInstance().deleteAllComment("comment");
        parseData();
    }

    /**
     * Reads from a private prefs file named "uid" and returns an empty string when nothing was
     * saved.
     */
    public String getUid() {
        SharedPreferences sp = getActivity().getSharedPreferences("uid",
                Context.MODE_PRIVATE);
        return sp.getString("uid", "");
    }

    /**
     * apply writes in the background; onPause calls this so the next onResume can detect a user
     * switch.
     */
    public void saveUid() {
        SharedPreferences sp = getActivity().getSharedPreferences("uid", Context.MODE_PRIVATE);
        sp.edit().putString("uid", LibFACPersonalCenterHelper.getUID()).apply();
    }

    protected void parseData() {
        uid = LibFACPersonalCenterHelper.getUID();
        pkg = new AppInfoUtils(getActivity()).getAppPkgName();
        realName = LibFACPersonalCenterHelper.getNickname();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveUid();
    }

    /**
     * Cancels every request tag this fragment uses, so no listener fires after its views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RequestManager.cancelAll("my comment");
        RequestManager.cancelAll("all comment");
        RequestManager.cancelAll("check update");
        RequestManager.cancelAll("get user info");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean hasMore = true;

    /**
     * Keeps isLoadMore equal to hasMore, so turning paging off also makes scrollToPosition snap to
     * the last row.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        isLoadMore = hasMore;
    }

    /**
     * Set to true by loadNext and read by scrollToPosition to choose between the requested
     * position and the last row.
     */
    private boolean isLoadMore = false;
}
