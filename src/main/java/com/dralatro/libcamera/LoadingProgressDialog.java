/*
 * Progress dialog with a custom layout whose message TextView is hidden while the message is
 * empty. setMessage stores the text, so text set before onCreate inflates the layout is applied
 * there.
 */
package com.dralatro.libcamera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class LoadingProgressDialog extends ProgressDialog {
    private String message;
    private TextView msg;
    public LoadingProgressDialog(Context context) {
        super(context);
    }
    public LoadingProgressDialog(Context context, int theme) {
        super(context, theme);
    }
    /**
     * Builds the themed dialog, which does not close on outside touches, and sets the window
     * gravity to centre.
     */
    public static LoadingProgressDialog createLPD(Context context){
        LoadingProgressDialog lpd = new LoadingProgressDialog(context, R.style.loadingStyle);
        lpd.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams wl = lpd.getWindow().getAttributes();
        wl.gravity = Gravity.CENTER;
        return lpd;
    }
    /**
     * Replaces ProgressDialog's message handling with the custom TextView; a null argument throws
     * at toString.
     */
    public void setMessage(CharSequence message) {
        this.message = message.toString();
        setMsg(this.message);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_progress_dialog);
        msg = (TextView) findViewById(R.id.message);
        setMsg(message);
    }
    /**
     * Does nothing before onCreate finds the view. Null or empty text uses GONE, so the view takes
     * no space.
     */
    private void setMsg(String message) {
        if (msg != null) {
            if (message == null || message.isEmpty()) {
                msg.setVisibility(View.GONE);
            } else {
                msg.setVisibility(View.VISIBLE);
                msg.setText(message);
            }

        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }
}
