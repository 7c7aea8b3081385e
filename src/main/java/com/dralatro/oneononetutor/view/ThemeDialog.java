/*
 * Confirmation dialog with a title, a message, up to two buttons and an optional progress
 * indicator. Each setter stores its value in a field and, once onCreate has found the views, also
 * writes it to the view straight away. onCreate applies everything stored so far, so values can be
 * set before or after the dialog is created. Every setter returns the dialog so calls can be
 * chained. The buttons and the divider between them are switched on only in onCreate, based on
 * which listeners exist at that moment.
 */
package com.dralatro.oneononetutor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;
import com.dralatro.libcommon.Utils;

public class ThemeDialog extends Dialog {
    TextView dialogTitle;
    TextView dialogInfo;
    Button certainBtn;
    Button cancelBtn;
    View btnDivision;
    ProgressBar progress;
    /**
     * Listeners double as switches: onCreate makes a button visible only if its listener is
     * non-null by then.
     */
    View.OnClickListener certainListener = null;
    View.OnClickListener cancelListener = null;
    String title;
    String info;
    String cancelBtnTxt;
    String certainBtnTxt;
    boolean isLoading = false;

    public ThemeDialog(Context context) {
        super(context);
    }

    public ThemeDialog(Context context, int theme) {
        super(context, theme);
    }

    protected ThemeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_theme_layout);
        dialogTitle = (TextView) findViewById(R.id.dialog_title);
        dialogInfo = (TextView) findViewById(R.id.dialog_info);
        certainBtn = (Button) findViewById(com.jit.video.R.id.btn_certain);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        btnDivision = findViewById(R.id.btn_division);
        progress = (ProgressBar) findViewById(R.id.loading_gray);
        // Null or empty text keeps whatever the layout shows by default.
        if (!TextUtils.isEmpty(title)) {
            dialogTitle.setText(title);
        }
        if (!TextUtils.isEmpty(info)) {
            dialogInfo.setText(info);
        }
        // Visibility is only raised here, and only at creation. A listener set afterwards is
        // attached to the button but does not change its visibility.
        if (cancelListener != null) {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(cancelListener);
        }
        if (!TextUtils.isEmpty(cancelBtnTxt)) {
            cancelBtn.setText(cancelBtnTxt);
        }
        if (certainListener != null) {
            certainBtn.setVisibility(View.VISIBLE);
            certainBtn.setOnClickListener(certainListener);
        }
        if (!TextUtils.isEmpty(certainBtnTxt)) {
            certainBtn.setText(certainBtnTxt);
        }
        // The divider appears only when both buttons ended up visible.
        if (certainBtn.getVisibility() == View.VISIBLE && cancelBtn.getVisibility() == View.VISIBLE) {
            btnDivision.setVisibility(View.VISIBLE);
        }
        if (this.isLoading) {
            progress.setVisibility(View.VISIBLE);
        }
        Utils.setDialogAnimations(this);
    }

    public ThemeDialog setDialogTitle(String title) {
        this.title = title;
        // Before onCreate the view is still null, so only the field is set, and onCreate applies
        // it later.
        if (this.dialogTitle != null) {
            this.dialogTitle.setText(title);
        }
        return this;
    }

    public ThemeDialog setDialogInfo(String info) {
        this.info = info;
        if (this.dialogInfo != null) {
            this.dialogInfo.setText(info);
        }
        return this;
    }

    /**
     * Replacing the listener after creation rebinds the button but leaves its visibility as
     * onCreate set it.
     */
    public ThemeDialog setCertainBtnListener(View.OnClickListener listener) {
        certainListener = listener;
        if (certainBtn != null) {
            certainBtn.setOnClickListener(certainListener);
        }
        return this;
    }

    public ThemeDialog setCancelBtnListener(View.OnClickListener listener) {
        cancelListener = listener;
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(cancelListener);
        }
        return this;
    }

    /**
     * The label is stored even if it is null. onCreate skips a null or empty label, but after
     * creation the label is written to the button as given. The listener is then handled by the
     * one-argument overload.
     */
    public ThemeDialog setCertainBtnListener(String text, View.OnClickListener listener) {
        certainBtnTxt = text;
        if (certainBtn != null) {
            certainBtn.setText(certainBtnTxt);
        }
        return setCertainBtnListener(listener);
    }

    public ThemeDialog setCancelBtnListener(String text, View.OnClickListener listener) {
        cancelBtnTxt = text;
        if (cancelBtn != null) {
            cancelBtn.setText(cancelBtnTxt);
        }
        return setCancelBtnListener(listener);
    }

    /**
     * Shows the loading indicator when the dialog is created.
     */
    public ThemeDialog setIsLoading(boolean isLoading) {
        // The flag is read only in onCreate, so calling this after creation changes the flag but
        // not the progress bar.
        this.isLoading = isLoading;
        return this;
    }

    public boolean isLoading() {
        return this.isLoading;
    }
}
