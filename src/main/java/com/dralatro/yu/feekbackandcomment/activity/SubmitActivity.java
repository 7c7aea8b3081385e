/*
 * Collects a text entry and posts it either as an interactive comment or as a feedback message,
 * chosen by the submit type in the launching Intent. onCreate binds the views first, then reads
 * the Intent, whose submit type becomes the title text. onClick later routes on that title: text
 * containing 互动 goes to doComment, anything else to doFeedBack. Both run their network call
 * through waitHandling, which shows a blocking progress dialog, runs the work on a background
 * executor, keeps the dialog up at least 600 ms and dismisses it through innerHandler. Each
 * javaHttpPost overload form-encodes its parameters and posts them to its own endpoint, and all UI
 * updates from the worker go back through innerHandler.
 */
package com.dralatro.yu.feekbackandcomment.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gallerio.libDroid.util.MiscUtils;
import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.fragment.SimpleTextWatcher;
import com.dralatro.yu.feekbackandcomment.helper.ApiHelper;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.util.ToastUtils;
import com.dralatro.yu.feekbackandcomment.util.URLUtils;
import com.dralatro.yu.feekbackandcomment.view.SizeChangeCallbackLinearLayout;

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
 * Serves as the click listener for the submit button only; onClick ignores every other view id.
 */
public class SubmitActivity extends ActivityBase implements View.OnClickListener {

    private static final String TAG = "SubmitActivity";

    private LinearLayout container;
    private SizeChangeCallbackLinearLayout root;
    private TextView mSubmitBtn;
    private TextView mSubmitTitle;
    private EditText editText;
    private TextView topCount;
    /**
     * Read from the SUBMIT_TYPE extra and copied into the title, so later routing depends on the
     * title text rather than on this field.
     */
    private String mCurSubmitType;

    public static final String SUBMIT_TYPE = "submit_type";
    /**
     * This extra is read only when the submit type contains 反馈; for other types teacherId keeps
     * its field default.
     */
    public static final String FEEEDBACK_TEACHERID = "teacherId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);
        initSystemBar(this);
        findView();
        // Must run after findView, because it writes the submit type into mSubmitTitle; in the
        // reverse order the title would still be null and the setText would be skipped.
        getIntentInfo(getIntent());
    }

    private void getIntentInfo(Intent intent) {

        if (intent == null) {
            finish();
        } else {
            mCurSubmitType = intent.getStringExtra(SUBMIT_TYPE);
            if (mSubmitTitle != null) {
                mSubmitTitle.setText(mCurSubmitType);
            }

            // A feedback Intent without this extra sets teacherId to null, so getParams sends role
            // "0". A non-feedback type leaves teacherId at "0", which is non-empty, so role "1" is
            // sent.
            if (mCurSubmitType != null && mCurSubmitType.contains("反馈")) {
                teacherId = intent.getStringExtra(FEEEDBACK_TEACHERID);
            }
        }
    }

    private void findView() {

        container = (LinearLayout) findViewById(R.id.layout_container);
        root = (SizeChangeCallbackLinearLayout) findViewById(R.id.comment_submit_root);
        mSubmitTitle = (TextView) findViewById(R.id.submit_title);
        mSubmitBtn = (TextView) findViewById(R.id.submit_comment);
        mSubmitBtn.setOnClickListener(this);
        topCount = (TextView) findViewById(R.id.input_num_tip);

        editText = (EditText) findViewById(R.id.comment_edit);
        editText.requestFocus();
        // Text class plus the multi-line flag, together with setSingleLine(false) and no
        // horizontal scrolling, lets long entries wrap and grow downward from the top.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setGravity(Gravity.TOP);
        editText.setSingleLine(false);
        editText.setHorizontallyScrolling(false);

        // Keeps the remaining-count label and the button tint in sync on every edit. The dim
        // white_50 tint is only visual; onClick still checks for empty content itself.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateTopCount();
                if (s.toString().length() > 0) {
                    mSubmitBtn.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mSubmitBtn.setTextColor(getResources().getColor(R.color.white_50));
                }

            }
        });
    }

    /**
     * Shows how many of 200 characters remain. For example, 12 typed characters give count 188 and
     * the label 还可以输入188字. At 200 or more characters count is 0 or negative, so the label switches
     * and a long toast is shown again on every further change.
     */
    void updateTopCount() {

        if (topCount != null) {
            int count = 200 - (editText != null ? editText.getText().length() : 0);
            if (count > 0) {
                SpannableString sp = new SpannableString("还可以输入" + count + "字");
                // The span starts at index 5, the length of the fixed prefix, and ends after the
                // digits of count. For 188 it covers indexes 5 to 8, so only the number is drawn
                // in red.
                sp.setSpan(new ForegroundColorSpan(Color.RED),
                        5, (5 + String.valueOf(count).length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                topCount.setText(sp);
            } else {
                topCount.setText("不能再输入");
                ToastUtils.showLong("不能再输入");
            }
        }
    }

    /**
     * Takes a View parameter so it can act as a click handler; the keyboard is hidden before
     * finish while the EditText still has a window token.
     */
    public void onBackAction(View view) {

        hideInput();
        finish();
    }

    @Override
    protected void onDestroy() {

        // Hides the keyboard and dismisses a dialog that is still showing, so the dialog does not
        // outlive the activity window.
        hideInput2();
        if (uiProgressDlg != null && uiProgressDlg.isShowing()) {
            uiProgressDlg.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Unlike hideInput, this passes HIDE_NOT_ALWAYS, which leaves a keyboard that was shown with
     * SHOW_FORCED in place, and it does not catch exceptions.
     */
    public void hideInput2() {

        if (editText != null) {
            removeKeyboard(editText.getWindowToken());
        }
    }

    public void removeKeyboard(IBinder iBinder) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideInput() {

        try {
            if (editText != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.submit_comment) {
            // The text is trimmed first, and then every newline is removed, including inner ones.
            // For example, " a\nb " becomes "ab".
            String content = editText.getText().toString().trim();
            if (content != null) {
                content = content.replaceAll("\n", "");
            }
            // Input made only of spaces or newlines ends up empty here and gets the error toast
            // that matches the current title.
            if (!TextUtils.isEmpty(content)) {
                hideInput();
                // An empty UID from the personal-center helper is treated as not logged in, and
                // nothing is sent.
                if (TextUtils.isEmpty(LibFACPersonalCenterHelper.getUID())) {
                    ToastUtils.showShort("请登录个人中心");
                } else {
                    // The same 互动 test on the title selects both the request type here and the
                    // error message in the branch below.
                    if (mSubmitTitle.getText().toString().contains("互动")) {
                        doComment(content);
                    } else {
                        doFeedBack(content);
                    }
                }
            } else {
                if (mSubmitTitle.getText().toString().contains("互动")) {
                    ToastUtils.showLong("互动内容不能为空！");
                } else {
                    ToastUtils.showLong("意见反馈内容不能为空！");
                }
            }
        }
    }

    /**
     * Builds the comment form with an empty contact and a fixed score of "5". These pairs are
     * encoded in list order.
     */
    List<NameValuePair> getParams(String content, String mac) {

        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("contact", ""));
        params.add(new BasicNameValuePair("score", "5"));
        return params;
    }

    // Java原生态的方式进行POST请求
    public boolean javaHttpPost(String content, String mac) {

        // Holds a single address, so the loop below runs once; with more entries, res would
        // reflect only the last server tried.
        List<String> servers = new ArrayList<String>();
        List<NameValuePair> params = getParams(content, mac);
        servers.add(ApiHelper.getAddCommentAddress());
        StringBuilder builder = new StringBuilder();
        try {
            // Joins the pairs as name=value&name=value. Only values are URL-encoded as UTF-8, so a
            // space becomes "+": content "hi there" gives content=hi+there&contact=&score=5.
            for (Iterator<NameValuePair> ite = params.iterator(); ite.hasNext(); ) {
                NameValuePair pair = ite.next();
                builder.append(pair.getName())
                        .append("=")
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                if (ite.hasNext())
                    builder.append('&');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean res = false;

        LogHelper.i(TAG, "param:" + builder);
        // After URL encoding the string is pure ASCII, so the platform default charset used by
        // getBytes yields the same bytes as UTF-8.
        byte[] postData = builder.toString().getBytes();

        for (String server : servers) {
            // 打开连接
            HttpURLConnection con = null;
            DataOutputStream outputStream = null;
            try {
                LogHelper.d(TAG, "server:" + server);
                con = URLUtils.getNormalCon(server, true);
                con.setDoOutput(true);
                // Comments allow 20 s to connect; the feedback overload allows 5 s. Both allow 10
                // s to read.
                con.setConnectTimeout(20 * 1000);
                con.setReadTimeout(10 * 1000);
                con.setInstanceFollowRedirects(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                //添加请求头
                Map<String, String> headers = ApiHelper.getCommentHeaders(this, null);
                // addRequestProperty appends rather than replaces, so these headers sit alongside
                // the Content-Type set above.
                Set<String> keySet = headers.keySet();
                for (Iterator<String> it = keySet.iterator(); it.hasNext(); ) {
                    String key = it.next();
                    con.addRequestProperty(key, headers.get(key));
                }

                // The body is written and the stream is closed before getResponseCode, which is
                // the call that waits for the server's reply.
                con.connect();
                //得到输出流
                outputStream = new DataOutputStream(con.getOutputStream());
                outputStream.write(postData);
                outputStream.flush();
                outputStream.close();
                int statusCode = con.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    byte[] readStream = CommentUtils.readStream(con.getInputStream());
                    String result = new String(readStream, "UTF-8");
                    // Success means the substring "true" appears anywhere in the body. res is set
                    // before the JSON is parsed, so a reply without an "info" object throws into
                    // the catch but still returns true.
                    res = result.contains("true");
                    if (res) {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject task = jsonObject.getJSONObject("info");
                    }
                    LogHelper.i("---------", "javaHttpPost请求方式成功，返回数据如下：" + result);
                } else {
                    LogHelper.i("---------", "javaHttpPost方式请求失败: " + statusCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 断开连接
                if (con != null)
                    con.disconnect();
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    // Java原生态的方式进行POST请求
    public boolean javaHttpPost(String content, String author, String mac) {

        List<String> servers = new ArrayList<String>();
        // Feedback goes to its own endpoint, with headers built from teacherId instead of null.
        servers.add(ApiHelper.getAddFeedbackAddress());
        StringBuilder builder = new StringBuilder();
        try {
            // Encoding happens inside the try, so a failure in getParams or URLEncoder leaves the
            // body partly built and the request is still sent.
            List<NameValuePair> params = getParams(content, author, mac);
            for (Iterator<NameValuePair> ite = params.iterator(); ite.hasNext(); ) {
                NameValuePair pair = ite.next();
                builder.append(pair.getName())
                        .append("=")
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                if (ite.hasNext())
                    builder.append('&');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean res = false;

        LogHelper.i(TAG, "param:" + builder);
        byte[] postData = builder.toString().getBytes();

        for (String server : servers) {
            // 打开连接
            HttpURLConnection con = null;
            DataOutputStream outputStream = null;
            try {
                LogHelper.d(TAG, "server:" + server);
                con = URLUtils.getNormalCon(server, true);
                con.setDoOutput(true);
                con.setConnectTimeout(5 * 1000);
                con.setReadTimeout(10 * 1000);
                con.setInstanceFollowRedirects(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                //添加请求头
                Map<String, String> headers = ApiHelper.getFeedbackHeaders(this, teacherId);
                Set<String> keySet = headers.keySet();
                for (Iterator<String> it = keySet.iterator(); it.hasNext(); ) {
                    String key = it.next();
                    con.addRequestProperty(key, headers.get(key));
                }

                con.connect();
                //得到输出流
                outputStream = new DataOutputStream(con.getOutputStream());
                outputStream.write(postData);
                outputStream.flush();
                outputStream.close();
                int statusCode = con.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    byte[] readStream = CommentUtils.readStream(con.getInputStream());
                    String result = new String(readStream, "UTF-8");
                    // As with comments, the "true" substring decides the result before the numeric
                    // "id" is read, so a missing id does not change res.
                    res = result.contains("true");
                    if (res) {
                        JSONObject jsonObject = new JSONObject(result);
                        int postId = jsonObject.getInt("id");
                    }
                    LogHelper.i("---------", "javaHttpPost请求方式成功，返回数据如下：" + result);
                } else {
                    LogHelper.E("---------", "javaHttpPost方式请求失败: " + statusCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 断开连接
                if (con != null)
                    con.disconnect();
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    /**
     * Sends the user name as contact and derives role from teacherId: empty or null gives "0", and
     * any other value, including the default "0", gives "1".
     */
    List<NameValuePair> getParams(String content, String author, String mac) {

        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("contact", author));
        params.add(new BasicNameValuePair("role", (TextUtils.isEmpty(teacherId) ? "0" : "1")));
        return params;
    }

    /**
     * The default "0" is non-empty, so role "1" is sent unless a feedback Intent replaced it.
     */
    String teacherId = "0";

    /**
     * Runs on the executor thread, so the network call stays off the main thread, and every UI
     * step is posted to innerHandler. The 500 ms pause lets the thanks toast appear before the
     * screen closes. It also counts toward waitHandling's 600 ms minimum: a 200 ms request plus
     * 500 ms totals 700, so no extra wait is added.
     */
    void doFeedBack(final String content) {

        waitHandling("正在提交中", new Runnable() {
            @Override
            public void run() {

                boolean res = javaHttpPost(content,
                        LibFACPersonalCenterHelper.getUserName(),
                        CommentUtils.getMac(SubmitActivity.this));
                if (res) {
                    innerHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            ToastUtils.showShort("感谢您的意见反馈");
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

                            editText.setText("");
                            finish();
                        }
                    });
                } else {
                    innerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort("提交失败了, 待会儿再试试吧...");
                        }
                    });
                    // On failure the screen stays open with the text kept, so the user can retry;
                    // the short sleep still counts toward the dialog's minimum display time.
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
     * Same flow as doFeedBack, but it uses the comment request and sets RESULT_OK before
     * finishing, so the calling screen can tell that a comment was added.
     */
    private void doComment(final String content) {

        waitHandling("正在提交中", new Runnable() {
            @Override
            public void run() {

                boolean res = javaHttpPost(content,
                        CommentUtils.getMac(SubmitActivity.this));
                if (res) {
                    innerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort("感谢您的互动");
                            // Posted before finish in the later Runnable, so the result is set by
                            // the time the activity closes.
                            setResult(RESULT_OK);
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
                            editText.setText("");
                            finish();
                        }
                    });
                } else {
                    innerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort("提交失败了, 待会儿再试试吧...");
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
     * Created during field initialisation on the main thread, so the no-argument Handler binds to
     * the main looper and its posted Runnables touch views on the UI thread.
     */
    Handler innerHandler = new Handler();

    /**
     * Created lazily by showWaitingDlg and reused for each submit; onDestroy and waitHandling
     * dismiss it.
     */
    AlertDialog uiProgressDlg;

    /**
     * The dialog must already be shown and its layout set before textView1 can be looked up, which
     * is why showWaitingDlg is called first.
     */
    protected void waitHandling(String alertInfo, final Runnable runnable) {

        showWaitingDlg();
        if (!TextUtils.isEmpty(alertInfo)) {
            TextView textView = (TextView) uiProgressDlg.findViewById(R.id.textView1);
            textView.setText(alertInfo);
        }
        // Hands the work to the shared executor from MiscUtils, so the Runnable passed in must not
        // touch views directly.
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                long tmp = System.currentTimeMillis();

                runnable.run();

                // 等待框至少显示600毫秒
                tmp = 600 - (System.currentTimeMillis() - tmp);

                if (tmp > 0) {
                    try {
                        Thread.sleep(tmp);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


                if (innerHandler != null) {
                    // The dismiss is posted to the main thread, after any toasts and finish calls
                    // the work posted earlier.
                    innerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (uiProgressDlg != null)
                                uiProgressDlg.dismiss();
                        }
                    });
                }
            }
        });
    }

    static String mac = null;

    private void showWaitingDlg() {

        if (uiProgressDlg == null) {
            uiProgressDlg = new AlertDialog.Builder(SubmitActivity.this,
                    R.style.ProgressDlg).create();
            // With both cancel options off, back and outside touches cannot close the dialog; only
            // the posted dismiss or onDestroy does.
            uiProgressDlg.setCancelable(false);
            uiProgressDlg.setCanceledOnTouchOutside(false);
        }
        uiProgressDlg.show();
        // Set after show because AlertDialog installs its own layout when first shown, which would
        // replace a layout set earlier. The view is set again on each call.
        uiProgressDlg.setContentView(R.layout.lib_fac_dlg_download_waiting);
    }
}
