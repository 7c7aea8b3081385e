/*
 * Modal status dialog for a submit-style action. It opens in the in-progress state with a spinner
 * and cannot be cancelled. Callers then switch it to success or failure through setSubmitStatus,
 * which shows an icon, makes the dialog cancelable and closes it 100 ms later through a Handler.
 * The optional msg replaces the default verb in every status text, and any pending close is
 * dropped when the window detaches.
 */
package com.dralatro.oneononetutor.square.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;
import com.dralatro.libcommon.Utils;

public class CommonSubmitDialog extends AlertDialog {

    protected CommonSubmitDialog(Context context, int theme) {
        super(context, theme);
    }

    public CommonSubmitDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    private ProgressBar mSubmitBar;
    private ImageView mSubmitResultImg;
    private TextView mSubmitStatus;
    /**
     * Runs the delayed dismiss; its queue is cleared in onDetachedFromWindow.
     */
    private Handler mHandler = new Handler();
    private String msg;
    public static final String DEFULT_MSG = "提交";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features cannot be
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_submit_dlg);
        mSubmitBar = (ProgressBar) findViewById(R.id.submit_progress);
        mSubmitResultImg = (ImageView) findViewById(R.id.submit_result_img);
        mSubmitStatus = (TextView) findViewById(R.id.submit_status);
        setIsCancelable(false);
        // The views exist only from here on; setSubmitStatus calls made before onCreate do nothing
        // because of its null check.
        setSubmitStatus(SubmitType.SUBMIT);
        Utils.setDialogAnimations(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHandler != null) {
            // Drops any pending delayed dismiss so it does not run against a window that has
            // already gone.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void setIsCancelable(boolean isCancelable) {
        setCancelable(isCancelable);
        setCanceledOnTouchOutside(isCancelable);
    }

    /**
     * Hides both the spinner and the icon, then shows only the one the state needs. The text is 正在
     * + msg, msg + 成功 or msg + 失败; for example, msg 保存 gives 正在保存, then 保存成功. With no msg the verb
     * 提交 is used.
     */
    public void setSubmitStatus(SubmitType type) {
        if (mSubmitStatus != null) {
            mSubmitBar.setVisibility(View.GONE);
            mSubmitResultImg.setVisibility(View.GONE);
            switch (type) {
                case SUBMIT:
                    mSubmitBar.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(msg)) {
                        mSubmitStatus.setText("正在提交");
                    } else {
                        mSubmitStatus.setText("正在" + msg);
                    }
                    setIsCancelable(false);
                    break;
                case SUCCESS:
                    mSubmitResultImg.setVisibility(View.VISIBLE);
                    mSubmitResultImg.setImageResource(R.drawable.pop_window_icon_tips_successful);
                    if (TextUtils.isEmpty(msg)) {
                        mSubmitStatus.setText("提交成功");
                    } else {
                        mSubmitStatus.setText(msg + "成功");
                    }
                    setIsCancelable(true);
                    dismissDialog();
                    break;
                case FAIL:
                    mSubmitResultImg.setVisibility(View.VISIBLE);
                    mSubmitResultImg.setImageResource(R.drawable.pop_window_icon_tips_failure);
                    if (TextUtils.isEmpty(msg)) {
                        mSubmitStatus.setText("提交失败");
                    } else {
                        mSubmitStatus.setText(msg + "失败");
                    }
                    setIsCancelable(true);
                    dismissDialog();
                    break;
            }
        }

    }

    public String getMsg() {
        return msg;
    }

    /**
     * Affects only the text of later setSubmitStatus calls; text already shown is not rewritten.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Recreates the Handler if it is null and closes the dialog after 100 ms, so the result text
     * stays visible for a moment. isShowing skips the dismiss if the dialog has already closed.
     */
    private void dismissDialog() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, 100L);
    }

    public enum SubmitType {
        SUBMIT,
        SUCCESS,
        FAIL,
    }
}
