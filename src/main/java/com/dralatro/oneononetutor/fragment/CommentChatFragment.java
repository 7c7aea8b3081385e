/*
 * Shows a chat-style comment thread for the logged-in user and lets them post new messages. Rows
 * cached in a local database table appear at once, and then the server is asked either for a full
 * reload or for an incremental update that pages back until it reaches rows already stored. Server
 * responses are parsed on worker threads and written to the database. The list is then re-read
 * from the database and handed to innerHandler, which makes every view change on its own thread.
 * The shared flags isLoading, page and isFinish, together with backUpdateList, keep refresh,
 * load-more and update chains from overlapping. onAttach must run parseData before
 * onActivityCreated builds the adapter with uid and realName.
 */
package com.dralatro.oneononetutor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.gallerio.libDroid.util.MiscUtils;
import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcommon.Utils;
import com.dralatro.oneononetutor.adapter.CommentChatAdapter;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.oneononetutor.login.activity.RegisterActivity;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.TransitionAnimUtil;
import com.dralatro.yu.feekbackandcomment.activity.SubmitActivity;
import com.dralatro.yu.feekbackandcomment.bean.CommentChatBean;
import com.dralatro.yu.feekbackandcomment.bean.CommentChatDetailBean;
import com.dralatro.yu.feekbackandcomment.bean.CommentDetailBean;
import com.dralatro.yu.feekbackandcomment.bean.CommentUpdateInfo;
import com.dralatro.yu.feekbackandcomment.data.App;
import com.dralatro.yu.feekbackandcomment.data.GsonRequest;
import com.dralatro.yu.feekbackandcomment.data.RequestManager;
import com.dralatro.yu.feekbackandcomment.fragment.SimpleTextWatcher;
import com.dralatro.yu.feekbackandcomment.helper.ApiHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBOpenHelper;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.util.AppInfoUtils;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.util.TaskUtils;
import com.dralatro.yu.feekbackandcomment.util.ToastUtils;
import com.dralatro.yu.feekbackandcomment.util.URLUtils;
import com.dralatro.yu.feekbackandcomment.view.PullUpFreshListview;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Fragment that ties the comment list, the input bar and the login prompt to the database cache
 * and the comment server.
 */
public class CommentChatFragment extends BaseFragment {
    private static final String TAG = CommentChatFragment.class.getSimpleName();

    /**
     * What codes innerHandler accepts. The sender passes a selection index in arg1 and a payload
     * in obj. Codes without a case, such as MSG_UPDATE_MORE_ITEM, still hide the loading progress,
     * because handleMessage does that before its switch.
     */
    public static final int MSG_UPDATE_LIST = 1025;//更新列表
    public static final int MSG_HIDE_PROGRESSBAR = 1026;//隐藏初始加载
    public static final int MSG_SHOW_PROGRESSBAR = 1027;//显示初始加载
    public static final int MSG_REQUEST_ALL_COMMENT_ERROR = 1028;//加载出错
    public static final int MSG_SHOW_TIP = 1029;//显示tip
    public static final int MSG_HIDE_LOADMORE = 1030;//隐藏加载更多的progressbar
    public static final int MSG_LOADMORE_RESULT = 1031;//加载更多结束了
    public static final int MSG_HIDE_UPDATDING = 1032;//隐藏更新
    public static final int MSG_SHOW_UPDATDING = 1033;//显示更新
    public static final int MSG_SHOW_UPDATE_LIST = 1034;//更新的list
    public static final int MSG_UPDATE_COMMENT = 1035;
    public static final int MSG_UPDATE_MORE_ITEM = 1036;
    public static final int MSG_HIDE_TIP = 1037;

    public static final String IS_NEED_UPDATE = "is need update";

    private PullUpFreshListview mComListView;
    private ImageButton mWriteComBtn;

    private TextView mNoDataTip;
    private LinearLayout mLoadingProgress;
    private RelativeLayout mDatasShowLayout;
    private View mNoLoginContainer;
    private TextView mNoLoginInfo;
    private TextView mNoLoginInfo2;
    private ImageView mTipImage;

    private CommentChatAdapter mAdapter;
    /**
     * Current user id, set by parseData. initMsgType compares it with each row's uid to mark own
     * messages, and getDataFromDB passes it to the database query.
     */
    private String uid = "";
    private String pkg;
    private String realName = "";
    /**
     * Copy of what is on screen. Row 0's id is the paging cursor for loadNext. doComment replaces
     * this reference with the adapter's own data list.
     */
    private ArrayList<CommentChatDetailBean> mComDatas = new ArrayList<>();
    private RelativeLayout mInputLayout;
    private EditText mInputEdit;
    private TextView mSendBtn;
    /**
     * Guard against starting a second network chain. loadNext and updateFirst set it. The response
     * and error listeners clear it, some of them on worker threads.
     */
    private boolean isLoading = false;

    /**
     * Set once a later page returns fewer than 20 rows; only onUserChange clears it again.
     */
    private boolean isFinish;
    /**
     * Both counters are reset each time loadAllCommentData shows database rows; sumUserInfoCount
     * takes the row count.
     */
    int getUserInfoSuccessCount = 0;
    int sumUserInfoCount = 0;
    protected int type = TYPE_ALL_COMMENT;
    public static final int TYPE_ALL_COMMENT = 0x1 << 1;//全部评论
    /**
     * Page index of the current full load. 0 means the first page, which wipes and refills the
     * cache. loadNext increments it, and a failed load-more resets it to 0.
     */
    protected int page;
    /**
     * Rows collected across the pages of one incremental update. null means the next response
     * starts a new chain and records commentCount.
     */
    protected ArrayList<CommentDetailBean> backUpdateList;
    /**
     * Server-side total, taken from the first response of an update chain or from page 0 of a full
     * load, and stored in the database info row "all".
     */
    private int commentCount;

    public CommentChatFragment() {
    }

    public static CommentChatFragment newInstance() {
        return new CommentChatFragment();
    }


    @Override
    public void onAttach(Activity activity) {
        // The database helper is initialised before parseData and before any later
        // DBHelper.getInstance() call in this fragment.
        super.onAttach(activity);
        DBOpenHelper.initMicroHelper(getActivity());
        // Reads uid, package name and nickname now, so onActivityCreated can pass them to the
        // adapter.
        parseData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated root holds every view that initView looks up; none of them exists until
        // this returns.
        View mRoot = inflater.inflate(R.layout.fragment_comment_chat, container, false);

        initView(mRoot);

        return mRoot;
    }

    /**
     * 初始化布局资源
     *
     * @param mRoot
     */
    private void initView(View mRoot) {

        mNoDataTip = (TextView) mRoot.findViewById(R.id.comment_tip);

        mWriteComBtn = (ImageButton) mRoot.findViewById(R.id.comment_add);

        mComListView = (PullUpFreshListview) mRoot.findViewById(R.id.comment_list);

        // Opens the submit screen with request code 1; whatever it returns, onActivityResult calls
        // lazyLoad.
        mWriteComBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SubmitActivity.class);
                intent.putExtra("submit_type", "写互动语");
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.lib_fac_slide_in_right, R.anim.lib_fac_slide_out_left);
            }
        });

        //上拉加载、下拉刷新
        mComListView.setXListViewListener(new PullUpFreshListview.IXListViewListener() {
            @Override
            public void onRefresh() {
                // While a chain is running, a pull-down sends no request and only a list indicator
                // is stopped.
                if (!isLoading) {
                    LogHelper.d(TAG, "---------onRefresh-----------");
                    // Pull-down goes through the handler, where MSG_UPDATE_COMMENT picks a full
                    // load when the adapter is empty and an incremental update otherwise.
                    innerHandler.sendEmptyMessage(MSG_UPDATE_COMMENT);
                } else {
                    loadMoreComplete();
                }
            }

            @Override
            public void onLoadMore() {
                // Load-more only starts when no other chain holds isLoading; otherwise the gesture
                // is answered by stopping an indicator.
                if (!isLoading) {
                    LogHelper.d(TAG, "---------onLoadMore-----------");
                    loadNext();
                } else {
                    refreshComplete();
                }
            }
        });

        mLoadingProgress = (LinearLayout) mRoot.findViewById(R.id.comment_progress_container);
        mDatasShowLayout = (RelativeLayout) mRoot.findViewById(R.id.comment_datas_layout);
        mInputLayout = (RelativeLayout) mRoot.findViewById(R.id.comment_input_lay);
        mNoLoginContainer = mRoot.findViewById(R.id.no_login_container);
        mNoLoginInfo = (TextView) mRoot.findViewById(R.id.no_login_info);
        mNoLoginInfo2 = (TextView) mRoot.findViewById(R.id.no_login_info2);
        mTipImage = (ImageView) mRoot.findViewById(R.id.no_login_img);

        mInputEdit = (EditText) mRoot.findViewById(R.id.comment_input_edit);
        mSendBtn = (TextView) mRoot.findViewById(R.id.comment_send);
        // Empty text gives a toast. A logged-in user posts. During login the progress panel is
        // shown, and otherwise the login prompt.
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String content = mInputEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    showToast("内容不能为空哦");
                    return;
                } else if (PersonalCenterHelper.isLogin()){
                    // send content
                    doComment(content);
                } else if (PersonalCenterHelper.isLogining()) {
                    showLoadingProgressLayout();
                } else {
                    showNoLogin();
                }
            }
        });
        mInputEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                // Keeps the send button disabled while the field is empty, e.g. after doComment
                // clears it.
                if (s.length() > 0) {
                    mSendBtn.setEnabled(true);
                } else {
                    mSendBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here, not in onCreateView, because uid and realName come from onAttach's
        // parseData.
        mAdapter = new CommentChatAdapter(getActivity(), uid, realName);
        mAdapter.setCallback(new CommentChatAdapter.OnItemResendClickCallback() {
            @Override
            public void onItemClick(int position) {
                // A tap on a row's resend control posts that row's stored content again.
                doResendComment(mAdapter.getItem(position));
            }
        });
        Utils.setAbsListViewAnimations(mComListView, mAdapter);

        // Starts the first load once the adapter exists, since the handler's list messages call
        // into mAdapter.
        lazyLoad();
    }

    /**
     * Appends the message to the list at once as an own message (type 1) with a sending flag, then
     * posts it on the shared executor. On the handler thread, success clears the resend flag and
     * failure sets it and shows a toast whose text depends on whether the network is up.
     */
    private void doComment(final String content) {
        final CommentChatDetailBean bean = new CommentChatDetailBean();
        // 1: 自己发送的消息
        bean.setMsgType(1);
        bean.setContent(content);
        bean.setCreated(AppUtils.long2Date(System.currentTimeMillis()));
        mAdapter.addBean(bean);
        mAdapter.setIsSendingMSG(true);
        mAdapter.notifyDataSetChanged();
        // From here on mComDatas is the adapter's list itself, so row 0 stays the paging cursor
        // for loadNext.
        mComDatas = (ArrayList<CommentChatDetailBean>) mAdapter.getData();

        // Scrolls to the appended row, the last index.
        mComListView.setSelection(mAdapter.getCount() - 1);

        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // javaHttpPost blocks on network I/O, so it runs on the executor thread, never on
                // the handler thread.
                final boolean result = javaHttpPost(content, CommentUtils.getMac(getActivity()));
                if (result) {
                    innerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setIsSendingMSG(false);
                            // Clears the flag on whatever row is last when this runs, and on the
                            // sent bean itself.
                            mAdapter.getItem(mAdapter.getCount() - 1).setIsNeedResend(false);
                            bean.setIsNeedResend(false);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    try {
                        // The worker waits 500 ms before posting the input reset, so the text
                        // stays in the field until the success state has been drawn.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    innerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mInputEdit.setText("");
                        }
                    });
                } else {
                    innerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mInputEdit.setText("");
                            mAdapter.setIsSendingMSG(false);
                            // On failure, the row that is last at that moment is marked for
                            // resend, and the input is still cleared.
                            mAdapter.getItem(mAdapter.getCount() - 1).setIsNeedResend(true);
                            mAdapter.notifyDataSetChanged();
                            // The network check only picks the toast text: "no network" versus
                            // "try again later".
                            if (!AppUtils.getNetWorkStatus(getActivity())) {
                                ToastUtils.showShort("网络不可用，请检查网络");
                            } else {
                                ToastUtils.showShort("提交失败了, 待会儿再试试吧...");
                            }
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts a failed row's content again without appending a new row. It shares doComment's result
     * handling: success and failure update the last adapter row and clear the input field.
     */
    private void doResendComment(final CommentChatDetailBean bean) {
        mAdapter.setIsSendingMSG(true);

        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Same blocking post as doComment, with the bean's stored content and the device
                // identifier from CommentUtils.
                final boolean result = javaHttpPost(bean.getContent(), CommentUtils.getMac(getActivity()));
                if (result) {
                    innerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setIsSendingMSG(false);
                            mAdapter.getItem(mAdapter.getCount() - 1).setIsNeedResend(false);
                            // The tapped bean is cleared directly, so it stops offering resend
                            // even when it is not the last row.
                            bean.setIsNeedResend(false);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    innerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mInputEdit.setText("");
                        }
                    });
                } else {
                    innerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mInputEdit.setText("");
                            mAdapter.setIsSendingMSG(false);
                            mAdapter.getItem(mAdapter.getCount() - 1).setIsNeedResend(true);
                            mAdapter.notifyDataSetChanged();
                            if (!AppUtils.getNetWorkStatus(getActivity())) {
                                ToastUtils.showShort("网络不可用，请检查网络");
                            } else {
                                ToastUtils.showShort("提交失败了, 待会儿再试试吧...");
                            }
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends one form-encoded POST for each server in the list and returns true only when a
     * response has status 200 and its body contains the text "true". For content "hi there" the
     * body is "content=hi+there&contact=&score=5". It blocks, so callers run it on a worker
     * thread.
     */
    public boolean javaHttpPost(String content, String mac) {
        boolean res = false;

        List<String> servers = new ArrayList<>();
        List<NameValuePair> params = getParams(content, mac);

        // The list holds a single address, so the loop below runs once.
        servers.add(ApiHelper.getAddCommentAddress());


        StringBuilder builder = new StringBuilder();
        // Each value is URL-encoded as UTF-8, names are added as they are, and pairs are joined
        // with '&'. An encoding error is caught, so the body may hold only the pairs built before
        // it.
        try {
            for (Iterator<NameValuePair> ite = params.iterator(); ite.hasNext(); ) {
                NameValuePair pair = ite.next();
                builder.append(pair.getName())
                        .append("=")
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                if (ite.hasNext()) {
                    builder.append('&');
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogHelper.i(TAG, "param:" + builder);
        // The body is already percent-encoded ASCII, so the platform charset used by getBytes
        // gives the same bytes.
        byte[] postData = builder.toString().getBytes();
        // res is assigned on each pass, so with several servers the last one's outcome would be
        // returned.
        for (String path : servers) {
            HttpURLConnection connection = null;
            DataOutputStream dos = null;
            try {
                //url请求
                LogHelper.d(TAG, "server:" + path);
                connection = URLUtils.getNormalCon(path, true);
                connection.setDoOutput(true);
                // Waits at most 20 s to connect and 10 s between reads; a timeout lands in the
                // catch and leaves res as it was.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(10000);
                connection.setInstanceFollowRedirects(true);
                // 配置本次连接的Content-type为application/x-www-form-urlencoded
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The shared comment headers are added after Content-Type, the same set that the
                // Volley requests send.
                Map<String, String> headers = ApiHelper.getCommentHeaders(getActivity(), null);
                Set<String> keySet = headers.keySet();
                for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    connection.addRequestProperty(key, headers.get(key));
                }
                // Headers must be set before connect(); once the connection is open they can no
                // longer be changed.
                connection.connect();

                // 提交请求
                dos = new DataOutputStream(connection.getOutputStream());
                dos.write(postData);
                dos.flush();
                dos.close();

                //解析
                int statusCode = connection.getResponseCode();
                if (statusCode == 200) {
                    byte[] data = CommentUtils.readStream(connection.getInputStream());
                    String result = new String(data, "UTF-8");
                    // Substring test on the raw body. res is already true before the JSON parse
                    // below, so a parse exception there does not change the result.
                    res = result.contains("true");
                    if (res) {
                        JSONObject json = new JSONObject(result);
                        JSONObject info = json.getJSONObject("info");
                    }
                    LogHelper.i("---------", "javaHttpPost请求方式成功，返回数据如下：" + result);
                } else {
                    LogHelper.i("---------", "javaHttpPost方式请求失败: " + statusCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including exceptions. It disconnects first and then closes
                // the output stream again if one was opened.
                if (connection != null) {
                    connection.disconnect();
                }
                if (dos != null) {
                    try {
                        dos.flush();
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    /**
     * Fixed form fields: the typed content, an empty contact and a score of "5"; the mac argument
     * is not added.
     */
    List<NameValuePair> getParams(String content, String mac) {
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("contact", ""));
        params.add(new BasicNameValuePair("score", "5"));

        return params;
    }

    /**
     * Null check because network callbacks can arrive after the views are gone.
     */
    private void refreshComplete() {
        Log.d(TAG, "---------refreshComplete--------");
        if (mComListView != null) {
            mComListView.stopRefresh();
        }
    }

    private void loadMoreComplete() {
        Log.d(TAG, "---------loadMoreComplete--------");
        if (mComListView != null) {
            mComListView.stopLoadMore();
        }
    }

    /**
     * Only the logged-out cases are handled; for a logged-in user the current panels stay as they
     * are.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogHelper.D(TAG, "all onresume");
        if (getActivity() != null && !PersonalCenterHelper.isLogin()) {
            if (PersonalCenterHelper.isLogining()) {
                showLoadingProgressLayout();
            } else {
                showNoLogin();
            }
        }
    }

    /**
     * Drops the cache when the logged-in id differs from the id that onPause stored. getUid
     * returns "" when nothing is stored, so the first run with a user also clears. With no user id
     * at all nothing is loaded.
     */
    private void startLoadComments() {
        if (PersonalCenterHelper.getUserid() != null && !PersonalCenterHelper.getUserid().equals(getUid())) {
            onUserChange();
        }

        if (TextUtils.isEmpty(PersonalCenterHelper.getUserid())) {
            LogHelper.E(TAG, "error, user id is empty");
        } else {
            loadAllComment();
        }
    }

    /**
     * Starts a full reload: page 0, cursor "0", and the progress panel only if the adapter is
     * empty, as MSG_SHOW_PROGRESSBAR checks.
     */
    protected void loadFirst() {
        page = 0;
        mNoDataTip.setText("");
        innerHandler.sendEmptyMessage(MSG_SHOW_PROGRESSBAR);
        loadCommentFromServer("0");
    }

    /**
     * 从服务器加载下一页数据
     */
    protected void loadNext() {
        // After a short page, load-more stops for good: toast, stop the footer, and flag no more
        // data.
        if (isFinish) {
            ToastUtils.showShort("没有更多消息了");
            loadMoreComplete();
            setHasMore(false);
        } else {
            isLoading = true;
            isLoadMore = true;

            // page moves past 0 before the request, so the response listener appends instead of
            // wiping, and the error listener knows it was a load-more.
            page++;

            // The id of the first shown row is the paging cursor. With nothing shown, no request
            // is sent and isLoading is cleared again.
            CommentChatDetailBean detailBean = null;
            if (mComDatas != null && !mComDatas.isEmpty()) {
                detailBean = mComDatas.get(0);
            }

            if (detailBean != null) {
                loadCommentFromServer(String.valueOf(mComDatas.get(0).getId()));
            } else {
                LogHelper.w(TAG, "detailBean is null");
                isLoading = false;
                loadMoreComplete();
            }
        }
    }

    /**
     * After 300 ms, cancels any pending "check update" request and asks the server how many
     * comments are newer than the local newest id. isLoading is set at once, so refreshes are
     * refused during the delay too.
     */
    protected void updateFirst() {
        isLoading = true;
        innerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    LogHelper.d(TAG, "update start");
                    RequestManager.cancelAll("check update");
                    RequestManager.addRequest(
                            new GsonRequest<CommentUpdateInfo>(
                                    Request.Method.GET,
                                    ApiHelper.getCheckCommentNeedUpdateAddress(getlatestId()),
                                    CommentUpdateInfo.class,
                                    ApiHelper.getCommentHeaders(getActivity(), null),
                                    isNeedUpdateListener,
                                    isNeedUpdateErrorListener),
                            "check update");
                }
            }
        }, 300);
    }

    /**
     * True when the last saved full-load time is more than UPDATE_DISTANCE away. Math.abs makes a
     * clock set backward count as stale too. It returns false when the fragment is detached.
     */
    private boolean isNeedReLoad() {
        boolean isReload = false;
        if (getActivity() != null) {
            long curTime = System.currentTimeMillis();
            if (Math.abs(curTime - CacheDataUtils.getCommentLastUpdateTime(getActivity())) > UPDATE_DISTANCE) {
                isReload = true;
            }
        }
        return isReload;
    }

    /**
     * 清除所有缓存数据
     */
    protected void clearCacheData() {
        // Empties the comment table and sets the stored total to 0, so the next count comparison
        // cannot match.
        DBHelper.getInstance().deleteAllComment("comment");
        DBHelper.getInstance().updateInfoCount(0, "all");
    }

    private String getlatestId() {
        return DBHelper.getInstance().queryCommentLastId();
    }

    /**
     * 24 h in milliseconds: 24*60*60*1000 = 86,400,000, which fits in an int.
     */
    public static final int UPDATE_DISTANCE = 24 * 60 * 60 * 1000;
    Response.ErrorListener isNeedUpdateErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A failed check stops the chain and leaves the cached list on screen.
            LogHelper.d(TAG, "isNeedUpdateListener request error:" + volleyError.toString());
            isLoading = false;
            refreshComplete();
        }
    };
    /**
     * Chooses between an incremental and a full reload. Fewer than 20 new rows while the server
     * total still equals the stored total gives an incremental update from cursor "0". Example:
     * updateTotal 5, total 120, stored 120 gives incremental; updateTotal 25 gives a reload. With
     * nothing new, it stops only if the data is under 24 h old and the totals match.
     */
    Response.Listener<CommentUpdateInfo> isNeedUpdateListener = new Response.Listener<CommentUpdateInfo>() {
        @Override
        public void onResponse(CommentUpdateInfo status) {
            if (status != null) {
                LogHelper.d(TAG, "isNeedUpdateListener request success " + status);
                LogHelper.d(TAG, "last count:" + DBHelper.getInstance().queryCount("all"));
                if (status.getUpdateTotal() > 0) {
                    if (status.getUpdateTotal() < 20 && status.getTotal() == DBHelper.getInstance().queryCount("all")) {
                        // Resets the collector so the first update response starts a new chain and
                        // records commentCount.
                        backUpdateList = null;
                        updateRequest("0");
                    } else {
                        clearCacheData();
                        loadFirst();
                    }
                } else {
                    if (!isNeedReLoad() && status.getTotal() == DBHelper.getInstance().queryCount("all")) {
                        isLoading = false;
                        refreshComplete();
                    } else {
                        clearCacheData();
                        loadFirst();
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
     * Shows cached rows at once, scrolled to the last cached index. It then reloads everything
     * when the cache is empty or more than 20 updates are pending in CacheDataUtils, and otherwise
     * runs the lighter update check.
     */
    public void loadAllComment() {
        final ArrayList<CommentDetailBean> temp = getDataFromDB();
        if (!temp.isEmpty()) {
            innerHandler.obtainMessage(MSG_UPDATE_LIST, temp.size() - 1, 0, oldBeanUpdateToNewBean(temp)).sendToTarget();
        }

        if (temp.isEmpty() || CacheDataUtils.getCommentUpdateNum(getActivity()) > 20) {
            clearCacheData();
            loadFirst();
        } else {
            updateFirst();
        }
    }

    /**
     * Copies each cached row field by field into a chat row, with no resend flag and a type from
     * initMsgType. Returns null for null or empty input, which MSG_UPDATE_LIST treats as "no
     * data".
     */
    private List<CommentChatDetailBean> oldBeanUpdateToNewBean(ArrayList<CommentDetailBean> temp) {
        List<CommentChatDetailBean> mComDatas;
        if (temp != null && temp.size() >= 1) {
            mComDatas = new ArrayList<>();

            for (CommentDetailBean bean : temp) {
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
        } else {
            mComDatas = null;
        }

        return mComDatas;
    }

    /**
     * Type 1 when the row's uid equals this user's uid, else 0. A null uid makes every row type 0.
     */
    private void initMsgType(CommentChatDetailBean bean) {
        // 1: 自己发送的消息, 0: 他人的消息
        if (uid != null && uid.equals(bean.getUid())) {
            bean.setMsgType(1);
        } else {
            bean.setMsgType(0);
        }
    }

    /**
     * Copies no data: each chat bean is added as its CommentDetailBean supertype, so the database
     * receives the same objects. Null or empty input gives null.
     */
    private ArrayList<CommentDetailBean> newBeanLowToOldBean(List<CommentChatDetailBean> newBeans) {
        ArrayList<CommentDetailBean> oldBeans;
        if (newBeans != null && newBeans.size() >= 1) {
            oldBeans = new ArrayList<>();

            for (CommentChatDetailBean bean : newBeans) {
                CommentDetailBean oldBean = bean;
                oldBeans.add(oldBean);
            }
        } else {
            oldBeans = null;
        }

        return oldBeans;
    }

    /**
     * Requests up to 20 rows older than lastId ("0" for the newest page). The "my comment" tag is
     * shared with updateRequest, so starting either cancels a pending request of the other.
     */
    private void loadCommentFromServer(String lastId) {
        LogManager.d(TAG, "----------loadCommentFromServer--------");
        RequestManager.cancelAll("my comment");
        RequestManager.addRequest(new StringRequest(Request.Method.GET,
                        ApiHelper.getAllCommentListAddress(String.valueOf(0), lastId, 20),
                        requestAllCommentListener,
                        requestAllCommentErrorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Headers are built when Volley asks for them, using the fragment's
                        // activity at that time.
                        return ApiHelper.getCommentHeaders(getActivity(), null);
                    }
                },
                "my comment");
    }

    /**
     * Callers run on worker threads, so the footer switch is posted to the handler's thread.
     */
    private void setPushDownEnable(final boolean enable) {
        if (innerHandler != null) {
            innerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mComListView != null) {
                        mComListView.setPullLoadEnable(enable);
                    }
                }
            });
        }
    }

    /**
     * One page of an incremental update chain. It is skipped when the fragment is detached, which
     * leaves isLoading set.
     */
    private void updateRequest(String lastId) {
        if (getActivity() != null) {
            RequestManager.cancelAll("my comment");
            RequestManager.addRequest(new StringRequest(Request.Method.GET,
                            ApiHelper.getAllCommentListAddress(String.valueOf(0), lastId, 20),
                            updateAllCommentListener,
                            updateAllCommentErrorListener) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            return ApiHelper.getCommentHeaders(getActivity(), null);
                        }
                    },
                    "my comment");
        }
    }

    private int getLocalCount() {
        return DBHelper.getInstance().queryDataCount("comment");
    }

    /**
     * Lock that makes the AsyncTasks of one update chain run one after another, since they share
     * backUpdateList and commentCount.
     */
    Object mLocker = new Object();
    /**
     * Collects update pages on a background task. While the latest page is non-empty and
     * hasComment returns false for it, it requests the page before the oldest collected id. Then
     * it writes the collected rows to the database and redraws from it. Example: 20 new rows with
     * no overlap lead to updateNext with the 20th row's id; a page that overlaps ends the chain.
     */
    Response.Listener<String> updateAllCommentListener = new Response.Listener<String>() {
        @Override
        public void onResponse(final String result) {
            LogManager.d(TAG, "updateAllCommentListener result:" + result);
            TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    synchronized (mLocker) {
                        try {
                            final CommentChatBean commentBean = new Gson().fromJson(result, CommentChatBean.class);
                            if (commentBean != null) {
                                if (backUpdateList == null) {
                                    backUpdateList = new ArrayList<>();
                                    commentCount = commentBean.getInfo() != null ? commentBean.getInfo().getCount() : 0;
                                }
                                if (commentBean.getList() != null) {
                                    backUpdateList.addAll(commentBean.getList());
                                }

                                // backUpdateList.get(size - 1) is the oldest collected row, used
                                // both as the overlap bound and as the next cursor.
                                if (!backUpdateList.isEmpty() && !CommentUtils.listisEmpty(commentBean.getList())
                                        && !DBHelper.getInstance().hasComment(newBeanLowToOldBean(commentBean.getList()), "comment", backUpdateList.get(backUpdateList.size() - 1).getId())) {
                                    LogHelper.I(TAG, "update next:" + backUpdateList.get(backUpdateList.size() - 1).getId());
                                    updateNext(backUpdateList.get(backUpdateList.size() - 1).getId());
                                } else {
                                    // Three endings. Nothing collected empties the table. A last
                                    // page that came back empty replaces the whole table with the
                                    // collected rows. Otherwise the collected rows are added to
                                    // what is stored.
                                    if (backUpdateList.isEmpty()) {
                                        LogManager.i(TAG, "update list is empty");
                                        DBHelper.getInstance().deleteAllComment("comment");
                                    } else if (CommentUtils.listisEmpty(commentBean.getList())) {
                                        LogManager.i(TAG, "no found local first data");
                                        DBHelper.getInstance().deleteAllComment("comment");
                                        DBHelper.getInstance().addComments(backUpdateList, "comment");
                                        DBHelper.getInstance().updateInfoCount(commentCount, "all");
                                        DBHelper.getInstance().updateInfoLastTime(System.currentTimeMillis(), "all");
                                    } else {
                                        LogManager.i(TAG, "update list normal");
                                        DBHelper.getInstance().addComments(backUpdateList, "comment");
                                        DBHelper.getInstance().updateInfoCount(commentCount, "all");
                                        DBHelper.getInstance().updateInfoLastTime(System.currentTimeMillis(), "all");
                                    }

                                    // Ends the chain, then redraws with the selection on the last
                                    // local row.
                                    backUpdateList = null;
                                    updateAllData(getLocalCount() - 1);
                                    isLoading = false;
                                }
                            } else {
                                isLoading = false;
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            // Only a JSON parse error stops the refresh indicator, via a post
                            // because this is a background thread.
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
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            });
        }
    };

    public void updateAllData() {
        updateAllData(0);
    }

    /**
     * Clears the "needs update" flag and the pending update count in CacheDataUtils before
     * redrawing from the database. Runs on worker threads; view changes go through the handler.
     */
    public void updateAllData(int selection) {
        CacheDataUtils.saveNeedCommentUpdate(App.getContext(), false);
        CacheDataUtils.saveCommentUpdateNum(App.getContext(), 0);
        innerHandler.obtainMessage(MSG_UPDATE_MORE_ITEM).sendToTarget();
        loadAllCommentData(selection);
    }

    /**
     * Compares the total stored in the info row "all" with the rows actually in the comment table.
     */
    private boolean checkCountCorrect() {
        int recordCount = DBHelper.getInstance().queryCount("all");

        int localDateCount = getLocalCount();
        return localDateCount == recordCount;
    }

    /**
     * Moves the update chain to the page before the given id.
     */
    protected void updateNext(int lastId) {
        updateRequest(String.valueOf(lastId));
    }

    private void loadAllCommentData() {
        loadAllCommentData(0);
    }

    /**
     * Re-reads the cache for this uid. Empty gives the "no content" tip; otherwise a
     * MSG_UPDATE_LIST message with the given scroll index.
     */
    private void loadAllCommentData(int selection) {
        ArrayList<CommentDetailBean> temp = getDataFromDB();
        if (temp.isEmpty()) {
            innerHandler.obtainMessage(MSG_SHOW_TIP, "暂无内容").sendToTarget();
        } else {
            sumUserInfoCount = temp.size();
            getUserInfoSuccessCount = 0;
            innerHandler.obtainMessage(MSG_UPDATE_LIST, selection, 0, oldBeanUpdateToNewBean(temp)).sendToTarget();
        }
    }

    /**
     * Handles one page of a full load on the executor. It types each row, and on page 0 it wipes
     * the table and stores the server count and load time. On later pages, fewer than 20 rows ends
     * paging. It then adds the rows to the database and redraws from it.
     */
    Response.Listener<String> requestAllCommentListener = new Response.Listener<String>() {
        @Override
        public void onResponse(final String result) {
            MiscUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A detached fragment gives up here; the finally block still clears
                        // isLoading.
                        if (getActivity() == null) {
                            return;
                        }
                        final CommentChatBean chatBean = new Gson().fromJson(result, CommentChatBean.class);
                        if (chatBean != null) {
                            LogManager.d(TAG, "---------requestAllCommentListener-----count------"
                                    + (chatBean.getInfo() != null ? chatBean.getInfo().getCount() : 0));
                            final List<CommentChatDetailBean> list = chatBean.getList();
                            if (list.size() > 0) {
                                for (CommentChatDetailBean bean : list) {
                                    initMsgType(bean);
                                    bean.setIsNeedResend(false);
                                }
                            }

                            if (page == 0) {
                                DBHelper.getInstance().deleteAllComment("comment");
                                commentCount = chatBean.getInfo() != null ? chatBean.getInfo().getCount() : 0;
                                DBHelper.getInstance().updateInfoCount(commentCount, "all");
                                DBHelper.getInstance().updateInfoLastTime(System.currentTimeMillis(), "all");
                                CacheDataUtils.saveCommentLastUpdateTime(getActivity(), System.currentTimeMillis());
                            } else {
                                // A short page (under 20, the request size) means the oldest row
                                // has been reached; the pull footer is switched off.
                                if (list.size() < 20) {
                                    isFinish = true;
                                    setPushDownEnable(false);
                                }
                            }

                            DBHelper.getInstance().addComments(newBeanLowToOldBean(chatBean.getList()), "comment");
                            int count = getLocalCount();
                            int selection = 0;
                            // Page 0 scrolls to the last row. A later page scrolls to index
                            // list.size(): with 20 rows fetched, position 20 rather than the end.
                            if (page == 0) {
                                selection = count - 1;
                            } else {
                                selection = list.size();
                            }
                            updateAllData(selection);
                        } else {
                            innerHandler.sendEmptyMessage(MSG_REQUEST_ALL_COMMENT_ERROR);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        innerHandler.sendEmptyMessage(MSG_REQUEST_ALL_COMMENT_ERROR);
                    } finally {
                        // Runs on every path, so a finished or failed page never leaves the
                        // refresh and load-more gestures blocked.
                        isLoading = false;
                    }
                }
            });
        }
    };

    Response.ErrorListener updateAllCommentErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Update failures only stop the chain and the refresh indicator; collected rows in
            // backUpdateList stay until the next check resets it.
            isLoading = false;
            refreshComplete();
            LogManager.d(TAG, "update error：" + volleyError.toString());
        }
    };

    /**
     * A failed first page shows the retry tip. A failed later page resets page to 0 and shows a
     * toast. Both indicators are stopped either way.
     */
    Response.ErrorListener requestAllCommentErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogManager.d(TAG, "---------onLoadMore-----------volleyError:" + volleyError.toString());
            if (page == 0) {
                innerHandler.sendEmptyMessage(MSG_REQUEST_ALL_COMMENT_ERROR);
            } else {
                page = 0;
                ToastUtils.showShort("加载更多失败了");
            }

            isLoading = false;

            refreshComplete();
            loadMoreComplete();
        }
    };

    /**
     * Ignores null or empty input. Once the list holds at least the stored total, it flags no more
     * data and appends nothing.
     */
    private void updateComShowDatas(ArrayList<CommentChatDetailBean> temp) {
        if (temp == null) {
            return;
        }
        if (temp.size() < 1) {
            return;
        }
        if (mComDatas.size() >= getCountFromDB()) {
            setHasMore(false);
            return;
        }
        mComDatas.addAll(temp);
    }

    /**
     * Rows of the comment table that the database helper returns for this uid.
     */
    protected ArrayList<CommentDetailBean> getDataFromDB() {
        return DBHelper.getInstance().queryComment("comment", uid);
    }

    protected int getCountFromDB() {
        return DBHelper.getInstance().queryCount("all");
    }

    /**
     * 用户改变重新加载
     */
    private void onUserChange() {
        LogHelper.d(TAG, "change user");
        DBHelper.getInstance().updateInfoLastTime(0L, "all");
        DBHelper.getInstance().deleteAllComment("comment");
        parseData();
        isFinish = false;
        mAdapter.addBeans(null);
    }

    /**
     * Id stored under "uid" in private preferences, or "" when none is stored. Needs an attached
     * activity.
     */
    public String getUid() {
        SharedPreferences sp = getActivity().getSharedPreferences("uid", Context.MODE_PRIVATE);
        return sp.getString("uid", "");
    }

    public void saveUid() {
        SharedPreferences sp = getActivity().getSharedPreferences("uid", Context.MODE_PRIVATE);
        // Called from onPause, so the next startLoadComments can detect a different user.
        sp.edit().putString("uid", PersonalCenterHelper.getUserid()).apply();
    }

    /**
     * Runs in onAttach and onUserChange. PersonalCenterHelper supplies the id and nickname at that
     * moment.
     */
    protected void parseData() {
        uid = PersonalCenterHelper.getUserid();
        pkg = new AppInfoUtils(getActivity()).getAppPkgName();
        realName = PersonalCenterHelper.getNickname();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveUid();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels this fragment's request tags so no callback touches destroyed views.
        RequestManager.cancelAll("my comment");
        RequestManager.cancelAll("all comment");
        RequestManager.cancelAll("check update");
        RequestManager.cancelAll("get user info");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * One of three panels by login state. Only a logged-in user starts loading; during login the
     * progress panel waits, and otherwise the login prompt is shown.
     */
    @Override
    protected void lazyLoad() {
        if (getActivity() != null) {
            if (PersonalCenterHelper.isLogin()) {
                showLoadingProgressLayout();
                // start load
                startLoadComments();
            } else if (PersonalCenterHelper.isLogining()) {
                showLoadingProgressLayout();
            } else {
                showNoLogin();
            }
        }
    }

    public void reLoad() {
        lazyLoad();
    }

    /**
     * Fills the login prompt and makes the words "register" and "login" inside the prompt string
     * clickable. It relies on both words appearing in that localized string, since indexOf gives
     * the span start.
     */
    private void showNoLogin() {
        if (mNoLoginContainer != null) {
            mNoLoginContainer.setVisibility(View.VISIBLE);
        }
        mTipImage.setImageResource(R.drawable.img_gray_logo);
        mTipImage.setVisibility(View.VISIBLE);
        mNoLoginInfo.setText(R.string.student_no_register_or_login_tip);

        mNoLoginInfo2.setVisibility(View.VISIBLE);
        String content = getString(R.string.student_go_to_register_or_login);
        mNoLoginInfo2.setText(getString(R.string.student_go_to_register_or_login), TextView.BufferType.SPANNABLE);
        Spannable span = (Spannable) mNoLoginInfo2.getText();
        String lint = getString(com.dralatro.login.R.string.register);
        int start = content.indexOf(lint);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    Bundle bundle = new Bundle();
                    // Both links pass the same "after_login_start" extra and request code 1, so
                    // either result reaches onActivityResult.
                    bundle.putInt("after_login_start", 0x4445);
                    intent.putExtras(bundle);
                    TransitionAnimUtil.startActivityForResultWithAnimation(CommentChatFragment.this, intent, 1);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link text in the theme colour with an underline.
                ds.setColor(mContext.getResources().getColor(R.color.theme_origin));
                ds.setUnderlineText(true);
            }
        }, start, start + lint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        lint = getString(com.dralatro.login.R.string.login);
        start = content.indexOf(lint);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("after_login_start", 0x4445);
                    intent.putExtras(bundle);
                    TransitionAnimUtil.startActivityForResultWithAnimation(CommentChatFragment.this, intent, 1);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(R.color.theme_origin));
                ds.setUnderlineText(true);
            }
        }, start, start + lint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without a link movement method, a TextView does not send taps to ClickableSpans.
        mNoLoginInfo2.setMovementMethod(LinkMovementMethod.getInstance());

        // Hides the progress, data and empty-tip views; the login container shown above stays
        // visible.
        hideOtherLayout();
    }

    private void hideOtherLayout() {
        if (mLoadingProgress != null) {
            mLoadingProgress.setVisibility(View.GONE);
        }
        if (mDatasShowLayout != null) {
            mDatasShowLayout.setVisibility(View.GONE);
        }
        if (mNoDataTip != null) {
            mNoDataTip.setVisibility(View.GONE);
        }
    }


    /**
     * Each show* method makes one of the four panels visible and hides the other three, checking
     * each view for null.
     */
    private void showLoadingProgressLayout() {
        if (mLoadingProgress != null) {
            mLoadingProgress.setVisibility(View.VISIBLE);
        }
        if (mDatasShowLayout != null) {
            mDatasShowLayout.setVisibility(View.GONE);
        }
        if (mNoDataTip != null) {
            mNoDataTip.setVisibility(View.GONE);
        }
        if (mNoLoginContainer != null) {
            mNoLoginContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other panel switches, this one does nothing when the fragment is detached.
     */
    private void showDataLayout() {
        if (getActivity() != null) {
            if (mLoadingProgress != null) {
                mLoadingProgress.setVisibility(View.GONE);
            }
            if (mDatasShowLayout != null) {
                mDatasShowLayout.setVisibility(View.VISIBLE);
            }
            if (mNoDataTip != null) {
                mNoDataTip.setVisibility(View.GONE);
            }
            if (mNoLoginContainer != null) {
                mNoLoginContainer.setVisibility(View.GONE);
            }
        }
    }

    private void showNoDataTip() {
        if (mLoadingProgress != null) {
            mLoadingProgress.setVisibility(View.GONE);
        }
        if (mDatasShowLayout != null) {
            mDatasShowLayout.setVisibility(View.GONE);
        }
        if (mNoDataTip != null) {
            mNoDataTip.setVisibility(View.VISIBLE);
        }
        if (mNoLoginContainer != null) {
            mNoLoginContainer.setVisibility(View.GONE);
        }
    }

    private boolean isLoadMore = false;

    /**
     * loadNext sets this to true when it starts a page and to false once paging has ended.
     */
    public void setHasMore(boolean hasMore) {
        this.isLoadMore = hasMore;
    }

    /**
     * A Handler with no Looper argument uses the Looper of the thread that creates the fragment.
     * Worker threads send messages to it so that views change on that thread.
     */
    private Handler innerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message, including codes with no case, hides the first-load progress.
            mLoadingProgress.setVisibility(View.GONE);
            switch (msg.what) {
                // Refused while a chain holds isLoading. An empty adapter gets a full load,
                // otherwise an update check.
                case MSG_UPDATE_COMMENT:
                    if (!isLoading) {
                        if (mAdapter != null && mAdapter.getCount() == 0) {
                            loadFirst();
                        } else {
                            updateFirst();
                        }
                    }
                    break;
                // arg1 is the row to scroll to and obj the list to show. Page 0 stops only the
                // refresh indicator; later pages stop load-more as well.
                case MSG_UPDATE_LIST:
                    refreshComplete();
                    if (page > 0) {
                        loadMoreComplete();
                    }
                    Object temp = msg.obj;
                    if (temp != null) {
                        showDataLayout();
                        LogHelper.d(TAG, "is all:" + "allData:" + ((ArrayList<CommentChatDetailBean>) temp).size());

                        ArrayList<CommentChatDetailBean> tmp = (ArrayList<CommentChatDetailBean>) temp;
                        if (mComDatas == null) {
                            mComDatas = new ArrayList<>();
                        }
                        // Clears and refills the display copy, so it matches what the adapter is
                        // given.
                        mComDatas.clear();
                        mComDatas.addAll(tmp);

                        if (tmp != null && tmp.size() > 0) {
                            mAdapter.addBeans(tmp);
                            mAdapter.notifyDataSetChanged();
                        }
                        // The scroll index is used only when it is inside the adapter's data, e.g.
                        // arg1 = -1 from an empty count is allowed, while arg1 = 30 with 25 rows
                        // is skipped.
                        if (msg.arg1 < mAdapter.getData().size()) {
                            mComListView.setSelection(msg.arg1);
                        }
                    } else {
                        // A null list shows the "no messages" tip only when the database is empty
                        // too; otherwise the error is just logged.
                        if (getDataFromDB() == null || getDataFromDB().size() <= 0) {
                            innerHandler.obtainMessage(MSG_SHOW_TIP, "暂无消息").sendToTarget();
                        } else {
                            LogHelper.E(TAG, "update list error");
                        }
                    }
                    break;
                case MSG_SHOW_PROGRESSBAR:
                    // The progress panel only covers an empty list; a refresh over shown rows
                    // keeps them visible.
                    if (mAdapter.getData() == null || mAdapter.getData().size() == 0) {
                        showLoadingProgressLayout();
                    }
                    break;
                case MSG_SHOW_TIP:
                    mNoDataTip.setText(msg.obj.toString());
                    showNoDataTip();
                    break;
                // The tip text depends on network state, and a tap on the tip retries a full load
                // from page 0.
                case MSG_REQUEST_ALL_COMMENT_ERROR:
                    String strMsg = "刷新失败了，请稍候再试";
                    if (!CommentUtils.getNetWorkStatus(getActivity())) {
                        strMsg = "网络不可用，刷新失败了";
                    }
                    innerHandler.obtainMessage(MSG_SHOW_TIP, strMsg).sendToTarget();
                    mNoDataTip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadFirst();
                        }
                    });
                    break;
                // Stops the footer and merges the extra rows through updateComShowDatas before
                // giving the whole display list to the adapter. From page 2 on it scrolls to
                // getTop() + 20.
                case MSG_LOADMORE_RESULT:
                    loadMoreComplete();
                    Object more = msg.obj;
                    if (more != null) {
                        ArrayList<CommentChatDetailBean> moreList = new ArrayList<>();
                        moreList.addAll((ArrayList<CommentChatDetailBean>) more);
                        if (moreList.size() > 0) {
                            updateComShowDatas(moreList);
                            showDataLayout();
                            mAdapter.addBeans(mComDatas);
                        } else {
                            ToastUtils.showShort("没有更多的消息了");
                        }
                        if (page > 1) {
                            mComListView.setSelection(mComListView.getTop() + 20);
                        }
                    } else {
                        if (getDataFromDB() == null || getDataFromDB().size() <= 0) {
                            innerHandler.obtainMessage(MSG_SHOW_TIP, "暂无消息").sendToTarget();
                        } else {
                            LogHelper.E(TAG, "update list error");
                        }
                    }
                    break;
                case MSG_SHOW_UPDATE_LIST:
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Any return, with any request or result code, from the submit, login or register screens
     * reruns lazyLoad, so the view follows a new login state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        lazyLoad();
    }
}
