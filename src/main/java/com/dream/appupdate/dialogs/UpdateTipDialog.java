/*
 * Builds an update prompt on BaseDialog showing an icon, app name, new version name, update notes
 * and two buttons. The setters only store values; getDialogView reads them when BaseDialog first
 * builds the dialog, so they must be called before show(). The inflated MiddleView reports its
 * width through a callback, and the callback posts a Runnable that sets the content layout's width
 * to a fraction of the display width.
 */
package com.dream.appupdate.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.appupdate.AppUpdate.Utils;
import com.dream.appupdate.R;

public class UpdateTipDialog extends BaseDialog{
	
	
	private ImageView appIcon;
	private TextView appNameTxt,appVersionNameTxt,updateContentTxt;
	private Button positiveButton,negativeButton;
	
	private String appName,appVersionName,updateConent,positive,negative;
	private int iconId = 0;
    private Display display;
	int layoutRes = R.layout.rb_app_update_update_dialog_view;
	private View.OnClickListener positiveButtonListener = null,negativeButtonListener = null;
	
	LinearLayout layout_2;
	/**
	 * Width fraction of the display: 0.95 in portrait, switched to 0.6 in the callback when
	 * landscape; for a 1080-pixel portrait display the content gets (int)(1080 * 0.95) = 1026
	 * pixels.
	 */
	private float coefficient = 0.95f;
	private boolean isLandScape = false;
	public UpdateTipDialog(Context context, int theme) {
		super(context, theme);
        WindowManager windowManager=(WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
        display=windowManager.getDefaultDisplay();
		// Only this constructor reads the orientation; the other two leave isLandScape false and
		// so always size as portrait.
		isLandScape = Utils.isScreenChange(context);
	}
	
	public UpdateTipDialog(Context context, int theme, int viewId) {
		super(context, theme, viewId);
        display=((WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();

	}

	public UpdateTipDialog(Context context, int theme, View dialogView) {
		super(context, theme, dialogView);
        display=((WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	@Override
	public View getDialogView() {
		// Inflates a fresh layout on every call, ignoring the view, id and cache kept by
		// BaseDialog.
		MiddleView v = (MiddleView) LayoutInflater.from(getContext()).inflate(layoutRes, null);
		layout_2 = (LinearLayout) v.findViewById(R.id.rb_app_update_content_layout);

		//回调界面宽度，用来设置layout width 根据手机屏幕变化百分比
		v.setOnLayoutCallBack(new MiddleView.OnLayoutCallBack() {
			public void callBack(int width) {
				if (isLandScape) {
					coefficient = 0.6f;
					layout_2.post(setLandParamsAction);
				} else {
					layout_2.post(setPortParamsAction);
				}
			}
		});
		
		appIcon = (ImageView) v.findViewById(R.id.rb_app_update_app_icon);
		// iconId keeps its default 0 unless setIconId ran before the view was built.
		appIcon.setImageResource(iconId);
		appNameTxt = (TextView) v.findViewById(R.id.rb_app_update_app_name);
		appNameTxt.setText(appName);
		appVersionNameTxt = (TextView) v.findViewById(R.id.rb_app_update_version_name);
		appVersionNameTxt.setText(getContext().getString(R.string.rb_app_update_version)+appVersionName);
		
		updateContentTxt = (TextView) v.findViewById(R.id.rb_app_update_updata_detail);
		updateContentTxt.setText(updateConent);
		
		positiveButton = (Button) v.findViewById(R.id.rb_app_update_positive_btn);
		positiveButton.setText(TextUtils.isEmpty(positive) ? "OK" : positive);
		// A supplied listener replaces the default dismiss, so the dialog then stays open unless
		// that listener dismisses it; with no text the button reads OK.
		positiveButton.setOnClickListener(positiveButtonListener != null ? positiveButtonListener : new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		negativeButton = (Button) v.findViewById(R.id.rb_app_update_negative_btn);
		negativeButton.setOnClickListener(negativeButtonListener != null ? negativeButtonListener : new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// A null or empty label shows Cancel.
		negativeButton.setText(TextUtils.isEmpty(negative) ? "Cancel" :negative);

		return v;
	}

	Runnable setLandParamsAction = new Runnable() {
		public void run() {
			// The land and port actions differ only through coefficient, which the callback sets
			// before posting; both left-align the layout and stack its children vertically.
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int)(display.getWidth()*coefficient),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParams.gravity = Gravity.LEFT;
			layout_2.setLayoutParams(linearParams);
			layout_2.setOrientation(LinearLayout.VERTICAL);
		}
	};

	Runnable setPortParamsAction = new Runnable() {
		public void run() {
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int)(display.getWidth()*coefficient),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParams.gravity = Gravity.LEFT;
			layout_2.setLayoutParams(linearParams);
			layout_2.setOrientation(LinearLayout.VERTICAL);
		}
	};

	public void setIconId(int resId){
		this.iconId=resId;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}
	/**
	 * set the new version name
	 * @param appVersionName
	 */
	public void setAppVersionName(String appVersionName){
		this.appVersionName = appVersionName;
	}

	public void setUpdataConent(String updateConent) {
		this.updateConent = updateConent;
	}
	
	public void setPositiveButton(String string,
			View.OnClickListener listener) {
		this.positive = string;
		this.positiveButtonListener = listener;
	}
	
	public void setNegativeButton(String string, View.OnClickListener listener) {
		this.negative = string;
		this.negativeButtonListener = listener;
	}
}
