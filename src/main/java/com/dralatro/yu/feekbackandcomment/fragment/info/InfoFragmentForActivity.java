/*
 * Shows one message's detail. On attach it reads the message id from the arguments and marks that
 * message as no longer new in the database. Once the activity exists it renders the stored HTML
 * content, and falls back to a Volley GET when the stored content is missing or empty. A fetched
 * body is written back to the database on a background task and rendered afterwards on the UI
 * thread. msgContentBean is the state shared by the database path, the network listeners and the
 * renderer, and each load failure ends in setTipText with the failure text, which a tap on the tip
 * turns into a retry.
 */
package com.dralatro.yu.feekbackandcomment.fragment.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class InfoFragmentForActivity extends FragmentBase implements View.OnClickListener{

    private static final String TAG = "InfoFragment";
    /**
     * Argument key under which newInstance stores the id and parseData reads it back.
     */
    private static final String MSG_ID = "msg_id";

    /**
     * 消息id
     */
    String msgId;

    /**
     * 用于显示消息实体
     */
    WebView webView;

    /**
     * 进度提示布局容器
     */
    View progressContainer;

    /**
     * 加载消息内容提示，主要用于消息加载失败和内容为空时
     */
    TextView tip;

    /**
     * 消息内容
     */
    MsgContentBean msgContentBean;

    /**
     * Last URL given to loadUrl; onPageFinished compares each finished URL against it to clear the
     * message-update flag.
     */
    String link;

    ImageButton deleteButton;

    TextView msgTime;
    TextView msgTitle;

    /**
     * Create through this factory: parseData reads the id from the arguments bundle, which is only
     * set here.
     */
    public static InfoFragmentForActivity newInstance(String msg_id){
        InfoFragmentForActivity infoFragment = new InfoFragmentForActivity();

        Bundle bundle = new Bundle();
        bundle.putString(MSG_ID,msg_id);

        infoFragment.setArguments(bundle);

        return infoFragment;
    }

    /**
     * parseData must run before saveNotNew, because the database update is keyed on msgId; both
     * run before any view exists, so the message is marked as not new even if rendering later
     * fails.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        App.setContext(activity.getApplicationContext());
        parseData();
        saveNotNew();
    }

    @Override
    public void onStart() {
        super.onStart();
        setupActionBar();
    }

    private void saveNotNew(){
        DBHelper.getInstance().updateMsgNew(msgId,0);
    }


    private void parseData() {
        msgId = getArguments().getString(MSG_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_fac_fragment_info, container, false);
        webView = (WebView)view.findViewById(R.id.lib_fac_webView);
        progressContainer = view.findViewById(R.id.lib_fac_info_progressContainer);
        tip = (TextView) view.findViewById(R.id.lib_fac_info_tip);
        msgTime = (TextView)view.findViewById(R.id.msg_content_time);
        msgTitle = (TextView)view.findViewById(R.id.msg_content_title);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the load-failure text triggers a retry; the empty-message text leaves the
                // tap inert, since that message has already been deleted from the database.
                if("抱歉，加载失败了".equals(tip.getText().toString())){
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
        // Cancels any pending content request by the same tag it was added under, so a late
        // response does not reach views that have been torn down.
        RequestManager.cancelAll("get msg content");
    }

    private void setupActionBar() {
        // Without an ActivityBase host there is no support action bar to reach, so nothing is
        // changed, not even the title.
        if(getActivity() == null || !(getActivity() instanceof ActivityBase)) {
            return;
        }
        ActionBar actionBar = ((ActivityBase) getActivity()).getSupportActionBar();
        if(actionBar != null && actionBar.getCustomView() != null) {
            View mCustomView = actionBar.getCustomView();

            ImageButton back = (ImageButton) mCustomView.findViewById(R.id.actionbar_back);

            back.setImageResource(R.drawable.btn_go_back_normal);
        }
        setActionBarTitle(getString(R.string.msg_detail));
    }

    private void loadMsgContent(){
        // A missing id fails at once; otherwise the database copy is used when its content is
        // non-empty, and only then is the network asked.
        if(TextUtils.isEmpty(msgId)){
            setTipText("抱歉，加载失败了");
        }else {
            /** 从数据库获取消息内容  */
            msgContentBean = getContentFromDB();
            if(msgContentBean != null && !TextUtils.isEmpty(msgContentBean.getContent())){
                loadContentFromBean();
            }else {
                GsonRequest<MsgContentBean> gsonRequest = new GsonRequest<>(
                        Request.Method.GET,
                        ApiHelper.getMsgContentAddress(msgId),
                        MsgContentBean.class,
                        ApiHelper.getMsgHeaders(getActivity()),
                        getContentListener, getContentListenerErrorListener);

                // This tag is the one onDestroyView cancels by.
                RequestManager.addRequest(gsonRequest, "get msg content");
            }
        }

    }

    private MsgContentBean getContentFromDB(){
        return DBHelper.getInstance().getMsgContentBean(msgId);
    }

    Response.Listener<MsgContentBean> getContentListener = new Response.Listener<MsgContentBean>() {
        @Override
        public void onResponse(MsgContentBean itemInfo) {
            LogHelper.d(TAG,"isNeedUpdateListener request success :"+ itemInfo);

            // A null body keeps whatever msgContentBean already held, so the renderer may still
            // get the database bean with empty content and show the empty-message tip, or get null
            // and show the failure tip.
            if(itemInfo != null){
                msgContentBean = itemInfo;
            }

            // The database write runs off the UI thread; rendering waits for onPostExecute, so it
            // happens on the UI thread after the save has finished.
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
            LogHelper.d(TAG,"isNeedUpdateListener request error");

            setTipText("抱歉，加载失败了");
        }
    };

    @Override
    public void onClick(View v) {

        // Confirmation for deleting this message: cancel does nothing, while confirm sets its
        // delete status to 1 and leaves through the activity's back handling.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.lib_fac_deer_tip) //设置标题
                .setMessage(R.string.lib_fac_delete_ensure) // 设置显示信息

                // 设置取消按钮
                .setNegativeButton(R.string.lib_fac_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                // 设置确定按钮
                .setPositiveButton(R.string.lib_fac_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        DBHelper.getInstance().updateMsgDeleteStatus(msgId,1);

                        backToList();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();


    }

    public void backToList(){
        // Guards against the fragment having been detached before the dialog was confirmed.
        if(getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void setTipText(String text){
        // Hides the spinner before showing the tip so the two are never visible together.
        progressContainer.setVisibility(View.GONE);
        tip.setText(text);
        tip.setVisibility(View.VISIBLE);
    }

    /**
     *  返回键处理，如果用户浏览了网页，则返回上一网页
     * @return 是否已经处理
     */
    public boolean onBackPressedFragment() {
        boolean result = false;
        // Returns true only after stepping back in the WebView's own history, telling the caller
        // the back key was consumed; false leaves it to the host.
        if(webView != null && webView.canGoBack()) {
            webView.goBack();
            result = true;
        }
        return result;
    }

    public void loadUrl(String link) {
        this.link = link;
        // Needs onCreateView to have run first, since that is where webView is assigned.
        webView.loadUrl(link);
        webView.setWebViewClient(new MyWebViewClient());
    }

    private void loadContentFromBean(){
        // Three outcomes: a null bean shows the failure tip; empty content shows the empty-message
        // tip and deletes the message row; otherwise the HTML, title and time are shown.
        if(msgContentBean != null) {
            if (TextUtils.isEmpty(msgContentBean.getContent())) {
                setTipText("消息为空，可能已经过时或删除");
                DBHelper.getInstance().deleteMsg(msgId);
            } else {
                tip.setVisibility(View.GONE);
                loadContentByWebView(msgContentBean.getContent());
                msgTitle.setText(msgContentBean.getTitle());
                try {
                    // Appending three zeros multiplies the stored number by 1000 before parsing,
                    // e.g. "1700" becomes 1700000; a null or non-numeric value such as "null000"
                    // throws, is caught, and leaves the time text unchanged.
                    msgTime.setText(CommentUtils.parseTime(Long.parseLong(msgContentBean.getCreatedtime() + "000")));
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }
        } else {
            setTipText("抱歉，加载失败了");
        }
    }

    private void loadContentByWebView(String content){
        if(webView != null) {
            Log.i(TAG, "content:" + content);
            progressContainer.setVisibility(View.GONE);
            webView.setWebViewClient(new MyWebViewClient());
            // With a null base URL the HTML loads with about:blank as its origin, so relative
            // links inside it do not resolve against any server.
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }

    private void saveContent(){
        // Writes only non-empty content, so an empty response never overwrites the stored body; it
        // is called from the background task in the success listener.
        if(msgContentBean != null && !TextUtils.isEmpty(msgContentBean.getContent())){
            DBHelper.getInstance().updateMsgContent(msgId,msgContentBean.getContent());
        }
    }

    /**
     * Used by both load paths, so links, finished pages and errors are handled the same way
     * whether content came from HTML or a URL.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView, which
            // builds the history that onBackPressedFragment steps back through.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clears the saved message-update flag only when the finished page is exactly the URL
            // passed to loadUrl; pages reached by following links leave it alone.
            if(link != null && link.equals(url)){
                CacheDataUtils.saveMsgUpdate(App.getContext(),false);
            }
            progressContainer.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error reported here swaps in the failure tip, whose tap retry reloads the
            // message content rather than the failed URL.
            setTipText("抱歉，加载失败了");
        }
    }

}
