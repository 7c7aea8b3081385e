/*
 * Shows one feedback conversation as a chat list and sends new messages to the server. When the
 * fragment resumes, loadMyFeedback shows rows cached in DBHelper and then, after a short delay,
 * load() fetches the list through Volley. loadFeedbackResponse parses that list on a background
 * task, writes it to the DB and sends MSG_UPDATE_LIST, and the handler then rebuilds the list from
 * the DB through loadLocalData and cursorResultIntoList. Outgoing text is added to the adapter at
 * once and posted on an executor thread by javaHttpPost. The result is applied back on the main
 * thread, which either confirms the message or marks it for resend. Every DB key, header and role
 * parameter uses teacherId when it is set and the current UID otherwise.
 */
package com.dralatro.yu.feekbackandcomment.fragment.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.gallerio.libDroid.util.MiscUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.activity.ActivityBase;
import com.dralatro.yu.feekbackandcomment.adapter.FeedbackChatAdapter;
import com.dralatro.yu.feekbackandcomment.bean.FeedBack;
import com.dralatro.yu.feekbackandcomment.bean.FeedbackChatBean;
import com.dralatro.yu.feekbackandcomment.data.App;
import com.dralatro.yu.feekbackandcomment.data.RequestManager;
import com.dralatro.yu.feekbackandcomment.fragment.FragmentBase;
import com.dralatro.yu.feekbackandcomment.fragment.SimpleTextWatcher;
import com.dralatro.yu.feekbackandcomment.helper.ApiHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBHelper;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.util.TaskUtils;
import com.dralatro.yu.feekbackandcomment.util.ToastUtils;
import com.dralatro.yu.feekbackandcomment.util.URLUtils;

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
 * 反馈聊天界面
 */
public class FeedBackChatFragment extends FragmentBase implements View.OnClickListener {
    /**
     * Flattened chat rows built from the DB cursor, with questions and replies in one list. They
     * are cleared in onResume and loadLocalData before each refill, so rows are not appended
     * twice.
     */
    List<FeedbackChatBean> beans = new ArrayList<>();
    ListView mListView;
    TextView tipText;
    /**
     * Message codes handled by innerHandler. Each code only needs to be distinct from the others.
     */
    private static final int MSG_SHOW_TIP = 8193;
    private static final int MSG_HIDE_TIP = 8197;
    private static final int MSG_HIDE_LOADING = 8198;
    private static final int MSG_UPDATE_LIST = 8196;
    private static final int MSG_SHOW_LOADING = 8199;
    private static final int MSG_START_REFRESH = 8200;
    private static final int MSG_REFRESH_COMPLETE = 8201;
    /**
     * One hour in milliseconds (1000*60*60 = 3,600,000). A newly sent message gets a visible
     * timestamp only when more than this much time has passed since the previous send.
     */
    private static final long MSG_SEND_TIME_SHOW = 1000 * 60 * 60;
    private static final String TAG = FeedBackChatFragment.class.getSimpleName();
    private View progressView;
    /**
     * When non-empty, this id replaces the UID as the key for cached rows, update counters and
     * request headers, and it sends role "1" instead of "0".
     */
    private String teacherId;
    private String uid;
    /**
     * Set in load() and reset by both response listeners. A swipe-to-refresh gesture is ignored
     * while it is true, so only one list request runs at a time.
     */
    private boolean isLoading;
    private SharedPreferences sharedPreferences;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<FeedBack> mFeedbacks;
    FeedbackChatAdapter adapter;
    private EditText input;
    private Button sendBtn;
    /**
     * Bound to the looper of the thread that creates the fragment. Background work (the AsyncTask
     * and the Volley callbacks) sends codes here so that all view changes run on that thread.
     */
    private Handler innerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_TIP:
                    // A null obj keeps the tip text already shown and only makes the tip visible.
                    if (msg.obj != null) {
                        tipText.setText(String.valueOf(msg.obj));
                    }
                    tipText.setVisibility(View.VISIBLE);
                    // A tip is shown only when there is nothing to list, so the loading spinner is
                    // hidden at the same time.
                    sendEmptyMessage(MSG_HIDE_LOADING);
                    break;
                case MSG_HIDE_TIP:
                    tipText.setVisibility(View.GONE);
                    break;
                case MSG_HIDE_LOADING:
                    progressView.setVisibility(View.GONE);
                    break;
                case MSG_SHOW_LOADING:
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case MSG_UPDATE_LIST:
                    // Reloads from the DB that the background task has just written, then clears
                    // every loading indicator.
                    loadLocalData();
                    refreshComplete();
                    sendEmptyMessage(MSG_HIDE_TIP);
                    sendEmptyMessage(MSG_HIDE_LOADING);
                    break;
                case MSG_START_REFRESH:
                    setRefreshing();
                    break;
                case MSG_REFRESH_COMPLETE:
                    refreshComplete();
                    break;
                default:
                    LogHelper.E(TAG, "not found this msg");
            }
        }
    };


    public FeedBackChatFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_chat,
                container, false);
        initView(view);
        return view;
    }

    /**
     * Looks up the views, connects the resend callback to reSendFeedbBack and sets the send button
     * to start disabled.
     */
    private void initView(View v) {
        mListView = (ListView) v.findViewById(R.id.feedback_list);
        adapter = new FeedbackChatAdapter(getActivity());
        adapter.setCallback(new FeedbackChatAdapter.OnItemResendClickCallback() {
            @Override
            public void onItemClick(int position) {
                reSendFeedbBack(position);
            }
        });
        mListView.setAdapter(adapter);
        progressView = v.findViewById(R.id.feedback_progress_container);
        tipText = (TextView) v.findViewById(R.id.feedback_tip);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout();
        input = (EditText) v.findViewById(R.id.input_edit);
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                sendBtn.setTextColor(getResources().getColor(R.color.white));
                // Whitespace counts as empty: input of "   " trims to length 0 and disables the
                // button.
                if (s.toString().trim().length() > 0) {
                    if (sendBtn != null)
                        sendBtn.setEnabled(true);
                } else {
                    if (sendBtn != null)
                        sendBtn.setEnabled(false);
                }
            }
        });
        sendBtn = (Button) v.findViewById(R.id.send_feedback_btn);
        sendBtn.setEnabled(false);
        sendBtn.setOnClickListener(this);
        sendBtn.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onStart() {
        super.onStart();
        setupActionBar();
    }

    private void setupActionBar() {
        // The custom action bar button is hidden but still routed to onClick. Any click on it
        // would therefore send the input, just like the send button.
        if (getActivity() != null && getActivity() instanceof ActivityBase) {
            ActionBar actionBar = ((ActivityBase) getActivity()).getSupportActionBar();
            if (actionBar != null && actionBar.getCustomView() != null) {
                View mCustomView = actionBar.getCustomView();
                TextView mWriteFeed = (TextView) mCustomView.findViewById(R.id.submit);
                mWriteFeed.setText("写反馈");
                mWriteFeed.setVisibility(View.GONE);
                mWriteFeed.setOnClickListener(this);
            }
            setActionBarTitle(getString(R.string.lib_fac_my_feedback));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the rows from the last visit. loadMyFeedback adds rows without clearing, so this
        // clear keeps the list from doubling.
        if (beans != null && beans.size() > 0) {
            beans.clear();
        }
        // The UID check applies only in user mode, meaning teacherId is empty. A different
        // logged-in user updates uid and hides the stale tip.
        if (TextUtils.isEmpty(teacherId)) {
            if (LibFACPersonalCenterHelper.getUID() != null && !LibFACPersonalCenterHelper.getUID().equals(uid)) {
                onUserChange();
                innerHandler.obtainMessage(MSG_HIDE_TIP).sendToTarget();
            }
            // An empty UID means no one is logged in, so the screen closes.
            if (TextUtils.isEmpty(LibFACPersonalCenterHelper.getUID()) && getActivity() != null) {
                getActivity().finish();
            }
        }
        loadMyFeedback();
    }

    private void onUserChange() {
        uid = LibFACPersonalCenterHelper.getUID();
    }

    private void setupSwipeRefreshLayout() {
        int[] colors = {
                R.color.lib_fac_theme_green,
                R.color.theme_origin, R.color.lib_fac_theme_blue};
        swipeRefreshLayout.setColorSchemeResources(colors);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores the gesture while a request is already in flight.
                if (!isLoading) {
                    load();
                    mListView.setSelection(0);
                }
            }
        });
    }

    private void setRefreshing() {
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    private void refreshComplete() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Shows cached rows first if there are any, otherwise the spinner. After 300 ms it starts the
     * refresh indicator and the network fetch, so cached data appears before the server reply.
     */
    private void loadMyFeedback() {
        LogHelper.d(TAG, "load all");
        mListView.setSelection(0);
        Cursor temp = getDataFromDB();
        if (temp == null || temp.getCount() == 0) {
            innerHandler.sendEmptyMessage(MSG_SHOW_LOADING);//显示转圈
        } else {
            innerHandler.sendEmptyMessage(MSG_HIDE_TIP);//隐藏没有任何反馈的tip
            cursorResultIntoList(temp);
            adapter.notifyDataSetChanged();
        }
        // The cursor is closed here whichever branch ran above.
        if (temp != null) temp.close();
        innerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                innerHandler.sendEmptyMessage(MSG_START_REFRESH);
                load();
            }
        }, 300);
    }


    /**
     * The request is tagged "feedback" so that onDestroyView can cancel it. Headers are built for
     * each request from the current teacherId.
     */
    private void load() {
        isLoading = true;
        RequestManager.addRequest(new StringRequest(ApiHelper.getFeedbackListAddress(),
                loadFeedbackResponse, loadFeedbackErrorResponse) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return ApiHelper.getFeedbackHeaders(getActivity(), teacherId);
            }
        }, "feedback");
    }

    /**
     * Resets the "needs update" flag and the unread count to 0 under the same key used for the DB
     * rows.
     */
    private void clearUpdateInfo() {
        CacheDataUtils.saveNeedFeedbackUpdate(App.getContext(), false,
                TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper.getUID() : teacherId);
        CacheDataUtils.saveFeedBackUpdateNum(App.getContext(), 0,
                TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper.getUID() : teacherId);
    }

    private Cursor getDataFromDB() {
        // This also refreshes the uid field. Rows are queried under the key they are stored with:
        // teacherId when set, otherwise the UID.
        uid = LibFACPersonalCenterHelper.getUID();
        String id = TextUtils.isEmpty(teacherId) ? uid : teacherId;
        return DBHelper.getInstance().queryFeedBack(id);
    }

    /**
     * Runs on the handler thread in response to MSG_UPDATE_LIST. When the DB has no rows it shows
     * the empty tip instead of a list.
     */
    private void loadLocalData() {
        if(beans != null) {
            beans.clear();
        }
        Cursor temp = getDataFromDB();
        if (temp == null || temp.getCount() == 0) {
            innerHandler.obtainMessage(MSG_SHOW_TIP, "暂无您的反馈").sendToTarget();
            if (temp != null) temp.close();
        } else {
            innerHandler.sendEmptyMessage(MSG_HIDE_TIP);
            cursorResultIntoList(temp);
            adapter.notifyDataSetChanged();
        }
        if (temp != null) temp.close();
    }

    /**
     * Reads each row's time, content and reply_content, and turns each row into one or two beans.
     * Missing columns leave the value null, while SQL NULL becomes "" (except for reply_content,
     * which stays null).
     */
    private void cursorResultIntoList(Cursor temp) {
        int idx;
        while (temp.moveToNext()) {
            idx = temp.getColumnIndex("time");
            String time = null;
            if (idx > -1) {
                if (temp.isNull(idx)) {
                    time = "";
                } else {
                    time = FeedBack.parseTimeStr(temp.getString(idx));
                }
            }
            idx = temp.getColumnIndex("content");
            String content = null;
            if (idx > -1) {
                if (temp.isNull(idx)) {
                    content = "";
                } else {
                    content = temp.getString(idx);
                }
            }
            idx = temp.getColumnIndex("reply_content");
            String re_content = null;
            if (idx > -1) {
                if (temp.isNull(idx)) {
                    re_content = null;
                } else {
                    re_content = temp.getString(idx);
                }
            }
            // If any of the three values is empty, the row shows only as the user's question (type
            // 1), with no reply bean.
            if (TextUtils.isEmpty(time) || TextUtils.isEmpty(content) || TextUtils.isEmpty(re_content)) {
                FeedbackChatBean bean = new FeedbackChatBean(content, LibFACPersonalCenterHelper.getUserIconUri()
                        , time, 1);
                beans.add(bean);
                continue;
            }
            FeedbackChatBean bean = new FeedbackChatBean(content, LibFACPersonalCenterHelper.getUserIconUri()
                    , time, 1);
            beans.add(bean);
            idx = temp.getColumnIndex("reply_time");
            String reply_time = null;
            if (idx > -1) {
                if (temp.isNull(idx)) {
                    reply_time = "";
                } else {
                    reply_time = FeedBack.parseTimeStr(temp.getString(idx));
                }
            }
            FeedbackChatBean replyBean;
            // A reply with no reply_time falls back to the question's time. Example: time "10:00"
            // with a null reply_time makes the reply show "10:00".
            if (!TextUtils.isEmpty(reply_time)) {
                replyBean = new FeedbackChatBean(re_content, "", reply_time, 0);
            } else {
                replyBean = new FeedbackChatBean(re_content, "", time, 0);
            }
            // The reply goes before its question, so that the adapter's reversal shows it below.
            beans.add(beans.size() - 1, replyBean);
        }
        // The adapter receives the whole accumulated list and not only the rows from this cursor.
        adapter.addBeans(beans);
    }

    /**
     * A null body does nothing. Otherwise parsing and DB work run off the main thread, and only
     * handler messages touch views.
     */
    Response.Listener<String> loadFeedbackResponse = new Response.Listener<String>() {
        @Override
        public void onResponse(final String res) {
            if (res != null) {
                TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        ArrayList<FeedBack> feeds = null;
                        boolean parseFailed = false;
                        try {
                            // A malformed body is caught and leaves feeds null; the cached rows
                            // are then kept.
                            feeds = new Gson().fromJson(res, new TypeToken<ArrayList<FeedBack>>() {
                            }.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            parseFailed = true;
                        }
                        // A parsed response counts as seen, so the update flag and count are reset.
                        if (!parseFailed) {
                            clearUpdateInfo();
                        }
                        // Once the server has answered, the first-load spinner is no longer needed
                        // when nothing is shown.
                        if (adapter.getCount() == 0) {
                            innerHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                        }

                        // A non-empty list replaces the view through the DB. A parse failure keeps
                        // the cache and shows the error tip only on an empty screen.
                        if (!CommentUtils.listisEmpty(feeds)) {
                            DBHelper.getInstance().insertFeedBack(
                                    TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper.getUID() : teacherId,
                                    feeds.toArray(new FeedBack[feeds.size()]));
                            innerHandler.sendEmptyMessage(MSG_UPDATE_LIST);
                        } else if (parseFailed) {
                            if (adapter.getCount() == 0) {
                                innerHandler.obtainMessage(MSG_SHOW_TIP, "刷新失败了，请稍候再试").sendToTarget();
                            }
                        } else {
                            DBHelper.getInstance().deleteFeedBack(
                                    TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper.getUID() : teacherId);
                            innerHandler.obtainMessage(MSG_SHOW_TIP, "暂无您的反馈").sendToTarget();
                        }
                        // isLoading is reset before the refresh indicator stops, so the next swipe
                        // is accepted.
                        isLoading = false;
                        innerHandler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
                        return null;
                    }
                }, new Void[0]);
            }
        }
    };

    /**
     * The default message is replaced by a network-specific one when there is no connectivity. The
     * tip appears only when the list is empty, so cached rows stay visible.
     */
    Response.ErrorListener loadFeedbackErrorResponse = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogHelper.D(TAG, "loadFeedbackErrorResponse request error");
            isLoading = false;
            String message = "刷新失败了，请稍候再试";
            if (getActivity() != null) {
                if (!CommentUtils.getNetWorkStatus(getActivity())) {
                    message = "网络不可用，刷新失败了";
                }
                if (adapter.getCount() == 0) {
                    innerHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                    innerHandler.obtainMessage(MSG_SHOW_TIP, message).sendToTarget();
                }
                innerHandler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.D("xxxx", "onDestroyView");
        // Cancels any list request still pending under the tag set in load().
        RequestManager.cancelAll("feedback");
    }

    /**
     * Shared by the send button and the action bar button, and both send the current input.
     */
    @Override
    public void onClick(View v) {
        doMyFeedBack();
    }

    /**
     * Adds the message to the list before the network call, marked as sending. The call then runs
     * on an executor, and the outcome is posted back through getHandler.
     */
    void doMyFeedBack() {
        String content = null;
        if (input != null && input.getText() != null) {
            content = input.getText().toString().trim();
        }
        if(!TextUtils.isEmpty(content)) {
            if (tipText.getVisibility() == View.VISIBLE) {
                tipText.setVisibility(View.GONE);
            }
            final long curTime = System.currentTimeMillis();
            final long lastTime = getLastSendMsgTime();
            final FeedbackChatBean curBean = new FeedbackChatBean(content, LibFACPersonalCenterHelper.getUserIconUri(), "", 1);
            // lastTime was read before this save, so the comparison below still uses the previous
            // send. The first send ever compares against the default 0 and so always gets a
            // timestamp.
            saveLastSendMsgTime(curTime);
            // Example: a previous send 30 minutes ago gives 1,800,000 ms, which is not more than
            // 3,600,000, so the time is left blank.
            if(curTime - lastTime > MSG_SEND_TIME_SHOW) {
                curBean.setSendTime(FeedBack.longTime2String(curTime));
            } else {
                curBean.setSendTime("");
            }
            adapter.addBean(curBean);
            adapter.setIsSendingMSG(true);
            adapter.notifyDataSetChanged();
            MiscUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    boolean result = javaHttpPost(curBean.getSendContent(), LibFACPersonalCenterHelper.getUserName(), CommentUtils.getMac(getActivity()));
                    if (result) {
                        // On success the sending state and resend flag are cleared after 500 ms,
                        // and the input is cleared on the main thread.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setIsSendingMSG(false);
                                curBean.setIsNeedResend(false);
                                adapter.notifyDataSetChanged();
                            }
                        }, 500);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if(input != null) {
                                    input.setText("");
                                }
                            }
                        });
                    } else {
                        // On failure, after 1000 ms, a toast is shown and the bean is marked for
                        // resend, so the adapter offers the resend action that calls
                        // reSendFeedbBack.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort("反馈失败了, 待会儿再试试吧...");
                                curBean.setIsNeedResend(true);
                                adapter.setIsSendingMSG(false);
                                adapter.notifyDataSetChanged();
                            }
                        }, 1000);
                    }
                }
            });
        }
    }

    /**
     * Posts the stored content of an existing bean again, with the same success and failure
     * handling as doMyFeedBack but without touching the input field.
     */
    void reSendFeedbBack(int postion) {
        final FeedbackChatBean bean = adapter.getItem(postion);
        if(bean != null) {
            adapter.setIsSendingMSG(true);
            adapter.notifyDataSetChanged();
            MiscUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    boolean result = javaHttpPost(bean.getSendContent(), LibFACPersonalCenterHelper.getUserName(), CommentUtils.getMac(getActivity()));
                    if (result) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bean.setIsNeedResend(false);
                                adapter.setIsSendingMSG(false);
                                adapter.notifyDataSetChanged();
                            }
                        }, 500);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort("反馈失败了, 待会儿再试试吧...");
                                bean.setIsNeedResend(true);
                                adapter.setIsSendingMSG(false);
                                adapter.notifyDataSetChanged();
                            }
                        }, 1000);
                    }
                }
            });
        }
    }

    /**
     * Builds the form fields content, contact and role. Role is "1" when teacherId is set,
     * otherwise "0".
     */
    List<NameValuePair> getParams(String content, String author, String mac) {
        //为请求创建一个List来保存参数们(parameters)
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("contact", author));
        params.add(new BasicNameValuePair("role", TextUtils.isEmpty(teacherId) ? "0" : "1"));
        return params;
    }

    /**
     * java原生的http post请求，提交反馈内容
     */
    public boolean javaHttpPost(String content, String author, String mac) {
        // Returns true only when the server answers HTTP 200 and the body contains "true". Any
        // exception is caught and leaves the result false unless it was already set.
        List<String> servers = new ArrayList<>();
        servers.add(ApiHelper.getAddFeedbackAddress());

        StringBuilder builder = new StringBuilder();
        try {
            List<NameValuePair> params = getParams(content, author, mac);
            for (Iterator<NameValuePair> iter = params.iterator(); iter.hasNext();) {
                NameValuePair pair = iter.next();
                // Values are URL-encoded as UTF-8. Example: content "a b", contact "c" and user
                // mode give "content=a+b&contact=c&role=0".
                builder.append(pair.getName()).append("=").append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                if (iter.hasNext()) {
                    builder.append('&');
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean res = false;
        LogHelper.i(TAG, "param:" + builder);
        byte[] postData = builder.toString().getBytes();
        for (String server : servers) {
            HttpURLConnection con = null;
            DataOutputStream wr = null;
            try {
                LogHelper.d(TAG, "server:" + server);
                con = URLUtils.getNormalCon(server, true);
                con.setDoOutput(true);//允许对外发送请求参数
                con.setConnectTimeout(5000);//连接超时5s
                con.setReadTimeout(10000);
                con.setInstanceFollowRedirects(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Adds the same header map that load() sends, so both requests identify the caller
                // the same way.
                Map<String, String> headers = ApiHelper.getFeedbackHeaders(getActivity(), teacherId);
                Set<String> keySet = headers.keySet();
                Iterator<String> iterator = keySet.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    con.addRequestProperty(key, headers.get(key));
                }
                con.connect();

                wr = new DataOutputStream(con.getOutputStream());
                wr.write(postData);
                wr.flush();
                wr.close();

                int statusCode = con.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    String result;
                    byte[] data = CommentUtils.readStream(con.getInputStream());
                    result = new String(data, "UTF-8");
                    // The result is decided by a substring check on the body. The JSON "id" is
                    // read afterward only when that check passes.
                    res = result.contains("true");
                    if(res) {
                        JSONObject jsonObject = new JSONObject(result);
                        jsonObject.getInt("id");
                    }
                    LogHelper.i("---------", "javaHttpPost请求方式成功，返回数据如下：" + result);
                } else {
                    LogHelper.E("---------", "javaHttpPost方式请求失败: " + statusCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
                if (wr != null) {
                    try {
                        wr.flush();
                        wr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    /**
     * Preferences are opened lazily from the activity, so this needs getActivity() to be non-null.
     * The value is written with apply(), which returns without waiting for the write to finish.
     */
    private void saveLastSendMsgTime(long time) {
        if (sharedPreferences == null) {
            sharedPreferences = getActivity().getSharedPreferences(
                    "send_msg_time", Context.MODE_PRIVATE);
        }
            sharedPreferences.edit()
                    .putLong("last_msg_time", time).apply();
    }

    /**
     * Returns 0 when nothing has been saved yet, which makes the first gap larger than the
     * one-hour threshold.
     */
    public long getLastSendMsgTime() {
        if(sharedPreferences == null) {
            sharedPreferences = getActivity().getSharedPreferences(
                    "send_msg_time",Context.MODE_PRIVATE);
        }
        return sharedPreferences.getLong("last_msg_time", 0);
    }
}
