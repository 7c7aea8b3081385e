/*
 * Runs the screen where a student writes a question, picks a grade and a subject, and may attach
 * one picture, then sends it to the question endpoint. Views are bound in onViewCreated. Text
 * changes and picture results both feed updateCommitState, which tells the host through
 * OnAddQuestionCallback whether commit may be enabled. The host calls commitQuestionByActivity.
 * Without a picture the form goes out as a JSON request; with one it goes through a lazily built
 * FileTransManager with a signed key. Both paths share one progress dialog and finish the host
 * after 200 ms on success.
 */
package com.dralatro.oneononetutor.square.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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
import android.widget.LinearLayout;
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
import com.dralatro.justalkstudent.R;
import com.dralatro.libcamera.CaptureActivity;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.Utils;
import com.dralatro.oneononetutor.api.RequestManager;
import com.dralatro.oneononetutor.fragment.BaseFragment;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.square.activity.DeleteImageActivity;
import com.dralatro.oneononetutor.square.activity.QuestionEditActivity;
import com.dralatro.oneononetutor.square.contract.BaseResp;
import com.dralatro.oneononetutor.square.dialog.ChooseGradeOrSubjectDialog;
import com.dralatro.oneononetutor.square.dialog.CommonSubmitDialog;
import com.dralatro.oneononetutor.util.PictureUtils;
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
import java.util.Random;

import org.json.JSONObject;

/**
 * Both commit paths and the delayed finish cast getActivity() to QuestionEditActivity, so the
 * fragment must be hosted there. The grade and subject labels also serve as form state, which
 * getParams reads back into ids.
 */
public class AddQuestionFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = AddQuestionFragment.class.getSimpleName();

    @InjectView(R.id.question_add_grade_lay)
    LinearLayout mGradeLay;
    @InjectView(R.id.question_add_course_lay)
    LinearLayout mCourseLay;
    @InjectView(R.id.question_add_grade)
    TextView mGradeTxt;
    @InjectView(R.id.question_add_course)
    TextView mCourseTxt;
    @InjectView(R.id.question_add_count)
    TextView mInputCountTxt;
    @InjectView(R.id.question_add_edit)
    EditText mInputEdit;

    @InjectView(R.id.question_add_picture)
    RelativeLayout mInputImg;

    @InjectView(R.id.question_add_take_pict)
    ImageView mTakeImg;

    private InputMethodManager inputManager;
    /**
     * Cleared in onDetach, so every use checks it for null first.
     */
    private OnAddQuestionCallback mListener;
    /**
     * One submit dialog, reused by showDialog for as long as it is showing.
     */
    private CommonSubmitDialog dialog;

    private Gson mGson;
    /**
     * Path of the attached picture. Both empty and null mean no picture; the emptiness checks use
     * TextUtils.isEmpty, which treats the two alike.
     */
    private String pictFilePath = "";
    /**
     * Bound to the looper of the thread that constructs the fragment, so callbacks posted from
     * network and upload results run on that thread.
     */
    private Handler mHandler = new Handler();

    public void setOnAddQuestionCallback(OnAddQuestionCallback listener) {
        this.mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_question, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come before any use of the view fields. The input manager is taken from
        // mInputEdit's context, so it depends on injection too.
        ButterKnife.inject(this, view);
        mGson = new Gson();
        inputManager = (InputMethodManager) mInputEdit.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        initView();
        lazyLoad();
    }

    private void initView() {
        mGradeLay.setOnClickListener(this);
        mCourseLay.setOnClickListener(this);
        mInputImg.setOnClickListener(this);
        mInputEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
        mInputEdit.setEnabled(true);
        mInputCountTxt.setText("0 / 140");
        // Preselects the grade from the stored profile, mapped by translateGrade to the short
        // label used by the picker array.
        if (!TextUtils.isEmpty(PersonalCenterHelper.getGrade())) {
            //年级
            String grade = PersonalCenterHelper.getGrade();
            grade = translateGrade(grade);
            mGradeTxt.setText(grade);
        }
    }

    /**
     * Maps a stored profile grade to an entry of grades_add_question. Entries at indices 0 to 5
     * match when the stored value equals '小学' plus the entry. Later entries match when the stored
     * value, with its second character removed, equals the entry plus '年级'. For a five-character
     * value, characters 0 and 2 to 4 are compared. Returns null when no entry matches.
     */
    private String translateGrade(String grade) {
        String[] arr = getResources().getStringArray(R.array.grades_add_question);
        for (int i = 0; i < arr.length; i++) {
            if (i <= 5) {
                if (("小学" + arr[i]).equals(grade)) {
                    return arr[i];
                }
            } else {
                String tempGrade = grade.substring(0, 1) + grade.substring(2, grade.length());
                String tmp = arr[i] + "年级";
                if (tempGrade.equals(tmp)) {
                    return arr[i];
                }
            }
        }
        return null;
    }

    private static final int RESULT_LOAD_IMAGE = 1;

    /**
     * Opens the system gallery picker with request code 1. onActivityResult ignores the request
     * code and reads the path from the 'picPath' extra.
     */
    private void takePicture() {
        Intent i = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }


    /**
     * An empty action shows no dialog. The dialog receives both current labels. Its result goes to
     * the course label only for 'course'; any other action writes the grade label.
     */
    private void chooseGradeOrSubject(final String action) {
        if (!TextUtils.isEmpty(action)) {
            final ChooseGradeOrSubjectDialog dialog = new ChooseGradeOrSubjectDialog();
            dialog.setShowAction(action);
            dialog.setParams(mGradeTxt.getText().toString(), mCourseTxt.getText().toString());
            dialog.setOnChooseListener(new ChooseGradeOrSubjectDialog.OnChooseGradeAndSubjectListener() {
                @Override
                public void onChooseResult(String onChoose) {
                    if ("course".equals(action)) {
                        mCourseTxt.setText(onChoose);
                    } else {
                        mGradeTxt.setText(onChoose);
                    }
                }
            });
            dialog.show(getChildFragmentManager(), "grade_course");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host callback means later network or upload results skip the host calls.
        mListener = null;
    }

    @Override
    protected void lazyLoad() {
        initViewStatus();
    }

    /**
     * Called through lazyLoad from onViewCreated. Each text change refreshes the counter and
     * re-evaluates commit state. From 140 characters on it also shows a warning toast, but it does
     * not trim the text.
     */
    private void initViewStatus() {
        mInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateInput(s.toString());
                updateCommitState();
                if (s.length() >= 140) {
                    showToast("字数不能再多啦！");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Commit is allowed when there is any text, even whitespace, or a picture. For example,
     * whitespace-only text with no picture enables it here, but isReady later rejects that case.
     */
    private void updateCommitState() {
        boolean enable = mInputEdit.getText().length() != 0 || !TextUtils.isEmpty(pictFilePath);
        if (mListener != null) {
            mListener.onTextChange(enable);
        }
    }

    /**
     * Moves the cursor to the end and writes the count, for example '12 /140' for twelve
     * characters.
     */
    private void updateInput(String s) {
        mInputEdit.setSelection(mInputEdit.getText().length(), mInputEdit.getText().length());
        if (mInputCountTxt != null) {
            mInputCountTxt.setText(mInputEdit.getText().length() + " /140");
        }
    }

    /**
     * Dispatches on resultCode alone, so the capture, gallery and delete screens all return here.
     * A RESULT_OK without a 'picPath' extra leaves pictFilePath null and shows the save-failure
     * toast.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            pictFilePath = null;
            pictFilePath = data.getStringExtra("picPath");
            LogManager.e(TAG, ",pictFilePath:" + pictFilePath);
            data.getBooleanExtra("isAlbum", false);
            if (pictFilePath != null) {
                // The compressed bitmap becomes the picture area's background. The camera icon is
                // hidden only when compression returned a bitmap.
                Bitmap bitmap = PictureUtils.compressPicture(pictFilePath);
                if (bitmap != null) {
                    mTakeImg.setVisibility(View.GONE);
                }
                Drawable drawable = new BitmapDrawable(bitmap);
                mInputImg.setBackground(drawable);
                updateCommitState();
            } else {
                ToastUtils.showShort(getString(R.string.student_savePic_fail));
            }
        } else if (resultCode == CaptureActivity.RESULT_NO_SELECT) {
        } else if (resultCode == DeleteImageActivity.RESULT_DELETED) {
            // Deletion restores the empty picture area and its icon and clears the path, so commit
            // state is recomputed.
            mInputImg.setBackgroundResource(R.drawable.selector_input_take_pict_bg);
            mTakeImg.setVisibility(View.VISIBLE);
            pictFilePath = null;
            updateCommitState();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_add_grade_lay:
                chooseGradeOrSubject("grade");
                break;
            case R.id.question_add_course_lay:
                chooseGradeOrSubject("course");
                break;
            case R.id.question_add_picture:
                // The app-wide click guard drops rapid repeat taps so the picture screens are not
                // launched twice.
                if (!AppConfig.getApConfig().isClickAble()) {
                    LogManager.d(TAG, "click too fast ");
                    return;
                }

                // With a picture attached, a tap opens the delete screen on it. Otherwise it hides
                // the keyboard and starts capture with a file name made of a fourteen-digit
                // timestamp plus '.jpg'.
                if (!TextUtils.isEmpty(pictFilePath)) {
                    Intent intent = new Intent(getActivity(), DeleteImageActivity.class);
                    intent.putExtra(DeleteImageActivity.KEY_DELETE_IMG_SRC, pictFilePath);
                    TransitionAnimUtil.startActivityForResultWithAnimation(this, intent, DeleteImageActivity.REQUEST_DELETED);
                } else {
                    inputManager.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                            .format(new Date());
                    String fileName = timeStamp + ".jpg";
                    CaptureActivity.startCaptureActivityByFragment(this, "cn.dorvemex.android.fullMark.Client", fileName, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Entry point for the host's commit action. It takes the upload path when a picture is
     * attached and the plain JSON path otherwise.
     */
    public void commitQuestionByActivity() {
        inputManager.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
        if (TextUtils.isEmpty(pictFilePath)) {
            doCommitQuestionNoPict();
        } else {
            doCommitQuestion();
        }
    }

    /**
     * 没有图片直接提交
     */
    private void doCommitQuestionNoPict() {
        // Steps run in order: build the params, let the host check them, cancel earlier requests,
        // validate, then post. Success finishes the activity; a non-zero responseNo or a network
        // error shows failure and re-enables commit.
        Map<String, String> param = getParams();
        // The host's hash check runs before isReady here, the reverse of doCommitQuestion. A
        // failed check therefore returns without any field toast.
        if (((QuestionEditActivity) getActivity()).isEffectiveHashCode(param)) {
            // 取消之前的提交问题请求
            RequestManager.cancelAll("addQuestion");
            if (isReady()) {
                showDialog(CommonSubmitDialog.SubmitType.SUBMIT);
                NetHelper.postJSONRequest(
                        ServerAddressFactory.getBuilder().getQuestionUrl(),
                        "addQuestion",
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                // The reply is parsed again from its JSON text. responseNo 0 means
                                // success; any other value takes the failure branch.
                                BaseResp resp = mGson.fromJson(String.valueOf(response), BaseResp.class);
                                if (resp.getResponseNo() == 0) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mListener != null) {
                                                mListener.hasCommit(true);
                                            }
                                            showDialog(CommonSubmitDialog.SubmitType.SUCCESS);
                                        }
                                    });

                                    // The 200 ms delay lets the success dialog appear before the
                                    // host closes. getActivity returns null once the fragment is
                                    // detached, and the finish is then skipped.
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
                                            if (mListener != null) {
                                                mListener.hasCommit(false);
                                                // Re-enabling commit lets the user retry after a
                                                // rejected submission.
                                                mListener.onTextChange(true);
                                            }
                                            showDialog(CommonSubmitDialog.SubmitType.FAIL);
                                        }
                                    });
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Handles network and HTTP errors the same way as the failure
                                // branch, and also shows the error text in a toast.
                                showToast(error.toString());
                                if (mListener != null) {
                                    mListener.hasCommit(false);
                                    mListener.onTextChange(true);
                                }
                                showDialog(CommonSubmitDialog.SubmitType.FAIL);
                            }
                        },
                        param);
            }
        }
    }

    /**
     * Checks in a fixed order and toasts only the first problem. That order is: the grade label
     * still reads '年级', the subject label still reads '科目', then neither a picture nor non-blank
     * text. Returns true only when all three pass.
     */
    private boolean isReady() {
        boolean ready = false;
        if ("年级".equals(mGradeTxt.getText().toString())) {
            showToast("请选择年级");
        } else if ("科目".equals(mCourseTxt.getText().toString())) {
            showToast("请选择科目");
        } else if (TextUtils.isEmpty(pictFilePath)
                && TextUtils.isEmpty(mInputEdit.getText().toString().trim())) {
            showToast("请描述问题或者题目图片");
        } else {
            ready = true;
        }
        return ready;
    }


    /** 文件和参数传输 **/
    FileTransManager fileTransManager;
    /**
     * Builds the upload manager once and reuses it on later commits. The URL, the picture field
     * name 'questionImg' and the listener are fixed at that point. Per-commit data arrives through
     * setHttpInfo.
     */
    void initSendFileRunnable() {
        if (fileTransManager == null) {
            HttpSender sender = new HttpSender();
            sender.setSpeedLimit(40960L);

            String url = ServerAddressFactory.getBuilder().getQuestionUrl();
            try {
                sender.setUrl(new URL(url));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            LogManager.e("msg","url:"+url);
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
                public void onTransFinish(AbsSender sender, String dstJid,
                                          int id) {
                    LogManager.e(TAG, "---------------onTransFinish---------------");
                }

                @Override
                public void onProgress(AbsSender sender, int percentx100) {
                }

                // Handles the upload outcome in the same way as the JSON path. Success shows the
                // dialog and finishes the host after 200 ms; failure re-enables commit and shows
                // FAIL.
                @Override
                public void onFinish(AbsSender sender, final boolean success) {
                    // 显示提交结果
                    LogManager.e(TAG, "---------------onFinish---------------" + "success=" + success);
                    if (success) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(CommonSubmitDialog.SubmitType.SUCCESS);
                                if (mListener != null) {
                                    mListener.hasCommit(true);
                                }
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
                                if (mListener != null) {
                                    mListener.hasCommit(false);
                                    mListener.onTextChange(true);
                                }
                                showDialog(CommonSubmitDialog.SubmitType.FAIL);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Reuses the dialog while it is showing, so SUBMIT followed by SUCCESS or FAIL updates a
     * single dialog. Once it has closed, the next call creates a new one.
     */
    private void showDialog(CommonSubmitDialog.SubmitType type) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new CommonSubmitDialog(getActivity());
            dialog.show();
        }
        dialog.setSubmitStatus(type);
    }


    /**
     * Runs isReady before the host's hash check. The sign key is the date string followed by the
     * MD5 of the token joined with that same string. For a date string D, the key is D + md5(token
     * + D).
     */
    private void doCommitQuestion() {
        if (isReady()) {
            Map<String, String> param = getParams();
            if (((QuestionEditActivity) getActivity()).isEffectiveHashCode(param)) {
                showDialog(CommonSubmitDialog.SubmitType.SUBMIT);

                String time = Utils.getDate();
                String token = PersonalCenterHelper.getToken();
                String signKey = time + Utils.stringToMD5(token + time);
                // Must come before setHttpInfo and send, because it creates the manager they use
                // on the first commit.
                initSendFileRunnable();
                fileTransManager.setHttpInfo(param, signKey, pictFilePath);
                fileTransManager.send();
            }
        }
    }

    /**
     * Builds the form used by both commit paths. It holds uid, the trimmed content (or a default
     * line when blank), and subjectId and gradeId as decimal strings from getCourseAndGradeId.
     */
    private Map<String, String> getParams() {
        String contentTxt = mInputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(contentTxt)) {
            contentTxt = getDefaultContent();
        }

        Map<String, String> form = new HashMap<>();
        form.put("uid", PersonalCenterHelper.getUserid());
        form.put("content", contentTxt);

        String courseId = String.valueOf(getCourseAndGradeId(
                "subjects", mCourseTxt.getText().toString()));
        form.put("subjectId", courseId);


        String gradeId = String.valueOf(getCourseAndGradeId(
                "grade", mGradeTxt.getText().toString()));
        form.put("gradeId", gradeId);
        return form;
    }

    /**
     * Falls back to the fixed string when the array is empty; otherwise any entry, at random.
     */
    private String getDefaultContent() {
        String str = "大神快来帮帮我, 求指导。";
        String[] arr = getResources()
                .getStringArray(R.array.default_add_question_txt);
        if (arr != null && arr.length >= 1) {
            Random random = new Random();
            int positon = random.nextInt(arr.length);
            if (positon >= arr.length || positon < 0) {
                positon = 0;
            }
            str = arr[positon];
        }
        return str;
    }

    /**
     * Returns the 1-based position of the label in grades_add_question for 'grade', or in
     * subject_server for any other action. For example, a label equal to arr[2] yields 3. An empty
     * label, the placeholders '科目' and '年级', and a label not found all yield 0.
     */
    private int getCourseAndGradeId(String action, String string) {
        int result = 0;
        if (!TextUtils.isEmpty(string) && !"科目".equals(string)
                && !"年级".equals(string)) {
            String[] arr;
            if ("grade".equals(action)) {
                arr = getResources().getStringArray(R.array.grades_add_question);
            } else {
                arr = getResources().getStringArray(R.array.subject_server);
            }
            for (int index = 0; index < arr.length; index++) {
                if (string.equals(arr[index])) {
                    return index + 1;
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Implemented by the host. onTextChange reports whether commit should be enabled, and
     * hasCommit reports whether a submission succeeded.
     */
    public static interface OnAddQuestionCallback {

        void onTextChange(boolean enable);

        void hasCommit(boolean success);
    }
}
