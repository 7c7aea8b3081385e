/*
 * Lets a user add a follow-up answer to an existing question and submit it to the server. The
 * answer can be text, one attached photo, or both. The host passes in the question's id, text and
 * image URL with setAddMoreParams, and registers a callback: onTextChange enables or disables
 * submitting, and hasCommit reports the outcome. commitQuestionByActivity checks the input and
 * shows a status dialog. It then sends a JSON post when no photo is attached, or a file upload
 * through FileTransManager when one is. Upload results are moved onto mHandler's thread before
 * views change, and on success the hosting QuestionEditActivity is finished 200 ms later.
 */
package com.dralatro.oneononetutor.square.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcamera.CaptureActivity;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.Utils;
import com.dralatro.oneononetutor.adapter.QuestionFavoriteAdapter;
import com.dralatro.oneononetutor.api.RequestManager;
import com.dralatro.oneononetutor.fragment.BaseFragment;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.square.activity.DeleteImageActivity;
import com.dralatro.oneononetutor.square.activity.QuestionEditActivity;
import com.dralatro.oneononetutor.square.contract.BaseResp;
import com.dralatro.oneononetutor.square.dialog.CommonSubmitDialog;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.util.TransitionAnimUtil;
import com.dralatro.sendFile.AbsSender;
import com.dralatro.sendFile.FileTransManager;
import com.dralatro.sendFile.HttpSender;
import com.dralatro.sendFile.SimpleTransListenerListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The hosting activity must be a QuestionEditActivity, since both submit paths and the finish step
 * cast getActivity() to it.
 */
public class QuestionCloselyFragment extends BaseFragment {
    private static final String TAG = QuestionCloselyFragment.class.getSimpleName();
    @InjectView(R.id.question_text)
    TextView mQuestionTv;
    @InjectView(R.id.question_img)
    ImageView mQuestionImg;
    @InjectView(R.id.answer_question_edit)
    EditText mInputEdit;
    @InjectView(R.id.answer_question_picture)
    RelativeLayout mTakePictLay;
    @InjectView(R.id.question_answer_take_pict)
    ImageView mTackPictIcon;

    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Path of the attached photo, taken from the capture result. When it is null or empty there is
     * no photo, so a tap starts capture and a submit takes the no-photo path.
     */
    private String mPictFilePath = null;

    private String mQuestionImgUrl;
    private String mQuestionId;
    private String mQuestionContent;

    private QuestionFavoriteAdapter adapter;
    private ImageLoader imageLoader;
    private Gson mGson;
    private CommonSubmitDialog dialog;
    FileTransManager fileTransManager;
    /**
     * Bound to the looper of the thread that constructs the fragment; result callbacks post to it
     * before touching views or the dialog.
     */
    private Handler mHandler = new Handler();

    /**
     * Must be called before onViewCreated, because initView reads the content and image URL only
     * once. Later calls change only the questionId sent with a submission.
     */
    public void setAddMoreParams(String questionId, String questionContetn, String questionImg) {
        this.mQuestionId = questionId;
        this.mQuestionContent = questionContetn;
        this.mQuestionImgUrl = questionImg;
    }

    private OnQuestionCloselyCallback onQuestionCloselyCallback;

    /**
     * Must be set before the user types, picks a photo or submits, because every use of the
     * callback calls it without a null check.
     */
    public void setOnQuestionCloselyCallback(
            OnQuestionCloselyCallback onQuestionCloselyCallback) {
        this.onQuestionCloselyCallback = onQuestionCloselyCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question_closely, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection has to come first, because everything below reads the bound views.
        ButterKnife.inject(this, view);
        mGson = new Gson();
        imageLoader = new ImageLoader(MainApplication.getContext(),
                260,
                1024 * 1024 * 2L, R.drawable.default_image);
        // inputManager is assigned here, so the tap handler and commitQuestionByActivity, which
        // use it to hide the keyboard, depend on the view having been created.
        inputManager = (InputMethodManager) (mInputEdit.getContext())
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
    }

    private void initView() {
        mQuestionTv.setText(mQuestionContent);

        imageLoader.DisplayImage(mQuestionImgUrl, mQuestionImg);

        // 设置EditText可滚动 解决EditText和ScrollView的滑动冲突
        mInputEdit.setMovementMethod(ScrollingMovementMethod.getInstance());

        // A tap opens the delete screen for an attached photo, or starts capture when there is
        // none. Both screens report back through onActivityResult.
        mTakePictLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击太快，操作会乱
                if (!AppConfig.getApConfig().isClickAble()) {
                    LogManager.d(TAG, "click too fast ");
                    return;
                }

                // 已选图片时，打开删除图片界面
                if (!TextUtils.isEmpty(mPictFilePath)) {
                    Intent intent = new Intent(getActivity(), DeleteImageActivity.class);
                    intent.putExtra(DeleteImageActivity.KEY_DELETE_IMG_SRC, mPictFilePath);
                    TransitionAnimUtil.startActivityForResultWithAnimation(QuestionCloselyFragment.this, intent,
                            DeleteImageActivity.REQUEST_DELETED);
                    return;
                }

                inputManager.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
                //启动拍照的activity，根据时间戳命名文件名
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                String fileName = timeStamp + ".jpg";
                CaptureActivity.startCaptureActivityByFragment(QuestionCloselyFragment.this,"cn.dorvemex.android.fullMark.Client", fileName,true);
            }
        });

        mInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text does not count. Only true is sent from here; false comes
                // from commitQuestionByActivity.
                if (s.toString().trim().length() > 0) {
                    onQuestionCloselyCallback.onTextChange(true);
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Invalid input only shows a toast. Otherwise the keyboard is hidden, the dialog shows SUBMIT,
     * and the host is told to disable submitting before the request starts. Each path later
     * re-enables submitting on failure or on a repeated submission.
     */
    public void commitQuestionByActivity() {
        if (isReady()) {
            inputManager.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
            showDialog(CommonSubmitDialog.SubmitType.SUBMIT);
            onQuestionCloselyCallback.onTextChange(false);
            //根据是否选择了图片决定提交方式
            if (TextUtils.isEmpty(mPictFilePath)) {
                doCommitQuestionNoPict();
            } else {
                doCommitQuestion();
            }
        }
    }

    /**
     * 发起无图的提交
     */
    private void doCommitQuestionNoPict() {
        // The activity judges the current uid, content and questionId; a false result stops this
        // submission before any request is made.
        final Map<String, String> param = getParams();
        if (!((QuestionEditActivity) getActivity()).isEffectiveHashCode(param)) {
            // Same content as the last submission: nothing is sent, so the submit state is undone.
            dialog.dismiss();
            onQuestionCloselyCallback.onTextChange(true);
            return;
        }
        // Cancels any earlier request tagged commitQuestionClosely, so a new submit replaces a
        // pending one instead of running alongside it.
        RequestManager.cancelAll("commitQuestionClosely");
        String url = ServerAddressFactory.getBuilder().getQuestionClosely();
        NetHelper.postJSONRequest(url, "commitQuestionClosely", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The JSON object is turned back into text for Gson. A responseNo of 0 means
                // success; any other value takes the failure branch.
                BaseResp baseResp = mGson.fromJson(String.valueOf(response), BaseResp.class);
                if (baseResp.getResponseNo() == 0) {
                    // The success dialog and hasCommit(true) run first, and the activity is
                    // finished 200 ms later. The getActivity() check skips finishing if the
                    // fragment has already been detached by then.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            QuestionCloselyFragment.this.showDialog(CommonSubmitDialog.SubmitType.SUCCESS);
                            QuestionCloselyFragment.this.onQuestionCloselyCallback.hasCommit(true);
                        }
                    });
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ((QuestionEditActivity) getActivity()).finish();
                            }
                        }
                    }, 200);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            QuestionCloselyFragment.this.onQuestionCloselyCallback.onTextChange(true);
                            QuestionCloselyFragment.this.onQuestionCloselyCallback.hasCommit(false);
                            QuestionCloselyFragment.this.showDialog(CommonSubmitDialog.SubmitType.FAIL);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley delivers errors on the main thread, so views change here without
                // mHandler. Submitting is re-enabled so the user can try again.
                showToast(error.toString());
                onQuestionCloselyCallback.onTextChange(true);
                onQuestionCloselyCallback.hasCommit(false);
                showDialog(CommonSubmitDialog.SubmitType.FAIL);
            }
        }, param);
    }

    /**
     * 发起含图的提交
     */
    private void doCommitQuestion() {
        final Map<String, String> param = getParams();
        if (!((QuestionEditActivity) getActivity()).isEffectiveHashCode(param)) {
            // Same content as the last submission: nothing is sent, so the submit state is undone.
            dialog.dismiss();
            onQuestionCloselyCallback.onTextChange(true);
            return;
        }
        // Builds the upload credential as the date string followed by the MD5 of token plus date.
        // For date D and token T, encryptData is D + md5(T + D).
        String dataString = Utils.getDate();
        String userId = PersonalCenterHelper.getToken();
        String encrypt = userId + dataString;
        String encryptData = dataString + Utils.stringToMD5(encrypt);
        // The manager is built once, and each photo submit hands it the current params, credential
        // and file path before sending.
        initSendFileRunnable();
        fileTransManager.setHttpInfo(param, encryptData, mPictFilePath);
        fileTransManager.send();
    }

    void initSendFileRunnable() {
        // Created lazily on the first photo submit and kept afterwards, so the progress listener
        // below is registered only once.
        if (fileTransManager == null) {
            HttpSender sender = new HttpSender();
            // Passes 40960 (40 * 1024) to setSpeedLimit.
            sender.setSpeedLimit(40 * 1024);
            String url = ServerAddressFactory.getBuilder().getQuestionClosely();
            try {
                sender.setUrl(new URL(url));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            LogManager.e("msg", "url:" + url);
            // The photo is sent under the parameter name questionImg.
            sender.setPictParamsName("questionImg");
            fileTransManager = new FileTransManager(sender);
            fileTransManager.setMode(1);
            fileTransManager.setParaPage(0);
            fileTransManager.setProgressListener(new SimpleTransListenerListener() {
                @Override
                public void onBeforeTrans() {
                    LogManager.e(TAG, "---------------onBeforeTrans---------------");

                }

                @Override
                public void onTransFinish(AbsSender sender, String msg, int pageNum) {
                    LogManager.e(TAG, "---------------onTransFinish---------------");

                }

                @Override
                public void onProgress(AbsSender sender, int progress) {

                }

                @Override
                public void onFinish(AbsSender sender, boolean success) {
                    LogManager.e(TAG, "---------------onFinish---------------success=" + success);
                    if (success) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                QuestionCloselyFragment.this.onQuestionCloselyCallback.hasCommit(true);
                                showDialog(CommonSubmitDialog.SubmitType.SUCCESS);
                            }
                        });
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    ((QuestionEditActivity) getActivity()).finish();
                                }
                            }
                        }, 200);
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                QuestionCloselyFragment.this.onQuestionCloselyCallback.onTextChange(true);
                                QuestionCloselyFragment.this.onQuestionCloselyCallback.hasCommit(false);
                                showDialog(CommonSubmitDialog.SubmitType.FAIL);
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * Input is valid when a photo is attached or the trimmed text is not empty. For example, three
     * spaces and no photo fail with a toast.
     */
    private boolean isReady() {
        boolean ready = true;

        //1.没有选择，也没有输入文字
        if (TextUtils.isEmpty(mPictFilePath) && TextUtils.isEmpty(mInputEdit.getText().toString().trim())) {
            showToast("请描述问题或者题目图片");
            ready = false;
        }

        return ready;
    }

    /**
     * Text is trimmed, so "  hi " is sent as "hi". questionId stays null if setAddMoreParams was
     * never called.
     */
    private Map<String, String> getParams() {
        String contentTxt = mInputEdit.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("uid", PersonalCenterHelper.getUserid());
        params.put("content", contentTxt);
        params.put("questionId", mQuestionId);
        return params;
    }

    /**
     * Reuses a dialog that is still showing and only changes its status, so SUBMIT followed by
     * SUCCESS or FAIL updates one dialog. A new dialog is created when none exists or the last one
     * was dismissed.
     */
    private void showDialog(CommonSubmitDialog.SubmitType submitType) {
        if (dialog == null || !(dialog.isShowing())) {
            dialog = new CommonSubmitDialog(getActivity());
            dialog.show();
        }
        dialog.setSubmitStatus(submitType);
    }

    private InputMethodManager inputManager;

    /**
     * Decodes in two passes. The first reads only the image size; the second decodes with the
     * largest power-of-two sample size that keeps both sides at or above the requested size. For a
     * 4000x3000 file and a 900x600 area: halving gives 2000x1500, which fits, so 2; then 1000x750,
     * so 4; then 500 is below 900, so it stops at 4 and returns 1000x750. A width or height of
     * zero, as before layout, keeps the full size.
     */
    private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 捕获拍照返回的图像路径
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK comes from the capture screen with the path under picPath. A missing path
        // shows a save-failure toast and leaves no photo attached.
        if (resultCode == Activity.RESULT_OK) {
            mPictFilePath = null;
            mPictFilePath = data.getStringExtra("picPath");
            data.getBooleanExtra("isAlbum", false);
            if (mPictFilePath != null) {
                //显示选择的图片
                Bitmap bitmap = decodeSampledBitmap(mPictFilePath, mTakePictLay.getWidth(),
                        mTakePictLay.getHeight());
                if (bitmap != null) {
                    // The camera icon is hidden only when decoding succeeded, and the decoded
                    // image then becomes the background of the photo area.
                    mTackPictIcon.setVisibility(View.GONE);
                }
                Drawable d = new BitmapDrawable(bitmap);

                mTakePictLay.setBackground(d);
            } else {
                ToastUtils.showShort(getString(R.string.student_savePic_fail));
            }

        } else if (resultCode == CaptureActivity.RESULT_NO_SELECT){
            // 返回键
        }else if (resultCode == DeleteImageActivity.RESULT_DELETED) {
            // 点击删除按钮
            mTakePictLay.setBackgroundResource(R.drawable.selector_input_take_pict_bg);
            mTackPictIcon.setVisibility(View.VISIBLE);
            // Clearing the path means the next tap starts capture again and the next submit goes
            // without a photo.
            mPictFilePath = null;
        }

        // After any result, submitting is enabled when a photo is attached or text is present.
        onQuestionCloselyCallback.onTextChange(!TextUtils.isEmpty(mPictFilePath)
                || mInputEdit.getText().toString().trim().length() > 0);
    }

    /**
     * Implemented by the host: onTextChange(true) enables submitting and false disables it, and
     * hasCommit reports whether a submission succeeded.
     */
    public interface OnQuestionCloselyCallback {
        void onTextChange(boolean showOrHide);

        void hasCommit(boolean isCommit);
    }

}
