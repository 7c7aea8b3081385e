/*
 * Shows one question from the square with its answers, and lets the user answer with text or a
 * picture, like, adopt, delete, report and collect. onCreate reads the question id and start mode
 * from the intent and calls requestDetailData. That response fills the header through
 * setDetailsContent and the list through refreshData, and addAnswersRequest then pages further
 * answers after lastAnswerId. requestState records whether the first load, a swipe refresh or a
 * pull-up started the current request, so refreshData and requestFails react to match. Volley
 * callbacks update views directly, while executor-thread requests post their view updates through
 * the shared static mHandler.
 */
package com.dralatro.oneononetutor.square.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.github.gallerio.libDroid.util.MiscUtils;
import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcamera.CaptureActivity;
import com.dralatro.libcommon.Utils;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.activities.newui.BaseActivity;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.adapter.AnswerAdapter;
import com.dralatro.oneononetutor.api.RequestManager;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.oneononetutor.square.contract.Answer;
import com.dralatro.oneononetutor.square.contract.AnswerListResp;
import com.dralatro.oneononetutor.square.contract.AnswerQuestionResp;
import com.dralatro.oneononetutor.square.contract.BaseResp;
import com.dralatro.oneononetutor.square.contract.CollectionResp;
import com.dralatro.oneononetutor.square.contract.Question;
import com.dralatro.oneononetutor.square.contract.QuestionClosely;
import com.dralatro.oneononetutor.square.contract.QuestionSquareDetailResp;
import com.dralatro.oneononetutor.square.dialog.CommonSubmitDialog;
import com.dralatro.oneononetutor.square.dialog.MoreDialog;
import com.dralatro.oneononetutor.square.dialog.ReportContentDialog;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.PictureUtils;
import com.dralatro.oneononetutor.util.SquareTimeUtils;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.util.TransitionAnimUtil;
import com.dralatro.oneononetutor.view.PullUpListView;
import com.dralatro.oneononetutor.view.SmoothClickImageView;
import com.dralatro.oneononetutor.view.ThemeDialog;
import com.dralatro.sendFile.AbsSender;
import com.dralatro.sendFile.FileTransManager;
import com.dralatro.sendFile.HttpSender;
import com.dralatro.sendFile.SimpleTransListenerListener;
import com.dralatro.tutor.whiteboard.view.CircleImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.simcpux.MD5;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the action-bar fragment's callback, so its back button finishes with animation and
 * its title comes from getActionTitle.
 */
public class QuestionDeTailsActivity extends BaseActivity
        implements SimpleActionBarFragment.onBackButtonClickListenerAndGetTitle {

    private static final String TAG = "QuestionDeTailsActivity";

    /**
     * These are the values of requestState. REQUEST is the full-screen first load, REFRESH is a
     * swipe-down or a reload after supplementing, and ADDMORE is a pull-up at the list end.
     */
    private static final int REFRESH = 1;
    private static final int REQUEST = 0;
    private static final int ADDMORE = 2;

    /**
     * These are the values of the START_ACTIVITY_MODE extra. With MODE_ANSWER, refreshData focuses
     * the answer box and opens the keyboard after the first successful load.
     */
    public static final int MODE_NORMAL = 1;
    public static final int MODE_ANSWER = 2;

    public static final String START_ACTIVITY_MODE = "start_activity_mode";
    public static final String QUESTION_ID = "question_id";
    /**
     * SUPPLEMENT and LOGIN are request codes given to startActivityForResultWithAnimation and
     * matched in onActivityResult.
     */
    public static final int SUPPLEMENT = 17;
    /**
     * These result codes are set in finish for the calling screen; when several apply, only the
     * last one set is kept.
     */
    public static final int QUESTION_COLLECTION = 0x20;
    public static final int ADOTPER_ANSWER = 0x21;
    public static final int DELETE_ANSWER = 0x22;
    public static final int LOGIN = 16;
    private static final int LIMIT = 20;//答案列表每一次加载的答案数

    /**
     * A marker URL that setDetailsContent and loadImage treat the same as an empty URL.
     */
    protected final String NO_COVER = "no_cover";
    /**
     * Static arrays filled from resources in initViews and looked up by grade and subject id in
     * setDetailsContent.
     */
    private static String[] subjectStr;
    private static String[] gradeStr;
    private String questionId;
    /**
     * Holds the favorite id of the question, or is null or empty when it is not collected. It is
     * set from the detail response and from a successful collect, and set to an empty string after
     * a successful cancel. more() and finish() test only whether it is empty.
     */
    private String collectionId;

    private Question questionContent;
    private Gson mGson;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first initializes this class. Runnables that executor threads post here run on that looper.
     */
    private static Handler mHandler = new Handler();
    /**
     * Taken from the detail response and reassigned from the adapter after each like count change.
     * adoptAnswer reorders it in place.
     */
    private List<Answer> answers;

    MainActivity mainActivity;
    private CommonSubmitDialog submitDialog;
    private MoreDialog moreDialog;
    private int requestState;//请求答案的状态

    @InjectView(R.id.details_refresh)
    SwipeRefreshLayout detailsRefresh;

    @InjectView(R.id.list_details)
    PullUpListView detailsList;

    @InjectView(R.id.answer_layout)
    LinearLayout answerLayout;

    @InjectView(R.id.details_camera)
    CircleImageView camera;;

    @InjectView(R.id.details_edit)
    EditText detailsEdit;

    @InjectView(R.id.details_determine)
    TextView determine;

    @InjectView(R.id.get_data_fail)
    TextView getDataFail;

    @InjectView(com.dralatro.casuallook.R.id.loading_container)
    LinearLayout loading;

    @InjectView(R.id.details_content)
    LinearLayout detailsContent;

    @InjectView(R.id.details_more)
    ImageButton detailsMore;

    private AnswerAdapter answerAdapter;
    /**
     * Chosen by getLastTimeAnswer as the answer with the latest create time. It stays null until a
     * response with at least one answer arrives, and while it is null a pull-up falls back to a
     * full reload.
     */
    private String lastAnswerId;//记录答案中最后一条更新的答案的id
    /**
     * Set on the worker thread after a successful delete, and read only in finish to report
     * DELETE_ANSWER.
     */
    private boolean isDeleteMyAnswer = false;

    /**
     * Records whether the list currently shows its no-data state, so refreshData switches that
     * state on only once across repeated empty loads.
     */
    private boolean isNoData;

    /**
     * Holds the ids of answers with a like or unlike request in flight. A tap on an id already in
     * the list is ignored until the response handlers remove it.
     */
    private ArrayList<String> appreciateQusIdList;
    /**
     * Holds the header views of adapter_content, which initViews inflates and adds above the
     * answers as a non-selectable list header.
     */
    public static class ContentHolder {

        @InjectView(R.id.content_grade)
        TextView contentGrade;

        @InjectView(R.id.content_subject)
        TextView contentSubject;

        @InjectView(R.id.content_time)
        TextView contentTime;

        @InjectView(R.id.content_text)
        TextView contentText;

        @InjectView(R.id.content_img)
        ImageView contentImg;

        @InjectView(R.id.supplement_allow_img)
        ImageView allowImg;

        @InjectView(R.id.supplement_allow_content)
        LinearLayout addLayout;

        @InjectView(R.id.content_user_img)
        CircleImageView contentUserImg;

        @InjectView(R.id.content_user_name)
        TextView contentUserName;

        @InjectView(R.id.content_answer_num)
        TextView contentAnswerNum;

        @InjectView(R.id.content_supplement_btn)
        TextView supplementBtn;

        @InjectView(R.id.content_supplement_layout)
        MaterialRippleLayout supplementLayout;

        /**
         * Binding happens at construction, so the fields are set before initViews returns.
         */
        public ContentHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    ContentHolder contentHolder;

    private ImageLoader imageLoader;
	private InputMethodManager inputManager;

    /**
     * Local path of the picture chosen for the answer, or null. While it is set, camera() opens
     * the delete screen instead of the camera, and doCommitAnswer uploads the file instead of
     * posting the text alone.
     */
    private String pictFilePath;
    private boolean resetText;
    private String inputAfterText;
    private int cursorPos;
    private boolean isAdopter;//标志当前是否选择了最佳答案
    private int activityMode = MODE_NORMAL;//确定当前启动该活动的模式（正常查看问题或转至回答）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar(this);
        setContentView(R.layout.activity_question_details);
        ButterKnife.inject(this);
        mGson = new Gson();
        Intent intent = getIntent();
        questionId = intent.getStringExtra(QUESTION_ID);
        activityMode = intent.getIntExtra(START_ACTIVITY_MODE, MODE_NORMAL);
        appreciateQusIdList = new ArrayList<>();
        // The input manager is taken from the edit field's context and later shows or hides the
        // keyboard for the edit field and the send button's window.
        inputManager = (InputMethodManager) detailsEdit.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        detailsEdit.setFocusable(true);
        initViews();
        imageLoader = new ImageLoader(MainApplication.getContext(), 260, 2 * 1024 * 1024L,
                R.drawable.default_image);
        // The first load runs in REQUEST state, so a failure shows the tappable full-screen retry
        // text rather than a toast. showLoading hides the content until refreshData or
        // requestFails calls hideLoading.
        requestState = REQUEST;
        showLoading();
        requestDetailData();

    }

    private void initViews() {
        gradeStr = getResources().getStringArray(R.array.grade_server);
        subjectStr = getResources().getStringArray(R.array.subject_server);

        // The header is added with isSelectable false, so list positions include it: position 1 is
        // the first answer. deleteMyAnswer therefore subtracts one before telling the adapter.
        View view = View.inflate(this, R.layout.adapter_content, null);
        contentHolder = new ContentHolder(view);

        detailsList.addHeaderView(view,null,false);
        answerAdapter = new AnswerAdapter(this);
        detailsList.setAdapter(answerAdapter);
        // A long press on an answer opens a MoreDialog. The current user's own answers get a
        // delete entry; other answers get a report entry that requires login and reports type 2
        // with the answer id.
        detailsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // isClickAble throttles rapid taps. Returning true still consumes the long press,
                // so no normal click follows.
                if (!AppConfig.getApConfig().isClickAble()){
                    LogHelper.LOGW(TAG, "cannot click too fast");
                    return true;
                }
                // Any dialog still showing is dismissed before the replacement is built, so at
                // most one of these menus is open.
                if (moreDialog != null && moreDialog.getShowsDialog()) {
                    moreDialog.dismiss();
                }
                final Answer answer = (Answer) parent.getItemAtPosition(position);
                String answerUserId = answer.getAnswerUserId();
                final String answerId = answer.getAnswerId();
                if (answerUserId.equals(PersonalCenterHelper.getUserid())){
                    moreDialog = MoreDialog.newInstance(3);
                    moreDialog.setOnDeleteClickListener(new MoreDialog.OnDeleteClickListener() {
                        @Override
                        public void onDelete() {
                            deleteMyAnswer(answer, position);
                        }
                    });
                } else {
                    moreDialog = MoreDialog.newInstance(1);
                    moreDialog.setReportClickListener(new MoreDialog.OnReportClickListener() {
                        @Override
                        public void onReport() {
                            if (!AppConfig.getApConfig().isClickAble()) {
                                LogHelper.LOGW(TAG, "cannot click too fast");
                                return;
                            }
                            if (!ensureHadLogin()) {
                                return;
                            }
                            if (rePortContentdialog != null && rePortContentdialog.getShowsDialog()) {
                                rePortContentdialog.dismiss();
                            }
                            rePortContentdialog = ReportContentDialog.newInstance();
                            rePortContentdialog.setOnreportItemCLlickListener(new ReportContentDialog.OnReportItemClickListener() {
                                @Override
                                public void onReportItemClick(String content) {
                                    LogManager.i(TAG, "answerId=" + answerId + ",content=" + content);
                                    ReportRequest(PersonalCenterHelper.getUserid(), 2, answerId, content);
                                }
                            });
                            rePortContentdialog.show(getFragmentManager(), "reportContentDialog");
                        }
                    });

                }
                moreDialog.show(getSupportFragmentManager(), "reportDialog");
                return true;
            }
        });
        Utils.setAbsListViewAnimations(detailsList, answerAdapter);
        detailsRefresh.setColorSchemeResources(
                com.dralatro.login.R.color.theme_green, R.color.theme_origin, R.color.theme_blue);
        detailsRefresh.setSize(1);
        // A swipe stops the pull-up footer and reloads the question together with its first
        // answers.
        detailsRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestState = REFRESH;
                detailsList.stopRefresh();
                requestDetailData();
            }
        });


        // A pull-up pages from lastAnswerId. With no id yet it reloads everything in ADDMORE
        // state, and an empty result then shows the no-more toast in refreshData.
        detailsList.setXListViewListener(new PullUpListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                requestState = ADDMORE;
                detailsRefresh.setRefreshing(false);
                if(lastAnswerId==null){
                    requestDetailData();
                }else{
                    addAnswersRequest(PersonalCenterHelper.getUserid(), lastAnswerId);
                }
            }
        });

        // The adopt button carries its Answer in the view tag. After the throttle and login
        // checks, a confirmation dialog comes before adoptAnswer.
        answerAdapter.setAdoptClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfig.getApConfig().isClickAble()) {
                    LogManager.w(TAG, "cannot click too fast");
                    return;
                }
                if (!ensureHadLogin()) {
                    return;
                }
                LogManager.d(TAG, "adopt answer:" + v.getTag().toString());
                showAdoptDialog((Answer) v.getTag());
            }
        });

        // Liking toggles from the answer's answerUp flag, and the icon changes before the request.
        // For example, an answer with answerUp 1 turns gray at once and sends the unlike PUT; the
        // response handlers restore the icon if the server refuses.
        answerAdapter.setAppreciateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfig.getApConfig().isClickAble()) {
                    LogManager.w(TAG, "cannot click too fast");
                    return;
                }
                if (!ensureHadLogin()) {
                    return ;
                }
                Answer answer = (Answer) v.getTag();
                String answerId = answer.getAnswerId();
                LogManager.d(TAG, "appreciate answer:" + answerId);
                // The id stays in the list until its response is handled, so repeated taps during
                // a request do nothing.
                if (appreciateQusIdList.contains(answerId)) {
                    LogManager.d(TAG, "appreciating");//正在请求赞该答案
                    return ;
                }
                appreciateQusIdList.add(answerId);
                if (answer.getAnswerUp() == 1) {
                    ((TextView) v)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    getResources()
                                            .getDrawable(R.drawable.btn_praise_gray_normal)
                                    , null, null, null);
                    cancelappreciateRequest(PersonalCenterHelper.getUserid(), answerId, v);
                } else {
                    ((TextView) v)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    getResources()
                                            .getDrawable(R.drawable.btn_praise_click)
                                    , null, null, null);
                    appreciateRequest(PersonalCenterHelper.getUserid(), answerId, v);
                }
            }
        });

        // Text enables the send button. Emptying the text disables it only when no picture is
        // chosen, so a picture alone still allows sending.
        detailsEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && !TextUtils.isEmpty(detailsEdit.getText().toString())) {
                    determine.setEnabled(true);
                } else if (pictFilePath == null) {
                    determine.setEnabled(false);
                }
            }
        });

    }

    /**
     * Returns true at the first char that falls outside every range accepted by isEmojiCharacter,
     * and false for an empty string. Java chars are UTF-16 units, so a character beyond 0xFFFF
     * arrives as two surrogates in 0xD800–0xDFFF, which fail every range; any such string returns
     * true.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) {
                return true;
            }
        }
        return false;
    }

    // 普通字符返回true，不在这些范围内的字符视为表情
    private static boolean isEmojiCharacter(char codePoint) {
        // Accepted chars are NUL, tab, line feed, carriage return, 0x20–0xD7FF and 0xE000–0xFFFD.
        // Other control codes, the surrogate block and 0xFFFE–0xFFFF are therefore rejected.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * 收藏一个问题
     */
    private void collectionRequest(final String uid, String cId) {
        // Cancelling earlier requests with the collection tag means only the latest response
        // changes collectionId and the dialog.
        RequestManager.cancelAll("collection");
        Map<String, String> param = new HashMap<>();
        param.put("uid", uid);
        param.put("questionId", questionId);
        // The dialog first shows its SUBMIT state; the response handlers switch the same dialog to
        // SUCCESS or FAIL.
        showSubmitDialog(CommonSubmitDialog.SubmitType.SUBMIT,
                getString(R.string.collect));

        NetHelper.postJSONRequest(ServerAddressFactory.getBuilder().getCollectionUrl(), "collection", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogHelper.LOGD(TAG, response.toString());
                CollectionResp resp = mGson.fromJson(String.valueOf(response), CollectionResp.class);
                if (resp.getResponseNo() == 0) {
                    // The stored favorite id makes the next more() menu offer cancelling, and it
                    // is the id cancelCollectionRequest sends.
                    collectionId = resp.getFavoriteId();

                    showSubmitDialog(CommonSubmitDialog.SubmitType.SUCCESS,
                            getString(R.string.collect));
                } else {
                    showSubmitDialog(CommonSubmitDialog.SubmitType.FAIL,
                            getString(R.string.collect));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogManager.e(TAG, error.toString());
                showSubmitDialog(CommonSubmitDialog.SubmitType.FAIL,
                        getString(R.string.collect));
            }
        },param);

    }

    /**
     * Sends the cancel as a blocking PUT on an executor thread and posts every dialog change back
     * through mHandler. An empty result, a JSON parse error or a non-zero response number each end
     * in the FAIL state.
     */
    private void cancelCollectionRequest(final String uid, final String cId) {
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nvps = new ArrayList<>();
                nvps.add(new BasicNameValuePair("uid", uid));
                nvps.add(new BasicNameValuePair("favoriteId", cId));


                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSubmitDialog(CommonSubmitDialog.SubmitType.SUBMIT,
                                getString(R.string.cancel_collect));
                    }
                });

                String url = ServerAddressFactory.getBuilder().getCollectionUrl();
                String result = NetHelper.putHttpResult(url, nvps);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        BaseResp resp = mGson.fromJson(String.valueOf(jsonObject), BaseResp.class);
                        if (resp.getResponseNo() == 0) {
                            // After this, the next more() menu offers collecting again, and finish
                            // returns QUESTION_COLLECTION.
                            collectionId = "";
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showSubmitDialog(CommonSubmitDialog.SubmitType.SUCCESS,
                                            getString(R.string.cancel_collect));
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showSubmitDialog(CommonSubmitDialog.SubmitType.FAIL,
                                            getString(R.string.cancel_collect));
                                }
                            });
                        }
                    } catch (JSONException j){
                        j.printStackTrace();
                        Log.e(TAG, "Getting json data of record feedback for online version error !");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showSubmitDialog(CommonSubmitDialog.SubmitType.FAIL,
                                        getString(R.string.cancel_collect));
                            }
                        });
                    }
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showSubmitDialog(CommonSubmitDialog.SubmitType.FAIL,
                                    getString(R.string.cancel_collect));
                        }
                    });
                }
            }
        });
    }

    /**
     * 删除我的答案
     */
    private void deleteMyAnswer(final Answer answer, final int position) {
        // Deletes on an executor thread using the answer's own user id and answer id. A null
        // answer sends nothing and shows no dialog.
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nvps = new ArrayList<>();
                if (answer != null) {
                    nvps.add(new BasicNameValuePair("uid", answer.getAnswerUserId()));
                    nvps.add(new BasicNameValuePair("answerId", answer.getAnswerId()));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showSubmitDialog(CommonSubmitDialog.SubmitType.SUBMIT,
                                    getString(R.string.delete_answer));
                        }
                    });
                    String url = ServerAddressFactory.getBuilder().getDeleteAnswerUrl();
                    String result = NetHelper.putHttpResult(url, nvps);
                    LogManager.i(TAG, "deleteAnswer=" + result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            BaseResp resp = mGson.fromJson(String.valueOf(jsonObject), BaseResp.class);
                            if (resp.getResponseNo() == 0) {
                                // Set from the worker thread and read only in finish.
                                isDeleteMyAnswer = true;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // position counts the list header, so one is subtracted to
                                        // get the adapter index. Removing the last answer switches
                                        // the list to its no-data view.
                                        answerAdapter.deleteAnswers(answer, position - 1);
                                        if (answerAdapter.getCount()==0){
                                            detailsList.isNodata(true);
                                        }
                                        showSubmitDialog(CommonSubmitDialog.SubmitType.SUCCESS,
                                                getString(R.string.delete_answer));
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSubmitDialog(CommonSubmitDialog.SubmitType.FAIL,
                                                getString(R.string.delete_answer));
                                    }
                                });
                            }
                        } catch (JSONException j) {
                            j.printStackTrace();
                            Log.e(TAG, "Getting json data of record feedback for online version error !");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showSubmitDialog(CommonSubmitDialog.SubmitType.FAIL,
                                            getString(R.string.delete_answer));
                                }
                            });
                        }
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showSubmitDialog(CommonSubmitDialog.SubmitType.FAIL,
                                        getString(R.string.delete_answer));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 点赞一个答案
     * @param uid 用户的id
     * @param answerId 答案的id
     */
    private void appreciateRequest(String uid, final String answerId,final View v){
        // Posts the like through Volley, whose callbacks run on the main thread and remove the
        // answer id from appreciateQusIdList. On success, updateData(answerId, 1) returns the new
        // total, which is written into the tapped TextView. A non-zero response number or a
        // network error puts the gray icon back.
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("answerId", answerId);
        NetHelper.postJSONRequest(ServerAddressFactory.getBuilder().getAnswerUpUrl(), "appreciate", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogHelper.LOGD(TAG, response.toString());
                appreciateQusIdList.remove(answerId);
                BaseResp resp = mGson.fromJson(String.valueOf(response), BaseResp.class);
                if (resp.getResponseNo() == 0) {
                    int total = answerAdapter.updateData(answerId, 1);
                    ((TextView) v).setText(String.valueOf(total));
                    answers = answerAdapter.getAnswers();
                } else {
                    ((TextView) v)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    getResources()
                                            .getDrawable(R.drawable.btn_praise_gray_normal)
                                    , null, null, null);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.LOGD(TAG, error.toString());
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.btn_praise_gray_normal)
                        , null, null, null);
                appreciateQusIdList.remove(answerId);
            }
        },params);
    }

    /**
     * Works like appreciateRequest, but sends a blocking PUT from an executor thread. On success
     * updateData(answerId, -1) lowers the count; an empty result, a parse error or a refusal
     * restores the liked icon.
     */
    private void cancelappreciateRequest(final String uid, final String answerId,final View v){
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nvps = new ArrayList<>();
                nvps.add(new BasicNameValuePair("uid", uid));
                nvps.add(new BasicNameValuePair("answerId", answerId));

                String url = ServerAddressFactory.getBuilder().getCancelAppreciateUrl();
                String result = NetHelper.putHttpResult(url, nvps);
                // Released on the UI thread as soon as the PUT returns, whatever its result.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        appreciateQusIdList.remove(answerId);
                    }
                });

                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        BaseResp resp = mGson.fromJson(String.valueOf(jsonObject), BaseResp.class);
                        if (resp.getResponseNo() == 0) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    int total = answerAdapter.updateData(answerId, -1);
                                    ((TextView) v).setText(String.valueOf(total));
                                    answers = answerAdapter.getAnswers();
                                }
                            });

                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
                                            getResources().getDrawable(R.drawable.btn_praise_click)
                                            , null, null, null);
                                }
                            });

                        }
                    } catch (JSONException j){
                        j.printStackTrace();
                        Log.e(TAG, "Getting json data of record feedback for online version error !");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
                                        getResources().getDrawable(R.drawable.btn_praise_click)
                                        , null, null, null);
                            }
                        });
                    }
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
                                    getResources().getDrawable(R.drawable.btn_praise_click)
                                    , null, null, null);
                        }
                    });
                }
            }
        });
    }
    /**
     * 请求数据
     */
    private void requestDetailData() {
        // Both the detail tag and the load-more tag are cancelled, and addAnswersRequest cancels
        // both too, so whichever request starts last is the only one whose response updates the
        // list.
        RequestManager.cancelAll("QuestionSquareDetailResp");
        RequestManager.cancelAll("addMore");//载入更多答案的请求取消

        // The detail URL includes the current user id. refreshData takes the question, its
        // supplements, the answers and the favorite id from the response.
        NetHelper.getJSONRequest(ServerAddressFactory.getBuilder().
                getNormalQuestionDetail(PersonalCenterHelper.getUserid(), questionId),new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogManager.d(TAG, response.toString());
                QuestionSquareDetailResp resp = mGson.fromJson(String.valueOf(response), QuestionSquareDetailResp.class);

                if (resp.getResponseNo() == 0) {
                    refreshData(resp);
                } else {
                    requestFails(resp);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogManager.d(TAG, error.toString());
                // A plain Object tells requestFails there is no server message, so the generic
                // load-failed text or the no-internet text is used.
                requestFails(new Object());
            }
        }, NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client", MD5.getMessageDigest("cn.dorvemex.android.fullMark.Client".getBytes())), "QuestionSquareDetailResp");

    }

    /**
     * 添加答案请求，加载更多的答案
     */
    private void addAnswersRequest(String uid, String lastAnsId){
        // Both tags are cancelled here as well, so a page request supersedes a pending full
        // reload.
        RequestManager.cancelAll("addMore");//加载更多答案请求
        RequestManager.cancelAll("QuestionSquareDetailResp");//问题详情的请求取消
        // Asks for up to LIMIT answers after lastAnsId. Success appends them through
        // addMoreAnswers; a non-zero response number or a network error goes to requestFails,
        // which in ADDMORE state stops the footer and shows a toast.
        NetHelper.getJSONRequest(ServerAddressFactory.getBuilder().
                getMoreAnswers(uid, questionId, lastAnsId, LIMIT),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogManager.d(TAG, response.toString());
                        AnswerListResp resp = mGson.fromJson(String.valueOf(response), AnswerListResp.class);
                        if (resp.getResponseNo() == 0) {
                            addMoreAnswers(resp);
                        } else {
                            requestFails(resp);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestFails(new Object());
            }
        }, NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client", MD5.getMessageDigest("cn.dorvemex.android.fullMark.Client".getBytes())),"addMore");

    }


    /**
     * Created on the first answer submission by initSendFileRunnable and reused for every later
     * picture answer.
     */
    FileTransManager fileTransManager;

    /**
     * Builds the uploader once: an HttpSender aimed at the answer URL that sends the image as the
     * answerImg part, and a listener whose onFinish handles both outcomes. A malformed URL is only
     * printed, and setup continues.
     */
    void initSendFileRunnable() {
        if (fileTransManager == null) {
            HttpSender sender = new HttpSender();
            // 40 * 1024L is 40960, passed to the sender as its speed limit.
            sender.setSpeedLimit(40 * 1024L);
            String url = ServerAddressFactory.getBuilder().getAnswerUrl();
            try {
                sender.setUrl(new URL(url));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            LogManager.e("msg","url:" + url);
            sender.setPictParamsName("answerImg");
            fileTransManager = new FileTransManager(sender);
            fileTransManager.setMode(1);
            fileTransManager.setParaPage(0);
            fileTransManager.setProgressListener(new SimpleTransListenerListener(){
                @Override
                public void onBeforeTrans() {
                    LogManager.e("QuestionDeTailsActivity","---------------onBeforeTrans---------------");
                }

                @Override
                public void onTransFinish(AbsSender sender, String msg, int pageIndex) {
                    LogManager.e("QuestionDeTailsActivity","---------------onTransFinish---------------");
                }

                @Override
                public void onProgress(AbsSender sender, int progress) {
                    Log.d("QuestionDeTailsActivity","---------------progress=" + progress);
                }

                @Override
                public void onFinish(final AbsSender sender, final boolean success) {
                    LogManager.e("QuestionDeTailsActivity","---------------onFinish---------------success=" + success);
                    // The keyboard is hidden directly, while the camera preview is cleared through
                    // mHandler.
                    inputManager.hideSoftInputFromWindow(determine.getWindowToken(), 0);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            camera.setImageDrawable(null);
                        }
                    });
                    if (success) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showSubmitDialog(CommonSubmitDialog.SubmitType.SUCCESS, null);

                                //发送的回答已经包括了内容转换成json返回，可以解析直接创建
                                JSONObject jsonObject = ((HttpSender) sender).getJsonObject();
                                if (jsonObject != null) {
                                    AnswerQuestionResp resp = mGson.fromJson(String.valueOf(jsonObject),
                                            AnswerQuestionResp.class);
                                    Answer answer = new Answer();
                                    answer.setAnswerAgree(0);
                                    answer.setAnswerUp(0);
                                    answer.setAnswerUpTotal(0);
                                    answer.setAnswerCreateTime(SquareTimeUtils.getDateStr(System.currentTimeMillis()));
                                    answer.setAnswerId(resp.getAnswerId());
                                    // The new answer's image URL is the local file path. The text
                                    // is read here, before the field is cleared further down.
                                    answer.setAnswerImageUrl(pictFilePath);
                                    answer.setAnswerText(detailsEdit.getText().toString());
                                    answer.setAnswerUserId(PersonalCenterHelper.getUserid());
                                    answerAdapter.addSelfAnswer(answer);
                                    detailsList.isNodata(false);
                                }

                                // Clearing the path only after the answer is built keeps it in the
                                // added answer. setText(null) then runs afterTextChanged, which
                                // disables sending because there is now no text and no picture.
                                pictFilePath = null;
                                detailsEdit.setText(null);
                                determine.setEnabled(false);
                            }
                        });
                    } else {

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showSubmitDialog(CommonSubmitDialog.SubmitType.FAIL, null);
                                ToastUtils.showShort(getToastFailText(new Object(), getString(R.string.answer_error)));
                                // On failure the picture and text are left in place, so
                                // re-enabling lets the user retry the same answer.
                                determine.setEnabled(true);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Builds the form sent with both text and picture answers, with the content trimmed. It reads
     * questionContent, which is set only after refreshData has run.
     */
    private Map<String, String> getParams_2() {
        String contentTxt = detailsEdit.getText().toString().trim();
        Map<String,String> form = new HashMap<>();
        form.put("uid", PersonalCenterHelper.getUserid());
        form.put("content",contentTxt);
        form.put("questionId", questionContent.getQuestionId());

        return form;
    }

    private void doCommitAnswer() {

        // Rejected when there is no picture and the trimmed text is empty.
        if (TextUtils.isEmpty(pictFilePath) &&TextUtils.isEmpty(detailsEdit.getText().toString().trim())) {
            ToastUtils.showShort("请描述问题或者题目图片");
        } else {
            showSubmitDialog(CommonSubmitDialog.SubmitType.SUBMIT, null);

            // The button stays disabled until a failure handler re-enables it. On success,
            // clearing the text leaves it disabled.
            determine.setEnabled(false);
            String time = com.dralatro.oneononetutor.Utils.getDate();
            String token = PersonalCenterHelper.getToken();
            // signKey is the date string followed by the MD5 of the token plus that same date
            // string. Only the file upload uses it.
            String signKey = time + com.dralatro.oneononetutor.Utils.stringToMD5(token + time);
            // The uploader is built even for text-only answers, so it already exists the first
            // time a picture is sent.
            initSendFileRunnable();
            Map<String, String> param = getParams_2();
            // Without a picture the form goes through pushAnswerRequest. With one, the form and
            // the file go through fileTransManager, and the result arrives in its onFinish
            // listener.
            if (pictFilePath == null) {
                pushAnswerRequest(param);
            } else {
                fileTransManager.setHttpInfo(param, signKey, pictFilePath);
                fileTransManager.send();
                Log.d("QuestionDeTailsActivity","----------filePath=" + fileTransManager.getSender().getFileName());
            }
        }
    }

    /**
     * 提交文字回答的请求
     */
    private void pushAnswerRequest(Map<String, String> param) {
        // Cancelling the pushAnswer tag drops the response of any earlier submission still
        // pending, so one tap adds at most one answer to the list.
        RequestManager.cancelAll("pushAnswer");
        NetHelper.postJSONRequest(ServerAddressFactory.getBuilder().getAnswerUrl(), "pushAnswer", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogManager.d(TAG, response.toString());
                AnswerQuestionResp resp = mGson.fromJson(String.valueOf(response), AnswerQuestionResp.class);
                inputManager.hideSoftInputFromWindow(determine.getWindowToken(), 0);
                if (resp.getResponseNo() == 0) {
                    // Success adds a local Answer with zero likes, no adoption and the current
                    // time through addSelfAnswer instead of reloading the list.
                    Answer answer = new Answer();
                    answer.setAnswerAgree(0);
                    answer.setAnswerUp(0);
                    answer.setAnswerUpTotal(0);
                    answer.setAnswerCreateTime(SquareTimeUtils.getDateStr(System.currentTimeMillis()));
                    answer.setAnswerId(resp.getAnswerId());
                    // pictFilePath is null on this path, so the answer is stored without an image.
                    answer.setAnswerImageUrl(pictFilePath);
                    answer.setAnswerText(detailsEdit.getText().toString());
                    answer.setAnswerUserId(PersonalCenterHelper.getUserid());
                    answerAdapter.addSelfAnswer(answer);
                    detailsList.isNodata(false);
                    pictFilePath = null;
                    determine.setEnabled(false);
                    detailsEdit.setText(null);
                    showSubmitDialog(CommonSubmitDialog.SubmitType.SUCCESS, null);
                } else {
                    showSubmitDialog(CommonSubmitDialog.SubmitType.FAIL, null);
                    determine.setEnabled(true);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogManager.d(TAG, error.toString());
                inputManager.hideSoftInputFromWindow(determine.getWindowToken(), 0);
                determine.setEnabled(true);
                showSubmitDialog(CommonSubmitDialog.SubmitType.FAIL, null);
            }
        },param);
    }


    /**
     * 举报
     */
    private void ReportRequest(String uid, int reportType, String reportId, String content) {
        // Returns early with a toast when the user id or the reported id is empty. content is
        // optional and is left out of the form when empty.
        if (TextUtils.isEmpty(uid)) {
            ToastUtils.showShort("还未登录");
            return;
        }
        if (TextUtils.isEmpty(reportId)) {
            ToastUtils.showShort("获取举报信息失败");
            return;
        }
        RequestManager.cancelAll("report");
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        // The shown callers pass 1 with the question id from more(), and 2 with an answer id from
        // the long-press menu.
        map.put("reportType", String.valueOf(reportType));
        map.put("reportId", reportId);
        if (!TextUtils.isEmpty(content)) {
            map.put("content", content);
        }

        showSubmitDialog(CommonSubmitDialog.SubmitType.SUBMIT,
                getString(R.string.report));
        NetHelper.postJSONRequest(ServerAddressFactory.getBuilder().getReportUrl(), "report",
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogManager.d(TAG, response.toString());
                BaseResp resp = mGson.fromJson(String.valueOf(response), BaseResp.class);
                if (resp.getResponseNo() == 0) {
                    showSubmitDialog(CommonSubmitDialog.SubmitType.SUCCESS,
                            getString(R.string.report));
                } else {
                    showSubmitDialog(CommonSubmitDialog.SubmitType.FAIL,
                            getString(R.string.report));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogManager.d(TAG, error.toString());
                showSubmitDialog(CommonSubmitDialog.SubmitType.FAIL,
                        getString(R.string.report));
            }
        },map);
    }
    /**
     * Kept so that an open report dialog can be dismissed before a new one is shown, and again in
     * finish.
     */
    private ReportContentDialog rePortContentdialog;
    private void addMoreAnswers(AnswerListResp resp){
        // Appends one page of answers and always stops the footer. An empty page shows the no-more
        // toast and leaves lastAnswerId unchanged, so the next pull-up requests the same position
        // again.
        int count = 0;
        if (resp != null) {
            count = resp.getAnswersList().size();
        }
        detailsList.stopRefresh();
        if (count > 0) {
            lastAnswerId = getLastTimeAnswer(resp.getAnswersList());
            if(answerAdapter != null){
                answerAdapter.addAnswers(resp.getAnswersList());
            }
        }else {
            ToastUtils.showShort(getString(R.string.no_more));
        }
    }

    private void refreshData(QuestionSquareDetailResp resp) {
        // Applies a full detail response. When the current user owns the question, the more button
        // and answer box are hidden; otherwise they are shown. The adapter's answers are then
        // replaced, and lastAnswerId is reset to the newest of them.
        detailsRefresh.setRefreshing(false);
        int count = 0;
        if (resp != null) {
            if(resp.getQuestion().getOwnerUserId().equals(PersonalCenterHelper.getUserid())){
                detailsMore.setVisibility(View.GONE);
            }else{
                detailsMore.setVisibility(View.VISIBLE);
            }
            if(resp.getQuestion().getOwnerUserId().equals(PersonalCenterHelper.getUserid())){
                answerLayout.setVisibility(View.GONE);
            }else{
                answerLayout.setVisibility(View.VISIBLE);
            }
            count = resp.getAnswers().size();
            setDetailsContent(resp.getQuestion(), resp.getCloselies());

            collectionId = resp.getFavoriteId();
            answers = resp.getAnswers();
            questionContent = resp.getQuestion();
            // The boolean tells the adapter whether the viewer owns the question.
            answerAdapter.setAnswers(resp.getAnswers(),resp.getQuestion().getOwnerUserId().equals(PersonalCenterHelper.getUserid()));
        }

        // isNoData keeps repeated empty loads from calling isNodata(true) again, and any non-empty
        // load clears it.
        if (count == 0 && !isNoData) {
            detailsList.isNodata(true);
            isNoData = true;
        } else if (count != 0) {
            detailsList.isNodata(false);
            isNoData = false;
        }
        detailsList.stopRefresh();
        // This can happen only when a pull-up found no lastAnswerId and fell back to a full
        // reload.
        if (count == 0 && requestState == ADDMORE) {//已经加载完所有的答案
            ToastUtils.showShort(getString(R.string.no_more));
        }
        if (count > 0) {
            lastAnswerId = getLastTimeAnswer(resp.getAnswers());
        }

        hideLoading();
        hideDataFailText();
        // Only the first load in MODE_ANSWER focuses the edit field, makes it focusable in touch
        // mode and opens the keyboard, 200 ms after the content is shown.
        if (activityMode == MODE_ANSWER && requestState == REQUEST) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    detailsEdit.requestFocus();
                    detailsEdit.setFocusableInTouchMode(true);
                    inputManager.showSoftInput(detailsEdit, 0);
                }
            }, 200);
        }
    }




    private String getLastTimeAnswer(List<Answer> answers) {
        // Returns the id of the answer with the latest create time, parsed as yyyy-MM-dd HH:mm:ss.
        // Unparseable times count as 0, and ties keep the earlier index because only a strictly
        // later time moves it: for 10:00, 10:05 and 10:05 it picks the second answer. Both callers
        // here pass a non-empty list.
        int count;
        String lastAnswerId = null;
        if (answers == null) {
            count = 0;
        } else {
            count = answers.size();
        }
        long timeNew = 0;
        int  index = 0;

        for (int i = 0; i < count; i++) {
            long time;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                time = sdf.parse(answers.get(i).getAnswerCreateTime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                time = 0;
            }

            if (timeNew < time) {
                timeNew = time;
                index = i;
            }
        }
        if (answers != null) {
            lastAnswerId = answers.get(index).getAnswerId();
        }

        return lastAnswerId;
    }

    private void requestFails(Object object) {
        // Shared error path for detail and paging requests, chosen by requestState. The first load
        // shows the tappable retry text, or the non-tappable deleted text for response number
        // -203. A refresh shows a toast; a page request also stops the pull-up footer.
        detailsRefresh.setRefreshing(false);
        hideLoading();

        if (requestState == REQUEST) {
            if (object instanceof BaseResp && ((BaseResp)object).getResponseNo() == -203) {
                showDataDeleteText();
            } else {
                showDataFailText(getFailText(object));
            }
        } else if (requestState == REFRESH) {
            ToastUtils.showShort(getToastFailText(object, getString(R.string.refresh_error)));
        } else {
            detailsList.stopRefresh();
            ToastUtils.showShort(getToastFailText(object, getString(R.string.add_more_error)));
        }
    }
    private boolean ensureHadLogin() {
        // Returns true only when logged in. Otherwise it shows a toast while a login is in
        // progress, or opens LoginActivity with request code LOGIN, whose result reloads the page.
        // Callers drop the action on false, so the user taps again after logging in.
        if (!PersonalCenterHelper.isLogin()) {
            if (PersonalCenterHelper.isLogining()) {
                ToastUtils.showShort(R.string.logining_tip);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResultWithAnimation(intent, LOGIN);
            }
            return false;
        }
        return true;
    }

    /**
     * Stored in a field so its own button listeners can dismiss it.
     */
    ThemeDialog adoptDialog;

    private void showAdoptDialog(final Answer item) {
        // The dialog cannot be cancelled by back or an outside touch; only OK goes on to
        // adoptAnswer.
        String msg = getString(R.string.adopt_msg);
        adoptDialog = new ThemeDialog(this, R.style.mode_dialog);
        adoptDialog
                .setDialogTitle(getString(R.string.prompt_msg))
                .setDialogInfo(msg)
                .setCertainBtnListener(getString(android.R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adoptDialog.dismiss();
                        adoptAnswer(item);
                    }
                })
                .setCancelBtnListener(getString(android.R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adoptDialog.dismiss();
                    }
                })
                .setCancelable(false);
        adoptDialog.show();
    }

    private void adoptAnswer(final Answer item) {
        // Adopt buttons are hidden before the request is sent, so a second adoption cannot start
        // while it runs. A refusal or a network error shows them again together with a toast.
        answerAdapter.setShowAdopt(false);
        answerAdapter.notifyDataSetChanged();
        Map<String, String> params = new HashMap<>();
        params.put("uid", PersonalCenterHelper.getUserid());
        params.put("answerId", item.getAnswerId());

        NetHelper.postJSONRequest(ServerAddressFactory.getBuilder().getAdoptUrl(), "adopt", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogManager.d(TAG, response.toString());
                BaseResp resp = mGson.fromJson(String.valueOf(response), BaseResp.class);
                if (resp.getResponseNo() == 0) {
                    Answer an = item;
                    an.setAnswerAgree(1);
                    // Removing the item and inserting it at index 0 moves the adopted answer to
                    // the top of answers. isAdopter then makes finish report ADOTPER_ANSWER.
                    answers.remove(an);
                    isAdopter = true;
                    answers.add(0, an);
                    answerAdapter.notifyDataSetChanged();
                } else {
                    answerAdapter.setShowAdopt(true);
                    answerAdapter.notifyDataSetChanged();
                    ToastUtils.showShort(getToastFailText(resp, getString(R.string.adopt_error)));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                answerAdapter.setShowAdopt(true);
                answerAdapter.notifyDataSetChanged();

                ToastUtils.showShort(getToastFailText(new Object(), getString(R.string.adopt_error)));
            }
        }, params);
    }

    /**
     * Fills the question header. Grade and subject ids are 1-based; 0 or any id past the array end
     * shows empty text.
     */
    private void setDetailsContent(Question quesion, List<QuestionClosely> supplements) {

        // Ids index directly into the arrays through AppUtils.nameAt.
        contentHolder.contentGrade.setText(AppUtils.nameAt(gradeStr, quesion.getGradeId()));
        contentHolder.contentSubject.setText(AppUtils.nameAt(subjectStr, quesion.getSubjectId()));
        LogManager.i(TAG, "quesion.getCreateTime():" + quesion.getCreateTime());
        contentHolder.contentTime.setText(SquareTimeUtils.getDateStr(this, quesion.getCreateTime()));
        contentHolder.contentText.setText(quesion.getText());
        contentHolder.contentSubject.setText(AppUtils.nameAt(subjectStr, quesion.getSubjectId()));
        LogManager.i(TAG, "quesion.getCreateTime():" + quesion.getCreateTime());
        contentHolder.contentTime.setText(SquareTimeUtils.getDateStr(this, quesion.getCreateTime()));
        String text = quesion.getText();
        if (TextUtils.isEmpty(text)) {
            contentHolder.contentText.setVisibility(View.GONE);
        } else {
            contentHolder.contentText.setText(text);
            contentHolder.contentText.setVisibility(View.VISIBLE);
        }
        // An image is loaded only for a non-null, non-empty URL other than NO_COVER; otherwise the
        // view is hidden.
        String imgUrl = quesion.getImageUrl();
        if (imgUrl != null && !imgUrl.equals("") && !imgUrl.equals(NO_COVER)) {
            contentHolder.contentImg.setVisibility(View.VISIBLE);
            loadImage(imgUrl, contentHolder.contentImg);
        } else {
            contentHolder.contentImg.setVisibility(View.GONE);
        }

        // The supplement marker is shown only when there is at least one supplement.
        if (supplements==null||supplements.size()==0) {
            contentHolder.allowImg.setVisibility(View.GONE);
        } else {
            contentHolder.allowImg.setVisibility(View.VISIBLE);
        }

        setSupplementView(supplements, contentHolder.addLayout);

        // An owner with fewer than 10 supplements sees their own avatar and the supplement button.
        // At 10 or more supplements, and for other viewers, the button is hidden and the owner's
        // avatar from the question is loaded.
        if(quesion.getOwnerUserId().equals(PersonalCenterHelper.getUserid())&&(supplements==null||supplements.size()<10)){
            PersonalCenterHelper.DiaplayImage(contentHolder.contentUserImg, PersonalCenterHelper.getHeadImgUrl());
            contentHolder.supplementLayout.setVisibility(View.VISIBLE);
        }else{
            contentHolder.supplementLayout.setVisibility(View.GONE);
            String userImgUrl = quesion.getOwnerHeadUrl();
            loadImage(userImgUrl, contentHolder.contentUserImg);
        }

        if(quesion.getOwnerUserId().equals(PersonalCenterHelper.getUserid())){
            contentHolder.contentUserName.setTextColor(getResources().
                    getColor(com.dralatro.login.R.color.theme_color_green));
        }else{
            contentHolder.contentUserName.setTextColor(getResources().
                    getColor(R.color.text_black));
        }
        contentHolder.contentUserName.setText(quesion.getOwnerUserNickName());
        int answerTotal = quesion.getAnswerTotal();
        String answerNumFormat = getResources().getString(R.string.answer_num);
        // answer_num is a format string filled with the answer total, so a total of 3 puts 3 into
        // that text.
        String answerNumText = String.format(answerNumFormat, answerTotal);
        contentHolder.contentAnswerNum.setText(answerNumText);
        // The listener is replaced on every load. It reads questionContent, which refreshData
        // assigns right after this method returns, so at click time it holds the latest question.
        contentHolder.supplementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfig.getApConfig().isClickAble()) {
                    LogManager.w(TAG, "cannot click too fast");
                    return;
                }
                if (!ensureHadLogin()) {
                    return;
                }
                Intent intent = new Intent(QuestionDeTailsActivity.this, QuestionEditActivity.class);
                intent.putExtra("question_action", "add_more_question");
                intent.putExtra("question_id", questionContent.getQuestionId());
                intent.putExtra("question_txt", questionContent.getText());
                intent.putExtra("question_img", questionContent.getImageUrl());
                // A RESULT_OK from the edit screen triggers a reload in REFRESH state in
                // onActivityResult.
                startActivityForResultWithAnimation(intent, SUPPLEMENT);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK results are routed by request code. Any other result except the capture
        // screen's RESULT_NO_SELECT is checked only for DeleteImageActivity.RESULT_DELETED.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case SUPPLEMENT:

                    requestState = REFRESH;
                    requestDetailData();
                    break;
                case LOGIN:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // The reload after login runs only when the main activity instance can
                            // be obtained from the application.
                            if (mainActivity == null) {
                                mainActivity = MainApplication.getmMainActivity();
                            }
                            if (mainActivity != null) {
                                bundle.get("resultDate");
                                requestState = REQUEST;
                                showLoading();
                                requestDetailData();
                            }
                        }

                    }

                    break;
                case CaptureActivity.START_CAMERA :
					// A null picPath keeps whatever path was chosen earlier.
					String path = data.getStringExtra("picPath");
					if(path!=null){
						pictFilePath = path;
					}
                    LogManager.e(TAG, ",pictFilePath:" + pictFilePath);
					data.getBooleanExtra("isAlbum", false);
					if(pictFilePath!=null){
						// The compressed bitmap only feeds the camera button's preview; the upload
						// uses the original path.
						Bitmap bitmap = PictureUtils.compressPicture(pictFilePath);
						Drawable drawable = new BitmapDrawable(bitmap);
						camera.setImageDrawable(drawable);
                        // A picture alone is enough to enable sending.
                        determine.setEnabled(true);
					}else{
						ToastUtils.showShort(getString(R.string.student_savePic_fail));
					}
					break;
                default:
                    break;
            }
        } else if (resultCode != CaptureActivity.RESULT_NO_SELECT) {
            if (resultCode == DeleteImageActivity.RESULT_DELETED) {
                camera.setImageDrawable(null);
                pictFilePath = null;
                // After the picture is removed, sending stays enabled only if there is text.
                if (TextUtils.isEmpty(detailsEdit.getText().toString())) {
                    determine.setEnabled(false);
                }
            }
        }
    }

    private void setSupplementView(List<QuestionClosely> supplement, LinearLayout supplementLayout) {
        // Rebuilds the container from scratch on each load. Each supplement adds a text view if it
        // has text, an image if it has an image URL, and a divider after all but the last; three
        // supplements with both give three texts, three images and two dividers.
        supplementLayout.removeAllViews();

        if (supplement != null) {
            final int count = supplement.size();
            if (count == 0) {
                return;
            }

            int padding = getResources().getDimensionPixelOffset(R.dimen.square_question_padding);

            QuestionClosely closely;
            for (int i = 0; i < count; i++) {

                closely = supplement.get(i);

                if (!TextUtils.isEmpty(closely.getContentText())) {
                    TextView textView = new TextView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(params);
                    textView.setPadding(padding, padding, padding, padding);
                    textView.setText(closely.getContentText());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelOffset(com.jit.video.R.dimen.textSize_16));
                    textView.setTextColor(getResources().getColor(R.color.text_black));
                    supplementLayout.addView(textView);
                }

                if (!TextUtils.isEmpty(closely.getContentImageUrl())) {
                    SmoothClickImageView imageView = new SmoothClickImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.LEFT;

                    if (!TextUtils.isEmpty(closely.getContentText())) {
                        // With text above it the image has no top margin; without text it gets
                        // padding on all four sides.
                        params.setMargins(padding, 0, padding, padding);
                    } else {
                        params.setMargins(padding, padding, padding, padding);
                    }

                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    loadImage(closely.getContentImageUrl(), imageView);
                    supplementLayout.addView(imageView);
                }

                if (i != (count - 1)) {
                    View view = new View(this);
                    // applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so the
                    // divider is 1 pixel tall.
                    float divider = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getResources().getDisplayMetrics());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, (int) (divider));
                    view.setLayoutParams(params);
                    view.setBackgroundColor(getResources().getColor(com.dralatro.login.R.color.line_item_color));
                    supplementLayout.addView(view);
                }
            }
        }
    }

    private void showSubmitDialog(CommonSubmitDialog.SubmitType type,String msg) {
        // A single dialog is created on first use and reused. Each call shows it if hidden and
        // then sets its message and status, so SUBMIT, SUCCESS and FAIL for one action appear in
        // the same dialog. Answer submissions pass a null message.
        if (submitDialog == null) {
            submitDialog = new CommonSubmitDialog(this);
        }
        if (!submitDialog.isShowing()) {
            submitDialog.show();
        }
        submitDialog.setMsg(msg);
        submitDialog.setSubmitStatus(type);
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        detailsContent.setVisibility(View.GONE);
        // refreshData shows this button again only for viewers who do not own the question.
        detailsMore.setVisibility(View.GONE);//加载信息时隐藏操作按钮
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
        detailsContent.setVisibility(View.VISIBLE);
    }

    private String getFailText(Object object){
        // Builds the retry text. The base is the server message when the object is a BaseResp,
        // otherwise the load-failed text, or the no-internet text when offline. A non-empty base
        // gets a comma and the tap-to-retry text appended; an empty one leaves only the retry
        // text.
        String tip = getString(R.string.student_load_fail2);
        if (!AppUtils.getNetWorkStatus(this)) {
            tip = getString(R.string.student_no_internet);
        }

        String temp;
        if (object instanceof BaseResp) {
            temp = ((BaseResp)object).getResponseMsg();
        } else {
            temp = tip;
        }

        if (!TextUtils.isEmpty(temp)) {
            tip = temp + "," +getString(R.string.student_click_retry);
        } else {
            tip = getString(R.string.student_click_retry);
        }

        return tip;
    }

    private String getToastFailText(Object object, String msg){
        // Joins a prefix and msg with a comma. The prefix is the no-internet text when offline,
        // replaced by the server message for a BaseResp. Offline with a plain Object this gives
        // the no-internet text, a comma and msg; online it gives msg alone.
        String tip = "";

        if (!AppUtils.getNetWorkStatus(this)) {
            tip = getString(R.string.student_no_internet);
        }

        if (object instanceof BaseResp) {
            tip = ((BaseResp)object).getResponseMsg();
        }

        if (!tip.equals("")) {
            tip += ",";
        }
        tip += msg;
        return tip;
    }

    private void showDataFailText(String message){
        if (getDataFail != null) {
            // Enabled so that a tap reaches dataFail and retries.
            getDataFail.setEnabled(true);
            getDataFail.setVisibility(View.VISIBLE);
            getDataFail.setText(message);
        }
    }

    private void showDataDeleteText(){
        if (getDataFail != null) {
            getDataFail.setVisibility(View.VISIBLE);
            // Disabled so that the deleted-question text does not start a retry.
            getDataFail.setEnabled(false);
            getDataFail.setText(getString(R.string.question_delete));
        }
    }

    private void hideDataFailText(){
        if (getDataFail != null) {
            getDataFail.setVisibility(View.GONE);
        }
    }

    private Drawable setCameraDrawable(Drawable drawable){
        // The pressed icon is added first because a StateListDrawable uses the first entry whose
        // states match, and the empty state set matches any state. A null drawable falls back to
        // the normal camera icon.
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[]{android.R.attr.state_pressed,}, getResources().getDrawable(R.drawable.btn_take_the_topic_click));
        if (drawable == null) {
            listDrawable.addState(new int[]{}, getResources().getDrawable(R.drawable.btn_take_the_topic_normal));
        } else {
            listDrawable.addState(new int[]{}, drawable);
        }
        return listDrawable;
    }

    @OnClick(R.id.get_data_fail)
    void dataFail() {
        // A retry from the failure text runs a full load in REQUEST state, behind the loading
        // view.
        hideDataFailText();
        showLoading();
        requestState = REQUEST;
        requestDetailData();
    }

    @OnClick(R.id.details_more)
    void more(){
        // Opens the top-right menu. It offers collect or cancel-collect depending on whether
        // collectionId is empty, plus a report entry that sends type 1 with the question id.
        if (!AppConfig.getApConfig().isClickAble()) {
            LogHelper.LOGW(TAG, "cannot click too fast");
            return;
        }
        if (moreDialog != null && moreDialog.getShowsDialog()) {
            moreDialog.dismiss();
        }
        moreDialog = MoreDialog.newInstance(0);
        moreDialog.setHasCollection(!TextUtils.isEmpty(collectionId));
        moreDialog.setCollectionClickListener(new MoreDialog.OnCollectionClickListener() {
            @Override
            public void onCollection() {
                if (!AppConfig.getApConfig().isClickAble()) {
                    LogHelper.LOGW(TAG, "cannot click too fast");
                    return;
                }
                if (!ensureHadLogin()) {
                    return;
                }
                collectionRequest(PersonalCenterHelper.getUserid(), questionId);
            }

            @Override
            public void onCancelCollection() {
                if (!AppConfig.getApConfig().isClickAble()) {
                    LogHelper.LOGW(TAG, "cannot click too fast");
                    return;
                }
                if (!ensureHadLogin()) {
                    return;
                }
                cancelCollectionRequest(PersonalCenterHelper.getUserid(), collectionId);
            }
        });
        moreDialog.setReportClickListener(new MoreDialog.OnReportClickListener() {
            @Override
            public void onReport() {
                if (!AppConfig.getApConfig().isClickAble()) {
                    LogHelper.LOGW(TAG, "cannot click too fast");
                    return;
                }
                if (!ensureHadLogin()) {
                    return;
                }
                if (rePortContentdialog != null && rePortContentdialog.getShowsDialog()) {
                    rePortContentdialog.dismiss();
                }
                rePortContentdialog = ReportContentDialog.newInstance();
                rePortContentdialog.setOnreportItemCLlickListener(new ReportContentDialog.OnReportItemClickListener() {
                    @Override
                    public void onReportItemClick(String content) {
                        LogManager.i(TAG, "questionId=" + questionId + ",content=" + content);
                        ReportRequest(PersonalCenterHelper.getUserid(), 1, questionId, content);
                    }
                });
                rePortContentdialog.show(getFragmentManager(), "reportContentDialog");
            }
        });
        moreDialog.show(getSupportFragmentManager(), "moreDialog");
    }

    @OnClick(R.id.details_camera)
    void camera(){
		// With no picture, the keyboard is hidden and the capture screen opens for a file named
		// from a yyyyMMddHHmmss timestamp plus .jpg. With a picture, DeleteImageActivity opens,
		// and its RESULT_DELETED clears the picture in onActivityResult.
		if(pictFilePath==null){
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String fileName = timeStamp + ".jpg";

			inputManager.hideSoftInputFromWindow(detailsEdit.getWindowToken(), 0);// 隐藏键盘
			CaptureActivity.startCaptureActivity(this, "cn.dorvemex.android.fullMark.Client", fileName, false);
		}else{
			Intent intent = new Intent(QuestionDeTailsActivity.this, DeleteImageActivity.class);
            intent.putExtra(DeleteImageActivity.KEY_DELETE_IMG_SRC, pictFilePath);
            TransitionAnimUtil.startActivityForResultWithAnimation(this, intent, DeleteImageActivity.REQUEST_DELETED);
		}
    }

    @OnClick(R.id.details_determine)
    void determine(){
        // The send button passes the tap throttle and the login check before doCommitAnswer.
        if (!AppConfig.getApConfig().isClickAble()) {
            LogHelper.LOGW(TAG, "cannot click too fast");
            return;
        }
        if (!ensureHadLogin()) {
            return;
        }
        doCommitAnswer();
    }

    protected void loadImage(String imageUri, ImageView image){
        // Null, empty or NO_COVER URLs show the default personal icon instead of starting a load.
        if (imageUri!=null&&!TextUtils.isEmpty(imageUri)&&!imageUri.equals(NO_COVER)){
            imageLoader.DisplayImage(imageUri, image);
        }else {
            image.setImageResource(R.drawable.default_personal_icon);
        }
    }

    @Override
    public void onClick() {
        // Called by the action-bar fragment's back button.
        finishWithAnimation();
    }

    @Override
    public String getActionTitle() {
        return getResources().getString(R.string.question_details);
    }

    @Override
    public void finish() {
        // Each setResult replaces the code set before it, so DELETE_ANSWER takes precedence over
        // ADOTPER_ANSWER, which takes precedence over QUESTION_COLLECTION. Open dialogs are
        // dismissed after super.finish().
        if (TextUtils.isEmpty(collectionId)) {
            setResult(QUESTION_COLLECTION);
        }

        if (isAdopter) {//设置为最佳答案
            setResult(ADOTPER_ANSWER);
        }

        if (isDeleteMyAnswer) {//删除我的回答
            setResult(DELETE_ANSWER);
        }

        super.finish();
        if (submitDialog != null && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
        if (moreDialog != null && moreDialog.getShowsDialog()) {
            moreDialog.dismiss();
        }

        if (rePortContentdialog != null && rePortContentdialog.getShowsDialog()) {
            rePortContentdialog.dismiss();
        }
    }
}
