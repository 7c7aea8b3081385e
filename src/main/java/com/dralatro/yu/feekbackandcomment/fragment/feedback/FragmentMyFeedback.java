/*
 * Shows the feedback entries of either the signed-in user or a teacher id passed in the arguments,
 * first from rows cached in the local database and then refreshed from the network. A Volley
 * string request fetches JSON, a background task parses it with Gson and stores the entries
 * through DBHelper, and a message to innerHandler then reloads the cursor behind the list adapter.
 * innerHandler also switches the tip text and the progress view, while the handler given at
 * creation is told whenever the pending-update flag and count are cleared. teacherId is read in
 * onAttach, before onCreate uses it to choose whose counters to reset.
 */
package com.dralatro.yu.feekbackandcomment.fragment.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.LibCommentConfiguration;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.activity.ActivityBase;
import com.dralatro.yu.feekbackandcomment.bean.FeedBack;
import com.dralatro.yu.feekbackandcomment.data.App;
import com.dralatro.yu.feekbackandcomment.data.RequestManager;
import com.dralatro.yu.feekbackandcomment.fragment.FragmentBase;
import com.dralatro.yu.feekbackandcomment.helper.ApiHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBHelper;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.util.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentMyFeedback extends FragmentBase{

    /**
     * Argument key for the teacher id; when it is present, the DB query, the request headers and
     * the update counters use that id instead of the current user's id.
     */
    private static final String TEACHER_ID = "teacher id";
    private static final String TAG = "FragmentMyFeedback";

    /**
     * Codes handled by innerHandler. MSG_UPDATE_LIST is 8193 + 3 = 8196, and the hide-tip,
     * hide-loading and show-loading codes follow as 8197, 8198 and 8199, so none of them collides
     * with 8193 or with 768.
     */
    private static final int MSG_SHOW_TIP = 8193;
    private static final int MSG_UPDATE_LIST = MSG_SHOW_TIP + 3;
    /**
     * Sent to the creator's handler, not to innerHandler, each time clearUpdateInfo resets the
     * flag and count.
     */
    public static final int MSG_UPDATE_MORE_ITEM = 768;
    private static final int MSG_HIDE_TIP = MSG_UPDATE_LIST + 1;
    private static final int MSG_HIDE_LOADING = MSG_UPDATE_LIST + 2;
    private static final int MSG_SHOW_LOADING = MSG_UPDATE_LIST + 3;

    private boolean isLoading;
    private View progressView;
    private ListView list;
    private FDAdapter adapter;
    private View fdLoading;
    private TextView tipText;
    /**
     * User id last read by getDataFromDB or onUserChange; onResume compares it with the current
     * one to notice a change of user. Only used when teacherId is empty.
     */
    private String uid;
    private String teacherId;
    /**
     * The background parse task posts its UI changes here; the no-argument Handler constructor
     * binds it to the looper of the thread that creates the fragment. A MSG_SHOW_TIP with a null
     * obj keeps the tip's previous text and only makes it visible.
     */
    private Handler innerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_TIP:
                    if (msg.obj != null) {
                        tipText.setText(String.valueOf(msg.obj));
                    }
                    tipText.setVisibility(View.VISIBLE);
                    break;
                case MSG_UPDATE_LIST:
                    // Rereads the rows just inserted, then hides the progress view through a
                    // queued message.
                    loadLocalData();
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
                default:
                    LogHelper.E(TAG, "not found this msg");
                    break;
            }
        }
    };


    /**
     * Personal mode: no arguments are set, so teacherId stays null and the signed-in user's id is
     * used everywhere.
     */
    public static FragmentMyFeedback newInstance(Handler handler) {
        FragmentMyFeedback fragment = new FragmentMyFeedback();
        fragment.setHandler(handler);
        return fragment;
    }

    /**
     * The teacher id goes into the fragment arguments, which parseData reads back in onAttach.
     */
    public static FragmentMyFeedback newInstance(String tid, Handler handler) {
        FragmentMyFeedback fragment = new FragmentMyFeedback();
        Bundle bundle = new Bundle();
        bundle.putString(TEACHER_ID, tid);
        fragment.setArguments(bundle);
        fragment.setHandler(handler);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must run here, because onCreate calls clearUpdateInfo, which already needs teacherId to
        // choose its key.
        parseData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening the screen counts as seeing the feedback, so the stored update flag and count
        // for the current id are reset.
        clearUpdateInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lib_fac_fragment_my_feedback, container, false);
        findView(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        setupActionBar();
        // Sends code 769 to the creator's handler on every start.
        getHandler().sendEmptyMessage(769);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.D(TAG, " feed  onresume");
        // Only personal mode depends on login. For example, on the first resume uid is null; if
        // the helper returns "u1", uid becomes "u1" and the tip is hidden. If the helper returns
        // an empty id, the login dialog appears and nothing loads. With a teacher id, loading
        // always happens.
        if (TextUtils.isEmpty(teacherId)) {
            if (LibFACPersonalCenterHelper.getUID() != null
                    && !LibFACPersonalCenterHelper.getUID().equals(uid)) {
                onUserChange();
                innerHandler.obtainMessage(MSG_HIDE_TIP).sendToTarget();
            }
            // Returning here skips loading; after logging in, the next onResume runs this check
            // again.
            if (TextUtils.isEmpty(LibFACPersonalCenterHelper.getUID())) {
                showLoginTipDialog();
                return;
            }
        }
        loadMyFeedback();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.D(TAG, " feed  onPause");
    }

    private void setupActionBar() {
        if (getActivity() != null && getActivity() instanceof ActivityBase) {
            ActionBar mActionbar = ((ActivityBase) getActivity()).getSupportActionBar();
            if (mActionbar != null && mActionbar.getCustomView() != null) {
                View mCustomView = mActionbar.getCustomView();
                ImageButton back = (ImageButton) mCustomView.findViewById(R.id.actionbar_back);
                back.setImageResource(R.drawable.btn_go_back_normal);
            }
            setActionBarTitle(getString(R.string.lib_fac_my_feedback));
        }
    }

    private void parseData() {
        if (getArguments() != null && getArguments().containsKey(TEACHER_ID)) {
            teacherId = getArguments().getString(TEACHER_ID);
        }
    }


    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must either go to login
     * or cancel. Cancelling leaves a login tip in the tip text.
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


    private void onUserChange() {
        uid = LibFACPersonalCenterHelper.getUID();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes 0 to the DB helper's new-status update as the view is torn down.
        DBHelper.getInstance().updateFeedbackNewStatus(0);
        // Uses the same tag that load() gives its request, so a pending refresh is cancelled along
        // with the view.
        RequestManager.cancelAll("feedback");
        // CursorAdapter.changeCursor closes the previous cursor, so the cursor held by the adapter
        // is released here.
        adapter.changeCursor(null);
    }

    /**
     * Scrolls to the top, clears the tip text and shows cached rows at once, then starts the
     * network refresh. The progress view appears only when no cached rows exist.
     */
    private void loadMyFeedback() {
        LogHelper.d(TAG, "load all");
        list.setSelection(0);
        tipText.setText("");
        Cursor temp = getDataFromDB();
        if (temp != null && temp.getCount() != 0) {
            innerHandler.sendEmptyMessage(MSG_HIDE_TIP);
        } else {
            innerHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        }
        // The adapter takes the cursor even when it is empty or null, and closes it on the next
        // change.
        adapter.changeCursor(temp);

        load();
    }

    /**
     * Unlike loadMyFeedback, an empty result is not handed to the adapter: the old rows stay
     * visible, the no-feedback tip is shown, and the unused cursor is closed here.
     */
    private void loadLocalData() {
        Cursor temp = getDataFromDB();
        if (temp != null && temp.getCount() != 0) {
            innerHandler.sendEmptyMessage(MSG_HIDE_TIP);
            adapter.changeCursor(temp);
        } else {
            innerHandler.obtainMessage(MSG_SHOW_TIP, "暂无您的反馈").sendToTarget();
            if (temp != null){
                temp.close();
            }
        }
    }

    /**
     * GET request to the feedback list address. Headers come from ApiHelper with the activity and
     * teacherId, and the "feedback" tag lets onDestroyView cancel it.
     */
    private void load() {
        isLoading = true;
        RequestManager.addRequest(new StringRequest(ApiHelper.getFeedbackListAddress(), loadFeedbackResponse, loadFeedbackErrorResponse) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return ApiHelper.getFeedbackHeaders(getActivity(), teacherId);
            }
        }, "feedback");
    }

    private Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper.getUID() : teacherId);
        map.put("pkg", CommentUtils.getDataPkg(getActivity()));

        if (LibCommentConfiguration.isDebug) {
            CommentUtils.printfMaps(map);
        }
        return map;
    }

    /**
     * Parsing and the DB insert run in an AsyncTask through TaskUtils, off the thread that
     * delivers the response; the UI is updated only through innerHandler messages.
     */
    Response.Listener<String> loadFeedbackResponse = new Response.Listener<String>() {
        @Override
        public void onResponse(final String res) {
            if (res != null) {
                LogHelper.d(TAG, "loadFeedback request success " + res);
                TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        ArrayList<FeedBack> feeds = null;
                        boolean parseFailed = false;
                        // Malformed JSON leaves feeds null; the update flag and the rows on screen
                        // are then kept.
                        try {
                            feeds = new Gson().fromJson(res, new TypeToken<ArrayList<FeedBack>>() {
                                        }.getType()
                            );
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            parseFailed = true;
                        }
                        // A parsed response counts as seen, so the pending update flag and count
                        // are reset.
                        if (!parseFailed) {
                            clearUpdateInfo();
                        }

                        // The progress view is only visible when no cached rows were shown, so it
                        // is hidden here for that case.
                        if (adapter.getCount() == 0) {
                            innerHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                        }
                        // Three outcomes. A parsed list of, say, 3 entries is inserted under
                        // teacherId or the user id, and MSG_UPDATE_LIST reloads the cursor. A
                        // parse failure shows the failure tip only when the list is empty. A
                        // parsed but empty result shows the no-feedback tip, whether or not cached
                        // rows are on screen.
                        if (!CommentUtils.listisEmpty(feeds)) {
                            //插入数据库
                            DBHelper.getInstance().insertFeedBack(
                                    TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper.getUID() : teacherId,
                                    feeds.toArray(new FeedBack[feeds.size()]));
                            innerHandler.sendEmptyMessage(MSG_UPDATE_LIST);//更新UI
                        } else if (parseFailed) {
                            if (adapter.getCount() == 0) {
                                innerHandler.obtainMessage(MSG_SHOW_TIP, "刷新失败了，请稍候再试").sendToTarget();
                            }
                        } else {
                            innerHandler.obtainMessage(MSG_SHOW_TIP, "暂无您的反馈").sendToTarget();
                        }
                        isLoading = false;
                        return null;
                    }
                });
            }
        }
    };

    /**
     * The failure text depends on CommentUtils.getNetWorkStatus, giving separate messages for no
     * network and other failures. Progress and tip change only when nothing is listed, so cached
     * rows stay on screen without a message.
     */
    Response.ErrorListener loadFeedbackErrorResponse = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogHelper.D(TAG, "loadFeedbackErrorResponse request error");
            isLoading = false;
            String error = "刷新失败了，请稍候再试";
            if (!CommentUtils.getNetWorkStatus(getActivity())) {
                error = "网络不可用，刷新失败了";
            }
            if (adapter.getCount() == 0) {
                innerHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                innerHandler.obtainMessage(MSG_SHOW_TIP, error).sendToTarget();
            }
            // After any failure, tapping the tip text reruns the whole load, cached rows included.
            tipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMyFeedback();
                }
            });
        }
    };

    /**
     * The key is teacherId when set and the current user id otherwise, the same choice used for
     * inserts. The outer handler gets MSG_UPDATE_MORE_ITEM after both values are saved. This can
     * run on the background parse thread.
     */
    private void clearUpdateInfo() {
        CacheDataUtils.saveNeedFeedbackUpdate(App.getContext(), false,
                TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper.getUID() : teacherId);
        CacheDataUtils.saveFeedBackUpdateNum(App.getContext(), 0,
                TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper.getUID() : teacherId);
        getHandler().obtainMessage(MSG_UPDATE_MORE_ITEM).sendToTarget();
    }

    /**
     * In personal mode this also refreshes uid, so the user-change check in onResume compares
     * against the id used in the last query.
     */
    private Cursor getDataFromDB() {
        String id;
        if (TextUtils.isEmpty(teacherId)) {
            uid = LibFACPersonalCenterHelper.getUID();
            id = uid;
        } else {
            id = teacherId;
        }
        return DBHelper.getInstance().queryFeedBack(id);
    }

    /**
     * 找到View
     *
     * @param view View
     */
    private void findView(View view) {
        progressView = view.findViewById(R.id.feedback_progress_container);
        fdLoading = view.findViewById(R.id.fd_loading);
        list = (ListView) view.findViewById(R.id.listView);
        list.setHeaderDividersEnabled(false);
        // The adapter starts without a cursor; the list stays empty until loadMyFeedback or
        // loadLocalData hands one over.
        adapter = new FDAdapter(getActivity(), null);
        list.setAdapter(adapter);
        tipText = (TextView) view.findViewById(R.id.feedback_tip);
    }

    /**
     * Maps the time, content, reply_content and is_new columns of each row onto the item layout.
     * newView stores a Holder in the view tag so that bindView, which also runs for recycled
     * views, skips the findViewById lookups.
     */
    class FDAdapter extends CursorAdapter {

        public FDAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            Holder holder = new Holder();

            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = vi.inflate(R.layout.lib_fac_dlg_feedback_list_item, parent, false);


            holder.txtContent = (TextView) view.findViewById(R.id.fd_item_content);
            holder.txtTime = (TextView) view.findViewById(R.id.fd_item_time);
            holder.txtReplyContent = (TextView) view.findViewById(R.id.fd_item_reply_content);

            holder.root = view;

            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Holder holder = (Holder) view.getTag();
            // Missing columns are skipped, and null values show as empty text. Time strings are
            // reformatted by FeedBack.parseTimeStr.
            int idx = cursor.getColumnIndex("time");
            if (idx > -1) {
                holder.txtTime.setText(cursor.isNull(idx) ? "" : FeedBack.parseTimeStr(cursor.getString(idx)));
            }
            idx = cursor.getColumnIndex("content");
            if (idx > -1) {
                holder.txtContent.setText(cursor.isNull(idx) ? "" : cursor.getString(idx));
            }
            idx = cursor.getColumnIndex("reply_content");
            if (idx > -1) {
                // An empty or null reply gives empty text; otherwise the reply is shown after a
                // label prefix.
                holder.txtReplyContent.setText(cursor.isNull(idx)
                        || TextUtils.isEmpty(cursor.getString(idx)) ? ""
                        : ("回复：" + cursor.getString(idx)));
            }
            // Both branches are needed because a recycled view may still have the visibility set
            // for an earlier row.
            if (TextUtils.isEmpty(holder.txtReplyContent.getText())) {
                holder.txtReplyContent.setVisibility(View.GONE);
            } else {
                holder.txtReplyContent.setVisibility(View.VISIBLE);
            }
            idx = cursor.getColumnIndex("is_new");
            // For rows flagged 1, the content text set above is rebuilt by
            // CommentUtils.formatTextWithIcon with the new-tag drawable.
            if (cursor.getInt(idx) == 1) {
                holder.txtContent.setText(CommentUtils.formatTextWithIcon(mContext,
                        holder.txtContent.getText().toString(), R.drawable.lib_fac_tag_new));
            }
        }

        class Holder {
            TextView    txtContent;
            TextView    txtTime;
            TextView    txtReplyContent;
            ImageView   tagNewImg;
            View        root;
        }
    }

}
