/*
 * Wraps an android.app.Dialog that is built lazily on the first show(), using the view from
 * getDialogView, which subclasses override. Because init runs once, setCancelable must be called
 * before that first show to take effect; the dismiss listener field is read at dismissal time, so
 * it can be set at any point.
 */
package com.dream.appupdate.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

public class BaseDialog {
	private static final String TAG = "BaseDialog";
	Dialog mDialog;
	
	private View dialogView = null;
	private Context mContext;
	private int mTheme;
	private int dialogViewId;
	private boolean cancelable = true;
	DialogDismissListener listener;
	

	public BaseDialog(Context context, int theme) {
		this.mContext = context;
		this.mTheme = theme;
	}

	public BaseDialog(Context context, int theme, int viewId) {
		this.mContext = context;
		this.mTheme = theme;
		this.dialogViewId = viewId;
	}

	public BaseDialog(Context context, int theme, View dialogView) {
		this.mContext = context;
		this.mTheme = theme;
		this.dialogView = dialogView;
	}
	
	private void init() {
		mDialog = new Dialog(mContext, mTheme);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(getDialogView());
		// When not cancelable, the key listener consumes the back key so it cannot close the
		// dialog.
		if (!cancelable) {
			mDialog.setOnKeyListener(new DialogOnKeyListener());
		}
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(listener != null){
					listener.onDismiss();
				}
			}
		});
	}

	public void setOnDismissListener(DialogDismissListener listener){
		this.listener = listener;
	}
	
	/**
	 * Returns the cached view if set; otherwise inflates dialogViewId, or falls back to an empty
	 * View when the id is 0, and caches the result.
	 */
	public View getDialogView() {
		if(dialogView == null){
			if(dialogViewId != 0){
				dialogView = LayoutInflater.from(mContext).inflate(dialogViewId, null);
			}else {
				dialogView = new View(mContext);
			}
		}
		return this.dialogView;
	}
	

	public void show(){
		if(mDialog == null)
			init();
		mDialog.show();
	}
	
	/**
	 * Does nothing before the first show or when the dialog is already hidden.
	 */
	public void dismiss(){
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}

	public void setDialogView(View dialogView) {
		this.dialogView = dialogView;
	}
	public Context getContext(){
		return mContext;
	}
	
	class DialogOnKeyListener implements DialogInterface.OnKeyListener{

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true consumes back-key events whose repeat count is 0; other keys keep
			// their default handling.
			return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0;
		}
		
	}

	public void setCancelable(boolean b) {
		cancelable = b;
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	public void cancel() {
		if (mDialog != null) {
			mDialog.cancel();
		}
		
	}
	
	public interface DialogDismissListener{
		/**
		 * on Dialog dismiss
		 */
		public void onDismiss();
	}
}
