/*
 * Provides the shared behaviour of a paged comment list, while subclasses decide how pages and
 * updates are fetched and counted through the abstract methods. It reads the user and package on
 * attach, then loadAllComment shows cached rows from the database and chooses between a full
 * reload and an update. All view changes go through innerHandler: MSG_* codes fill the adapter and
 * toggle the progress container, the tip text and the loading footer. An outside handler, set by
 * the host, receives lifecycle notices.
 */
package com.dralatro.yu.feekbackandcomment.fragment.comment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.activity.ActivityBase;
import com.dralatro.yu.feekbackandcomment.adapter.CommentListAdapter;
import com.dralatro.yu.feekbackandcomment.bean.CommentDetailBean;
import com.dralatro.yu.feekbackandcomment.helper.DBHelper;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.util.AppInfoUtils;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.view.LoadingFooter;

import java.util.ArrayList;

public abstract class CommentListFragmentBase extends ListFragment {

    private static final String TAG = "CommentListFragmentBase";
    /**
     * This is the argument key read in parseData; when it is absent, isEnterUpdate stays true, so
     * entering the list starts an update.
     */
    public static final String IS_NEED_UPDATE = "is need update";
    public static final int TYPE_ALL_COMMENT = 2;
    /**
     * MSG_UPDATE_LIST clears and refills this same list instance from the message's list before
     * handing it to the adapter.
     */
    protected ArrayList<CommentDetailBean> allData = new ArrayList<CommentDetailBean>();
    protected ArrayList<CommentDetailBean> backUpdateList;
    protected int commentCount;
    protected int page;

    protected boolean isLoading;

    protected boolean isFinish;
    protected String uid = "";
    protected String pkg;
    protected String realName;

    protected int type = 2;
    /**
     * The adapter is not created here. innerHandler's list cases call it, so it must be set before
     * MSG_UPDATE_LIST or MSG_SHOW_UPDATE_LIST arrive.
     */
    CommentListAdapter adapter;

    protected TextView allCommentFlag;
    protected View progressContainer;
    protected TextView noDataTxt;

    LoadingFooter footView;
    protected boolean isEnterUpdate = true;


    protected SwipeRefreshLayout swipeRefreshLayout;

    private Handler outHandler;

    /**
     * These are the codes handled by innerHandler's switch; any other code reaches default and is
     * ignored.
     */
    public static final int MSG_UPDATE_LIST = 1025;
    public static final int MSG_HIDE_PROGRESSBAR = 1026;
    public static final int MSG_SHOW_PROGRESSBAR = 1027;
    public static final int MSG_REQUEST_ALL_COMMENT_ERROR = 1028;
    public static final int MSG_SHOW_TIP = 1029;
    public static final int MSG_HIDE_LOADMORE = 1030;
    public static final int MSG_SHOW_LOADMORE = 1031;
    public static final int MSG_HIDE_UPDATDING = 1032;
    public static final int MSG_SHOW_UPDATDING = 1033;
    public static final int MSG_SHOW_UPDATE_LIST = 1034;
    public static final int MSG_UPDATE_COMMENT = 1035;
    public static final int MSG_UPDATE_MORE_ITEM = 1036;
    public static final int MSG_HIDE_TIP = 1037;


    public void setHandler(Handler handler) {
        outHandler = handler;
    }

    /**
     * Without setHandler, each call returns a new Handler on the calling thread's looper whose
     * default handleMessage does nothing, so messages sent to it have no effect.
     */
    public Handler getHandler() {
        return (outHandler == null) ? new Handler() : outHandler;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // parseData runs on attach, before onCreateView, so uid, pkg, realName and isEnterUpdate
        // are set before any view or load exists.
        parseData();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lib_fac_all_list_content, container, false);
        findView(root);
        footView = new LoadingFooter(getActivity());

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        setupActionBar();
        // tell the host the comment list is ready
        getHandler().obtainMessage(773).sendToTarget();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending innerHandler messages are dropped so none runs against the fragment after it is
        // destroyed; the outside handler is not touched.
        innerHandler.removeCallbacksAndMessages(null);
    }


    private void setupActionBar() {
        if (getActivity() != null && getActivity() instanceof ActivityBase) {
            ActionBar actionBar = ((ActivityBase) getActivity()).getSupportActionBar();
            if (actionBar != null && actionBar.getCustomView() != null) {
                View mCustomView = actionBar.getCustomView();

                ((TextView) mCustomView.findViewById(R.id.actionbar_title)).setText("互动讨论区");
                // This assumes actionbar_back in the custom view is an ImageButton.
                ImageButton back = (ImageButton) mCustomView.findViewById(R.id.actionbar_back);
                back.setImageResource(R.drawable.btn_go_back_normal);
            }
        }
    }

    private void findView(View v) {

        progressContainer = v.findViewById(R.id.comment_progress_container);
        allCommentFlag = ((TextView) v.findViewById(R.id.comment_sum_flag));

        // android.R.id.empty is the id ListFragment looks up for the list's empty view, so
        // noDataTxt serves both as that view and as the tip.
        noDataTxt = ((TextView) v.findViewById(android.R.id.empty));

        swipeRefreshLayout = (SwipeRefreshLayout) v
                .findViewById(R.id.swipeLayout);

    }

    protected void parseData() {
        uid = LibFACPersonalCenterHelper.getUID();
        pkg = new AppInfoUtils(getActivity()).getAppPkgName();
        realName = LibFACPersonalCenterHelper.getNickname();

        if (getArguments() != null && getArguments().containsKey(IS_NEED_UPDATE)) {
            isEnterUpdate = getArguments().getBoolean(IS_NEED_UPDATE);
        }
    }

    private void updateCommentCount() {
        String format = "最新评论 ( %s条 )";
        commentCount = getCountFromDB();
        allCommentFlag.setText(String.format(format, commentCount));
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void loadAllComment() {
        LogHelper.d(TAG, "load all");
        // getListView throws if the view does not exist yet, so this must run after onCreateView.
        getListView().setSelection(0);
        type = TYPE_ALL_COMMENT;
        // Cached rows are posted at once, before any network load, and checkAllLoadingFinish sets
        // the footer from them.
        ArrayList<CommentDetailBean> temp = getDataFromDB();
        if (temp.isEmpty()) {
            innerHandler.obtainMessage(CommentListFragmentBase.MSG_SHOW_TIP, "暂无评论").sendToTarget();
        } else {
            innerHandler.obtainMessage(CommentListFragmentBase.MSG_UPDATE_LIST, temp).sendToTarget();
            checkAllLoadingFinish();
        }

        // A full reload happens when the cache is empty or the stored update number is at least
        // 20. For example, 15 cached rows with an update number of 20 clear the table and call
        // loadFirst. With 15 rows and 3, updateFirst runs only if isEnterUpdate is true.
        if (temp.isEmpty() || CacheDataUtils.getCommentUpdateNum(getActivity()) >= 20) {
            clearCacheData();
            loadFirst();
        } else if (isEnterUpdate) {
            updateFirst();

        }
    }

    /**
     * This removes every cached row of the comment table and resets the stored count for all to 0.
     */
    protected void clearCacheData() {
        DBHelper.getInstance().deleteAllComment("comment");
        DBHelper.getInstance().updateInfoCount(0, "all");
    }


    /**
     * Showing the tip hides the progress container, and the reverse. The nested call passes GONE,
     * which does not recurse, so the pair calls each other at most once.
     */
    private void setTipVisible(int visible) {
        if (visible == View.VISIBLE) {
            setProgressBarVisible(View.GONE);
        }
        if (noDataTxt != null) {
            noDataTxt.setVisibility(visible);
        }

    }

    private void setProgressBarVisible(int visible) {
        if (visible == View.VISIBLE) {
            setTipVisible(View.GONE);
        }
        if (progressContainer != null) {
            progressContainer.setVisibility(visible);
        }
    }

    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * fragment, and its cases change views directly.
     */
    Handler innerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {


                case MSG_SHOW_PROGRESSBAR:

                    setProgressBarVisible(View.VISIBLE);

                    break;

                case MSG_SHOW_UPDATE_LIST:
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_UPDATE_LIST:
                    setProgressBarVisible(View.GONE);
                    // A null obj is only logged; a non-null obj must be an ArrayList of
                    // CommentDetailBean, or the cast throws.
                    Object temp = msg.obj;
                    if (temp != null) {
                        allData.clear();
                        allData.addAll((ArrayList<CommentDetailBean>) temp);
                        adapter.setData(allData);
                        LogHelper.d(TAG, "is all:" + "allData:" + ((ArrayList<CommentDetailBean>) temp).size());
                        adapter.notifyDataSetChanged();
                    } else {
                        LogHelper.E(TAG, "update list error");
                    }
                    break;

                case MSG_HIDE_PROGRESSBAR:

                    setProgressBarVisible(View.GONE);

                    break;

                case MSG_REQUEST_ALL_COMMENT_ERROR:

                    // The message is queued as MSG_SHOW_TIP and shown after the listener below is
                    // attached; tapping the tip then retries with loadFirst.
                    String strMsg = "刷新失败了，请稍候再试";
                    if (!CommentUtils.getNetWorkStatus(getActivity())) {
                        strMsg = "网络不可用，刷新失败了";
                    }
                    innerHandler.obtainMessage(CommentListFragmentBase.MSG_SHOW_TIP, strMsg).sendToTarget();
                    noDataTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadFirst();
                        }
                    });
                    break;
                case MSG_SHOW_TIP:
                    noDataTxt.setText(msg.obj.toString());
                    setTipVisible(View.VISIBLE);
                    break;
                case MSG_HIDE_TIP:
                    setTipVisible(View.GONE);
                    break;


                case MSG_HIDE_LOADMORE:

                    footView.setState(LoadingFooter.State.TheEnd);
                    break;


                case MSG_SHOW_LOADMORE:

                    footView.setState(LoadingFooter.State.Loading);

                    break;


                // Nothing happens while a load is running. An adapter with zero rows gets
                // loadFirst; any other state, including no adapter set, gets updateFirst.
                case MSG_UPDATE_COMMENT:
                    if (!isLoading) {
                        if (getListAdapter() != null && getListAdapter().getCount() == 0) {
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
     * This compares cached rows with the stored total. For example, 20 cached rows against a count
     * of 45 give isFinish false and a loading footer, while 45 against 45 give isFinish true and
     * the end footer. A count of 0 always counts as finished.
     */
    protected void checkAllLoadingFinish() {
        ArrayList<CommentDetailBean> commentDetailBeans = getDataFromDB();
        commentCount = getCountFromDB();
        if (commentDetailBeans.size() >= commentCount) {
            isFinish = true;
            innerHandler.sendEmptyMessage(MSG_HIDE_LOADMORE);
            LogHelper.d(TAG, "load finish");
        } else {
            isFinish = false;
            innerHandler.sendEmptyMessage(MSG_SHOW_LOADMORE);
            LogHelper.d(TAG, "load not finish");
        }
    }

    /**
     * This reads the saved uid from the private uid preferences, or an empty string if none was
     * saved; it does not read the uid field.
     */
    public String getUid() {

        SharedPreferences sp = getActivity().getSharedPreferences("uid", Context.MODE_PRIVATE);

        return sp.getString("uid", "");

    }

    public void saveUid() {
        SharedPreferences sp = getActivity().getSharedPreferences("uid", Context.MODE_PRIVATE);
        // apply writes asynchronously, and the value saved is the helper's current UID, not the
        // uid field set by setUid.
        sp.edit().putString("uid", LibFACPersonalCenterHelper.getUID()).apply();

    }



    /**
     * load 1st page comment.
     */
    protected abstract void loadFirst();

    /**
     * load next page comment.
     */
    protected abstract void loadNext();

    /**
     * This is called from loadAllComment and MSG_UPDATE_COMMENT when the cached rows are kept.
     */
    protected abstract void updateFirst();

    protected abstract ArrayList<CommentDetailBean> getDataFromDB();

    protected abstract long getLastUpdateTimeFromDB();

    /**
     * This is the stored total that checkAllLoadingFinish and the count label compare against.
     */
    protected abstract int getCountFromDB();
}
