/*
 * Shows download progress on BaseDialog: app name, version, a progress bar with a percent label
 * and a cancel button. setProgress only updates widgets once getDialogView has built them; calls
 * before that are logged and dropped, and getDialogView replays the last stored value. As in the
 * tip dialog, a layout callback posts a Runnable that sizes the content to a fraction of the
 * display width.
 */
package com.dream.appupdate.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.appupdate.AppUpdate.Utils;
import com.dream.appupdate.R;

import java.text.NumberFormat;

public class UpdatingDialog extends BaseDialog{
	private static final String TAG = "UpdatingDialog";
	private TextView appNameTxt,versionNameTxt,progressTxt;
	private LinearLayout contentLayout;
	private String appName,versionName;
	private ProgressBar mProgressBar;
    private Display display;
	private View.OnClickListener cancelListener = null;
	private Button cancelBtn;
	private int mProgress = 0;
	/**
	 * 0.95 of the display width in portrait, 0.6 in landscape; a 1920-pixel landscape display
	 * gives (int)(1920 * 0.6) = 1152 pixels.
	 */
	private float coefficient = 0.95f;
	private boolean isLandScape = false;
	public UpdatingDialog(Context context, int theme) {
		super(context, theme);
        WindowManager windowManager=(WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
        display=windowManager.getDefaultDisplay();
		// Only this constructor detects landscape; the others leave isLandScape false.
		isLandScape = Utils.isScreenChange(context);
	}
	
	public UpdatingDialog(Context context, int theme, int viewId) {
		super(context, theme, viewId);
        display=((WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
	}
	
	public UpdatingDialog(Context context, int theme, View dialogView) {
		super(context, theme, dialogView);
        display=((WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
	}
	
	@Override
	public View getDialogView() {
		MiddleView dialogView = (MiddleView) LayoutInflater.from(getContext()).inflate(R.layout.rb_app_update_updating_dialog_view, null);
		contentLayout=(LinearLayout) dialogView.findViewById(R.id.rb_app_update_updating_content_layout);

		//获取屏幕宽度，用来设置layout width 根据手机屏幕变化百分比
		dialogView.setOnLayoutCallBack(new MiddleView.OnLayoutCallBack() {
			public void callBack(int width) {
				if (isLandScape) {
					coefficient = 0.6f;
					contentLayout.post(setLandParamsAction);
				} else {
					contentLayout.post(setPortParamsAction);
				}
			}
		});
		
		appNameTxt = (TextView) dialogView.findViewById(R.id.rb_app_update_updating_app_name);
		appNameTxt.setText(appName);
		versionNameTxt = (TextView) dialogView.findViewById(R.id.rb_app_update_updating_version_name);
		versionNameTxt.setText(getContext().getString(R.string.rb_app_update_version)+versionName);
		
		mProgressBar = (ProgressBar) dialogView.findViewById(R.id.rb_app_update_progressBar);
		progressTxt = (TextView) dialogView.findViewById(R.id.rb_app_update_progress_txt);
		
		// Replays the last progress that reached the widgets, which is 0 for a new dialog.
		setProgress(mProgress);
		cancelBtn = (Button) dialogView.findViewById(R.id.rb_app_update_cancel_btn);
		// The cancel button dismisses the underlying Dialog directly, which still fires the
		// dismiss listener registered by BaseDialog.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});
		return dialogView;
	}
	

	Runnable setLandParamsAction = new Runnable() {
		public void run() {
			// Both actions use the same width formula; landscape sizing comes only from the
			// coefficient changed before posting.
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int)(display.getWidth() * coefficient), LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParams.gravity = Gravity.LEFT;
			contentLayout.setLayoutParams(linearParams);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
		}
	};

	Runnable setPortParamsAction = new Runnable() {
		public void run() {
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int)(display.getWidth()* coefficient), LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParams.gravity = Gravity.LEFT;
			contentLayout.setLayoutParams(linearParams);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
		}
	};

	public void setAppName(String appName) {
		this.appName = appName;
	}
	/**
	 * set the new version name
	 * @param versionName
	 */
	public void setVersionName(String versionName){
		this.versionName = versionName;
	}
	
	/**
	 * The label treats progress as a percent: 42 becomes 0.42, which the percent formatter with no
	 * fraction digits renders as 42% in a locale such as English, while the bar takes 42 as is.
	 */
	public void setProgress(int progress) {
		if (mProgressBar != null
				&& progressTxt != null) 
		{
			// mProgress is updated only here, so values passed before the views exist are not
			// remembered.
			mProgress = progress;
			mProgressBar.setProgress(progress);
			NumberFormat mProgressFormat = NumberFormat.getPercentInstance();
			mProgressFormat.setMaximumFractionDigits(0);
			String percentFormat = mProgressFormat.format(progress/100.0);
			
			SpannableString sp = new SpannableString(percentFormat);
			// Both spans cover every character but the last, so in a label like 42% the digits get
			// 23-pixel black text while the percent sign keeps the view's own style.
			sp.setSpan(new AbsoluteSizeSpan(23), 0, percentFormat.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, percentFormat.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			progressTxt.setText(sp);
		}else {
			Log.e(TAG, "set progress error..");
		}
	}
}
