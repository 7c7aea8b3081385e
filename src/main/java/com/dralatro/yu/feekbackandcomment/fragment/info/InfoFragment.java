/*
 * Shows one message, picked by the id passed to newInstance, in a WebView together with its title
 * and time. Attaching marks the message as no longer new. Once the activity exists, loadMsgContent
 * uses content stored in the local database or else fetches it over the network, stores the reply
 * in the background and then renders it. A failure leaves a tip that retries when tapped, a
 * confirmed delete flags the message in the database and returns to the list, and destroying the
 * view cancels any pending fetch.
 */
package com.dralatro.yu.feekbackandcomment.fragment.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.activity.ActivityBase;
import com.dralatro.yu.feekbackandcomment.bean.MsgContentBean;
import com.dralatro.yu.feekbackandcomment.data.App;
import com.dralatro.yu.feekbackandcomment.data.GsonRequest;
import com.dralatro.yu.feekbackandcomment.data.RequestManager;
import com.dralatro.yu.feekbackandcomment.fragment.FragmentBase;
import com.dralatro.yu.feekbackandcomment.helper.ApiHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBHelper;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.util.TaskUtils;

public class InfoFragment extends FragmentBase implements View.OnClickListener {
    private static final String MSG_ID = "msg_id";
    private static final String TAG = "InfoFragment";
    WebView webView;
    ImageButton deleteButton;
    View progressContainer;
    TextView tip;
    TextView msgTitle;
    TextView msgTime;
    String link;
    MsgContentBean msgContentBean;
    String msgId;

    /**
     * A null reply keeps whatever bean the database lookup gave, so nothing is saved and rendering
     * shows the failure tip or treats the message as empty.
     */
    Response.Listener<MsgContentBean> getContentListener = new Response.Listener<MsgContentBean>() {

        @Override
        public void onResponse(MsgContentBean info) {
            LogHelper.d(TAG, "isNeedUpdateListener request success :" + info);
            if (info != null) {
                msgContentBean = info;
            }
            // The database write runs off the main thread, and rendering waits for it in
            // onPostExecute, which runs back on the main thread.
            TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

                @Override
                        protected Void doInBackground(Void... params) {
                    saveContent();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    loadContentFromBean();
                }
            });

        }
    };

    Response.ErrorListener getContentListenerErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogHelper.d(TAG, "isNeedUpdateListener request error");
            setTipText("抱歉，加载失败了");
        }
    };

    /**
     * The id travels in the arguments bundle so it survives re-creation of the fragment.
     */
    public static Fragment newInstance(String id) {
        InfoFragment infoFragment = new InfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MSG_ID, id);
        infoFragment.setArguments(bundle);
        return infoFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set before anything uses App's context, including RequestManager's queue, which is built
        // from it on first use.
        App.setContext(activity.getApplicationContext());
        parseData();
        // parseData must run first, because saveNotNew uses the msgId it reads.
        saveNotNew();
    }

    @Override
    public void onStart() {
        super.onStart();
        setupActionBar();
        getHandler().obtainMessage(773).sendToTarget();
    }

    private void saveNotNew() {
        // Writes 0 to the message's new flag as soon as it is opened, whether or not its content
        // loads.
        DBHelper.getInstance().updateMsgNew(msgId, 0);
    }

    private void parseData() {
        msgId = getArguments().getString(MSG_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_fac_fragment_info, container, false);
        webView = (WebView) view.findViewById(R.id.lib_fac_webView);
        progressContainer = view.findViewById(R.id.lib_fac_info_progressContainer);
        tip = (TextView) view.findViewById(R.id.lib_fac_info_tip);
        msgTime = (TextView) view.findViewById(R.id.msg_content_time);
        msgTitle = (TextView) view.findViewById(R.id.msg_content_title);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when the tip shows the load-failure text, not the empty-message
                // text.
                if ("抱歉，加载失败了".equals(tip.getText().toString())) {
                    loadMsgContent();
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadMsgContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops an unfinished fetch so its listener does not touch views that are gone.
        RequestManager.cancelAll(RequestManager.TAG_GET_MSG_CONTENT);
    }


    private void setupActionBar() {
        if (getActivity() == null || !(getActivity() instanceof ActivityBase)) {
            return;
        }
        ActionBar actionBar = ((ActivityBase) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (actionBar.getCustomView() != null) {
                View mCustomView = actionBar.getCustomView();
                ImageButton back = (ImageButton) mCustomView.findViewById(R.id.actionbar_back);
                back.setImageResource(R.drawable.btn_go_back_normal);
            }
        }
        setActionBarTitle(getString(R.string.msg_detail));
    }

    private void loadMsgContent() {
        // Without an id there is nothing to look up, so the failure tip shows at once.
        if (TextUtils.isEmpty(msgId)) {
            setTipText("抱歉，加载失败了");
            return;
        }
        this.msgContentBean = getContentFromDB();
        // Stored content wins; a missing row or an empty body falls through to a network fetch.
        if (msgContentBean != null && !TextUtils.isEmpty(msgContentBean.getContent())) {
            loadContentFromBean();
        } else {
            // Sent under TAG_GET_MSG_CONTENT, so a newer fetch cancels an older pending one and
            // onDestroyView can cancel it.
            RequestManager.addRequest(
                    new GsonRequest<>(Request.Method.GET, ApiHelper.getMsgContentAddress(msgId), MsgContentBean.class,
                            ApiHelper.getMsgHeaders(getActivity()), getContentListener,
                            getContentListenerErrorListener),
                    RequestManager.TAG_GET_MSG_CONTENT);
        }

    }

    private MsgContentBean getContentFromDB() {
        return DBHelper.getInstance().getMsgContentBean(msgId);
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.lib_fac_deer_tip)
                .setMessage(R.string.lib_fac_delete_ensure)
                .setNegativeButton(R.string.lib_fac_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(R.string.lib_fac_sure, new DialogInterface.OnClickListener() {

            // Confirming sets the deleted flag to 1 rather than removing the row, then goes back
            // to the list.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //删除msg
                DBHelper.getInstance().updateMsgDeleteStatus(msgId, 1);
                backToList();
            }
        });
        builder.create().show();

    }

    public void backToList() {
        if (getActivity() != null) {
            // Goes back only if the content container holds a MsgFragment, which then shows a
            // fresh list; otherwise nothing happens.
            Fragment ft = getActivity().getSupportFragmentManager().findFragmentById(
                    R.id.more_activity_content);
            if (ft instanceof MsgFragment) {
                ((MsgFragment) ft).loadMsgListFragment(MsgListFragment.newInstance(false), true);
            }
        }
    }

    private void setTipText(String str) {
        progressContainer.setVisibility(View.GONE);
        tip.setText(str);
        tip.setVisibility(View.VISIBLE);
    }

    public boolean onBackPressedFragment() {
        // Returns true when the WebView handled back by moving through its own history, and false
        // to let the host handle it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void loadUrl(String url) {
        // Remembered so onPageFinished can tell when this exact page has loaded.
        link = url;
        webView.loadUrl(url);
        webView.setWebViewClient(new MyWebViewClient());
    }


    private void loadContentFromBean() {
        if (msgContentBean != null) {
            // An empty body means there is nothing to show for this id, so the local row is
            // deleted as well.
            if (TextUtils.isEmpty(msgContentBean.getContent())) {
                setTipText("消息为空，可能已经过时或删除");
                DBHelper.getInstance().deleteMsg(msgId);
            } else {
                tip.setVisibility(View.GONE);
                loadContentByWebView(msgContentBean.getContent());
                msgTitle.setText(msgContentBean.getTitle());
                // For example, createdtime 1500000000 becomes 1500000000000; a null or non-numeric
                // value fails to parse and leaves the time blank.
                try {// 时间以秒为单位，补零转为毫秒
                    msgTime.setText(CommentUtils.parseTime(Long.parseLong(msgContentBean.getCreatedtime() + "000")));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            setTipText("抱歉，加载失败了");
        }
    }

    private void loadContentByWebView(String content) {
        if (webView != null) {
            Log.i(TAG, "content:" + content);
            progressContainer.setVisibility(View.GONE);
            webView.setWebViewClient(new MyWebViewClient());
            // With a null base URL the page has no origin against which to resolve relative links.
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }


    /**
     * Keeps navigation inside this WebView, hides the spinner when a page finishes and turns load
     * errors into the failure tip.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the page given to loadUrl clears the saved message-update flag; other pages
            // just hide the spinner.
            if (link != null && link.equals(url)) {
                CacheDataUtils.saveMsgUpdate(App.getContext(), false);
            }
            progressContainer.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            setTipText("抱歉，加载失败了");
        }
    }

    private void saveContent() {
        // Only non-empty content is stored, so an empty reply never overwrites the row;
        // loadContentFromBean deletes it instead.
        if (msgContentBean != null && !TextUtils.isEmpty(msgContentBean.getContent())) {
            DBHelper.getInstance().updateMsgContent(msgId, msgContentBean.getContent());
        }
    }

}
