/*
 * Loading dialog with its own layout, whose text line is shown or hidden depending on the message.
 * The message is cached because setMessage may run before onCreate has found the text view;
 * onCreate then applies the cached text.
 */
package com.dralatro.login.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dralatro.login.R;

public class LoadingProgressDialog extends ProgressDialog{

    private TextView msg;

    public LoadingProgressDialog(Context context) {
        super(context);
    }

    public LoadingProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static LoadingProgressDialog createLPD(Context c){
        // Built with loadingStyle and made non-cancelable, so neither the back key nor a touch
        // outside closes it.
        LoadingProgressDialog lpd = new LoadingProgressDialog(c, R.style.loadingStyle);
        lpd.setCanceledOnTouchOutside(false);
        lpd.setCancelable(false);
        lpd.getWindow().getAttributes().gravity = Gravity.CENTER;
        return lpd;
    }

    private String message;
    @Override
    public void setMessage(CharSequence message) {
        // Does not call the ProgressDialog version; a null message becomes an empty string, which
        // hides the text view.
        this.message = message == null ? "" : message.toString();
        setMsg(this.message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_loading);
        msg = (TextView) findViewById(R.id.loading_txt);
        setMsg(message);
    }

    private void setMsg(String message){
        if(msg != null){
            if(message != null && !message.isEmpty()){
                msg.setVisibility(View.VISIBLE);
                msg.setText(message);
            }else{
                msg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }
}
