/*
 * Shows a paged, filterable list of public questions and lets the user open, answer or post one.
 * Requests go out through requestData with the current grade and subject filters and a cursor.
 * Volley callbacks hand parsed results to a weakly held Handler, which routes them to refreshData
 * or requestError. The shared state field records why a request was sent (first load, pull-down,
 * load more, visibility check, or reload after posting), and that decides how the reply updates
 * the list, the empty and failure views and the action bar. Filters live in static fields and are
 * changed through a dialog opened from the action bar.
 */
package com.dralatro.oneononetutor.square.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcommon.Utils;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.adapter.QuestionSquareAdapter;
import com.dralatro.oneononetutor.api.RequestManager;
import com.dralatro.oneononetutor.event.MainActionBarEvent;
import com.dralatro.oneononetutor.fragment.BaseFragment;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.MainActivityStartHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.helper.RequestHelper;
import com.dralatro.oneononetutor.square.activity.QuestionDeTailsActivity;
import com.dralatro.oneononetutor.square.activity.QuestionEditActivity;
import com.dralatro.oneononetutor.square.contract.BaseResp;
import com.dralatro.oneononetutor.square.contract.Question;
import com.dralatro.oneononetutor.square.contract.QuestionListForPublicResp;
import com.dralatro.oneononetutor.square.dialog.QuestionScreenDialog;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.util.TransitionAnimUtil;
import com.dralatro.oneononetutor.view.PullDownRefreshListView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import net.sourceforge.simcpux.MD5;

import org.json.JSONObject;

/**
 * 问题广场的 fragment
 */
public class QuestionSquareFragment extends BaseFragment{

    private static final String TAG = "QuestionSquareFragment";

    /**
     * Reason for the request in flight. It is set before each requestData call and read by
     * refreshData and requestError, so a new request also changes how any earlier reply would be
     * shown.
     */
    private int state = 0;
    private static final int REFRESH = 1;
    private static final int ADDMORE = 2;
    private static final int REQUEST = 0;
    private static final int CHECK_DATA = 3;
    private static final int REFRESH_ALL = 4;

    @InjectView(R.id.square_content)
    RelativeLayout squareContent;
    @InjectView(R.id.list_square)
    PullDownRefreshListView squareList;
    @InjectView(R.id.square_refresh)
    SwipeRefreshLayout squareRefresh;
    @InjectView(R.id.ask_question)
    TextView askQuestion;
    @InjectView(R.id.get_data_fail)
    TextView getDataFail;
    @InjectView(com.dralatro.casuallook.R.id.loading_container)
    LinearLayout loading;
    @InjectView(com.dralatro.login.R.id.no_data_info)
    TextView notData;

    private QuestionSquareAdapter squareAdapter;
    /**
     * The filter indexes are static, so they are shared by every instance and outlive a recreated
     * fragment. getSelectString treats index 0 as no filter.
     */
    private static int gradeSelect;
    private static int subjectSelect;
    /**
     * Label arrays loaded in onViewCreated. getSelectString indexes them with the filter indexes,
     * so the dialog's indexes must stay within their lengths.
     */
    private static String[] gradeStringArr;
    private static String[] subjectStringArr;
    /**
     * Request code for starting the question editor; onActivityResult matches on it.
     */
    public static final int ADD_QUESTION = 1;
    /**
     * Message codes used by mHandler to carry a request's outcome back from the Volley callbacks.
     */
    private static final int REQUEST_ERROR = 16;
    private static final int REQUEST_ERROR_WITH_DATA = 17;
    private static final int REQUEST_OK = 18;
    private QuestionScreenDialog dialog;

    private Gson mGson;

    public static QuestionSquareFragment newInstance(){
        return new QuestionSquareFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setupActionBar();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question_square,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must run before initView, which configures the bound views. mGson must exist
        // before lazyLoad sends the first request, because the response listener parses with it.
        ButterKnife.inject(this,view);
        mGson = new Gson();
        gradeStringArr = getResources().getStringArray(R.array.grades);
        subjectStringArr = getResources().getStringArray(R.array.subjects);
        initView();
        lazyLoad();
    }

    private void initView() {
        squareRefresh.setColorSchemeResources(com.dralatro.login.R.color.theme_green, R.color.theme_origin, R.color.theme_blue);
        squareRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        // Pull-down refresh stops any footer loading and reloads from the first page by passing a
        // null cursor.
        squareRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                squareList.finishLoading();
                state = REFRESH;
                requestData(null);
            }
        });

        squareAdapter = new QuestionSquareAdapter(getActivity());
        squareAdapter.setAnswerQuestionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClickAble throttles repeated taps. The clicked view's tag is read as the
                // question id, and the mode passed is 2 here versus 1 for a plain row click.
                if (!AppConfig.getApConfig().isClickAble()) {
                    LogHelper.LOGW(TAG,"cannot click too fast");
                } else {
                    if (ensureHadLogin()) {
                        String questionId = (String) v.getTag();
                        LogHelper.LOGD(TAG,"answer question questionId:" + questionId);
                        Intent intent = new Intent(getActivity(), QuestionDeTailsActivity.class);
                        intent.putExtra("question_id",questionId);
                        intent.putExtra("start_activity_mode",2);
                        TransitionAnimUtil.startActivityWithAnimation(QuestionSquareFragment.this,intent);
                    }
                }
            }
        });
        Utils.setAbsListViewAnimations(squareList,squareAdapter);
        // The blank header is added as not selectable. List positions then include it, and
        // getItemAtPosition in the item click maps a position back to the adapter's Question.
        squareList.addHeaderView(new View(getActivity()),null,false);
        squareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AppConfig.getApConfig().isClickAble()) {
                    Question item = (Question)parent.getItemAtPosition(position);
                    LogHelper.LOGD(TAG,"item click questionId:" + item.getQuestionId());
                    Intent intent = new Intent(getActivity(), QuestionDeTailsActivity.class);
                    intent.putExtra("question_id",item.getQuestionId());
                    intent.putExtra("start_activity_mode",1);
                    TransitionAnimUtil.startActivityWithAnimation(QuestionSquareFragment.this,intent);
                }
            }
        });
        // Load-more asks for the page after lastQusId, the id of the last question received. The
        // swipe indicator is cleared so only the footer shows progress.
        squareList.setOnLoadListener(new PullDownRefreshListView.OnLoadListener() {
            @Override
            public void onLoad(PullDownRefreshListView pullableListView) {
                squareRefresh.setRefreshing(false);
                state = ADDMORE;
                requestData(lastQusId);
            }
        });
    }

    /**
     * Maps the dialog's subject index to the value sent to the server. For example, subjectSelect
     * 4 sends 7 and subjectSelect 9 sends 4.
     */
    private static final int[] SERVER_SUBJECT = {0,1,2,3,7,8,9,6,5,4};
    /**
     * Page size; refreshData compares the returned count against it to decide whether more pages
     * exist.
     */
    private static int limit = 15;
    private String lastQusId;
    private String firstId;
    @OnClick(R.id.get_data_fail)
    void dataFail() {
        hideDataFailText();
        showLoading();
        state = REQUEST;
        requestData(null);
    }

   /**
    * Builds the list URL from the filters, cursor and page size, and sends it. Only REQUEST shows
    * the full-screen loading view; other states keep the list visible with their own indicators.
    */
   private void requestData(String lastQusId,int limit){
       if(state == REQUEST) {
           showLoading();
       }
       // The same tag is passed as the last argument of the request below, so this cancels an
       // earlier list request before sending a new one. That leaves a single reply to be applied
       // to state.
       RequestManager.cancelAll(QuestionListForPublicResp.class.getSimpleName());
       NetHelper.getJSONRequest(ServerAddressFactory.getBuilder().getQuestionSquare(gradeSelect,
                       SERVER_SUBJECT[subjectSelect],lastQusId,limit),
                       new Response.Listener<JSONObject>() {
                           @Override
                           public void onResponse(JSONObject response) {
                               LogHelper.LOGD(TAG,response.toString());
                               QuestionListForPublicResp resp = mGson.fromJson(String.valueOf(response),QuestionListForPublicResp.class);
                               // A responseNo of 0 means success. Any other code is forwarded with
                               // its body, so requestError can show the server's message.
                               if(resp.getResponseNo() == 0) {
                                   mHandler.obtainMessage(REQUEST_OK,resp).sendToTarget();
                               }else {
                                   mHandler.obtainMessage(REQUEST_ERROR_WITH_DATA,resp).sendToTarget();
                               }
                           }
                       }, new Response.ErrorListener() {
                           @Override
                           public void onErrorResponse(VolleyError error) {
                               LogHelper.LOGD(TAG,error.toString());
                               // Transport failures carry no body. The handler substitutes a plain
                               // Object, so the text falls back to the network or generic message.
                               mHandler.sendEmptyMessage(REQUEST_ERROR);
                           }
                       },
                       NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client", MD5.getMessageDigest("cn.dorvemex.android.fullMark.Client".getBytes())), QuestionListForPublicResp.class.getSimpleName());
    }

    /**
     * Uses the default page size of 15; only the visibility check asks for a single item.
     */
    private void requestData(String lastQuestionId){
        requestData(lastQuestionId,limit);
    }

    /**
     * Applies a reply according to state. CHECK_DATA only compares the newest id with firstId and
     * shows a toast when they differ, leaving the list alone. REQUEST, REFRESH and REFRESH_ALL
     * replace the list and scroll to the top, while ADDMORE appends. Outside CHECK_DATA, lastQusId
     * advances to the last returned id for the next page.
     */
    private void refreshData(QuestionListForPublicResp publicResp){
        squareList.finishLoading();
        hideLoading();
        hideDataFailText();
        squareRefresh.setRefreshing(false);
        if(publicResp != null) {
            int count = publicResp.getQuestionList().size();
            if(state == CHECK_DATA) {
                if(count != 0 && ! publicResp.getQuestionList().get(0).getQuestionId().equals(firstId)) {
                    ToastUtils.showShort(getString(R.string.check_data));
                }
            }else {
                if(count != 0 ) {
                    this.lastQusId = publicResp.getQuestionList().get(count-1).getQuestionId();
                }
                // A full page implies more may exist: 15 returned items keep load-more on, while 9
                // turn it off.
                squareList.setAddMore(count>=limit);
                if(state == REQUEST || state == REFRESH || state == REFRESH_ALL) {
                    if(count == 0){
                        notData.setVisibility(View.VISIBLE);
                        // firstId is cleared on an empty list, so a later check that returns any
                        // question counts as new.
                        firstId = null;
                    }else {
                        firstId = publicResp.getQuestionList().get(0).getQuestionId();
                        notData.setVisibility(View.GONE);
                    }
                    squareAdapter.setData(publicResp.getQuestionList());
                    squareList.setSelection(0);
                    if(state == REFRESH_ALL) {
                        // After posting a question the filters were reset, so the action bar
                        // subtitle is re-posted only once this reply arrives.
                        setupActionBar();
                    }
                }else {
                    if(squareAdapter != null){
                        squareAdapter.addData(publicResp.getQuestionList());
                    }
                }
            }

        }else {
            // Without a reply object, load-more is turned off.
            squareList.setAddMore(false);
        }

    }

    /**
     * Chooses where to show a failure. A first load uses the full-screen text and load-more uses
     * the list footer. Pull-down, visibility checks and reloads after posting get a toast.
     */
    private void requestError(Object object) {
        if(state == REQUEST) {
            showDataFailText(getFailText(object) + "," + getString(R.string.student_click_retry));
            hideLoading();
        }else if(state == ADDMORE){
            squareList.errorLoad(getFailText(object) + "," + getString(R.string.student_click_retry));
        }else {
            squareRefresh.setRefreshing(false);
            ToastUtils.showShort(getToastFailText(object));
        }
    }

    private void showLoading(){
        loading.setVisibility(View.VISIBLE);
        squareContent.setVisibility(View.GONE);
    }

    private void hideLoading(){
        loading.setVisibility(View.GONE);
        squareContent.setVisibility(View.VISIBLE);
    }

    /**
     * A BaseResp message wins over the network check. Otherwise the text is the no-internet
     * message when offline, or the generic load-failure message.
     */
    private String getFailText(Object object) {
        String tip= getString(R.string.student_load_fail2);
        if(!AppUtils.getNetWorkStatus(getActivity())){
            tip = getString(R.string.student_no_internet);
        }
        if(object instanceof BaseResp){
            tip = ((BaseResp)object).getResponseMsg();
        }
        return tip;
    }

    private String getToastFailText(Object object) {
        String tip= getString(R.string.student_load_fail2);
        if(!AppUtils.getNetWorkStatus(getActivity())){
            tip = getString(R.string.student_no_internet);
        }
        if(object instanceof BaseResp){
            tip = ((BaseResp)object).getResponseMsg();
        }
        return tip;
    }

    private void showDataFailText(String tip){
        // Null-checked so that calls made after the bound views are cleared do nothing.
        if(getDataFail != null) {
            getDataFail.setVisibility(View.VISIBLE);
            getDataFail.setText(tip);
        }
    }

    private void hideDataFailText(){
        if(getDataFail != null) {
            getDataFail.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the action bar subtitle. Grade 0 with subject 0 gives the all-questions text, and
     * grade 0 with subject 3 gives subjectStringArr[3]. Grade 2 with subject 3 gives
     * gradeStringArr[2] followed directly by subjectStringArr[3].
     */
    private String getSelectString() {
        String select;
        if(gradeSelect == 0) {
            if(subjectSelect == 0) {
                select = getString(R.string.all_question);
            }else {
                select = subjectStringArr[subjectSelect];
            }
        }else {
            select = gradeStringArr[gradeSelect];
            if(subjectSelect != 0) {
                select += subjectStringArr[subjectSelect];
            }
        }
        return select;
    }

    /**
     * Posts the title, subtitle and a click listener on the default EventBus. The listener
     * replaces any showing filter dialog with a new one seeded with the current indexes. A changed
     * selection reloads the first page and re-posts the subtitle, while picking the same pair does
     * nothing.
     */
    private  void setupActionBar() {
        EventBus.getDefault().post(
                new MainActionBarEvent(getString(R.string.question_square),getSelectString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dialog != null && dialog.getShowsDialog()) {
                            dialog.dismiss();
                        }
                        dialog = QuestionScreenDialog.newInstance(gradeSelect, subjectSelect);
                        dialog.show(getActivity().getFragmentManager(), "QuestionScreenDialog");
                        dialog.setTypeSelectLinstener(new QuestionScreenDialog.OnTypeSelectListener() {
                            @Override
                            public void onTypeSelect(int select_grade, int select_subject) {
                                if (!(select_grade == gradeSelect && subjectSelect == select_subject)) {
                                    gradeSelect = select_grade;
                                    subjectSelect = select_subject;
                                    state = REQUEST;
                                    requestData(null);
                                    setupActionBar();
                                }
                            }
                        });
                    }
                }, null));
    }

    /**
     * When not logged in, shows the logging-in tip or starts the login screen, and returns false.
     * The check applies only while hosted by MainActivity; any other host, or none, gets true.
     */
    private boolean ensureHadLogin(){
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if(!PersonalCenterHelper.isLogin()) {
                if(PersonalCenterHelper.isLogining()) {
                    ToastUtils.showShort(R.string.logining_tip);
                }else {
                    MainActivityStartHelper.getInstance(activity).startLoginActivity(17475);
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if(dialog != null && dialog.getShowsDialog()) {
            dialog.dismiss();
        }
        // Cancels the list request still in flight so its callbacks do not post new messages.
        RequestManager.cancelAll(QuestionListForPublicResp.class.getSimpleName());
        // Drops replies already queued, so refreshData and requestError do not touch views after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, it requests one item with CHECK_DATA. refreshData
        // then only tells the user whether a newer question has appeared, instead of reloading the
        // list.
        if(!hidden) {
            isVisible = true;
            setupActionBar();
            state = CHECK_DATA;
            requestData(null,1);
        }else{
            isVisible = false;
        }
    }

    private RequestHelper mRequestHelper;
    private void initRequestHelper(){
        if(mRequestHelper == null){
            mRequestHelper = new RequestHelper(getActivity());
            mRequestHelper.setOnRequestStateChangedListener(requestStateChanged);
        }
    }

    /**
     * Routes list results reported by a RequestHelper to refreshData or requestError, treating
     * both error kinds alike. It is attached when initRequestHelper creates the helper.
     */
    RequestHelper.onRequestStateChanged requestStateChanged = new RequestHelper.onRequestStateChanged() {
        @Override
        public void startRequest(int requestType) {
        }

        @Override
        public void endRequest(String url, int requestType, int state, Object object) {
            switch (requestType){
                case RequestHelper.TYPE_QS_GET_SQUARE_LIST:
                    if(state == RequestHelper.MSG_SUCCESS){
                        LogHelper.LOGD(TAG,""+object);
                        if(object instanceof QuestionListForPublicResp){
                            QuestionListForPublicResp info = (QuestionListForPublicResp) object;
                            refreshData(info);
                        }
                    }else if(state == RequestHelper.MSG_ERROR){
                        LogHelper.LOGD(TAG,"login= state == RequestHelper.MSG_ERROR");
                        LogHelper.LOGD(TAG,"error-->" + object);
                        requestError(object);
                    }else if(state == RequestHelper.MSG_REQUEST_ERROR){
                        LogHelper.LOGD(TAG,"login= state == RequestHelper.MSG_REQUEST_ERROR");
                        LogHelper.LOGD(TAG,"error-->" + object);
                        requestError(object);
                    }
                    break;
            }
        }

        @Override
        public void cancelRequest(String url) {

        }
    };

    @Override
    protected void lazyLoad() {
        state = REQUEST;
        requestData(null);
    }

    @OnClick(R.id.ask_question)
    void AskQuestion(){
        if (!AppConfig.getApConfig().isClickAble()) {
            LogManager.d(TAG,"click too fast ");
        } else {
            if (ensureHadLogin()) {
                Intent intent = new Intent(getActivity(),QuestionEditActivity.class);
                intent.putExtra("question_action","add_question");
                startActivityForResult(intent,ADD_QUESTION);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful post clears both filters and reloads with REFRESH_ALL, so the new question
        // appears and the action bar subtitle is rebuilt.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case ADD_QUESTION:
                    subjectSelect = 0;
                    gradeSelect = 0;
                    state = REFRESH_ALL;
                    requestData(null);
                    break;
            }
        }
    }

    /**
     * The handler holds the fragment only weakly, so queued messages do not keep it alive. It is
     * created along with the fragment and bound to the looper of the constructing thread.
     */
    private QuestionSquareHandler mHandler=new QuestionSquareHandler(new WeakReference<>(this));

    private static class QuestionSquareHandler extends Handler {

        private WeakReference<QuestionSquareFragment> reference;

        public QuestionSquareHandler(WeakReference<QuestionSquareFragment> reference) {
            this.reference = reference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QuestionSquareFragment fragment = reference.get();
            // If the fragment has been collected, the message is ignored.
            if(fragment != null) {
                switch (msg.what){
                    case REQUEST_OK:
                        fragment.refreshData((QuestionListForPublicResp)msg.obj);
                        break;
                    case REQUEST_ERROR:
                        fragment.requestError(new Object());
                        break;
                    case REQUEST_ERROR_WITH_DATA:
                        fragment.requestError((QuestionListForPublicResp) msg.obj);
                        break;
                }
            }
        }
    }
}
