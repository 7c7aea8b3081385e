/*
 * Shows a dialog with two tappable rows, one for taking a photo and one for picking from the
 * album. The rows are bound in the constructor, so callers attach a listener to each row through
 * the chained setters right after construction.
 */
package com.dralatro.oneononetutor.user.views;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dralatro.justalkstudent.R;

public class ChangeAvatarDialog extends Dialog {

	private Context mContext;
	private LinearLayout mTakePhotoLinearLayout;
	private LinearLayout mSelectFromAlbumLinearLayout;

	public ChangeAvatarDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initViews();
	}

	private void initViews() {
		setContentView(View.inflate(mContext, R.layout.dialog_change_avatar, null));
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Width comes from the display, not the layout: a 1080-pixel-wide screen gives (int)(1080
		// * 0.85) = 918 pixels, while the height follows the content.
		params.width = (int) (dm.widthPixels * 0.85);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
		
		mTakePhotoLinearLayout = (LinearLayout) findViewById(R.id.ll_take_photo);
		mSelectFromAlbumLinearLayout = (LinearLayout) findViewById(R.id.ll_select_from_album);
	}

	/**
	 * Returns the dialog itself so both listeners and show() can be chained.
	 */
	public ChangeAvatarDialog setOnTakePhotoListener(View.OnClickListener onClickListener) {
		mTakePhotoLinearLayout.setOnClickListener(onClickListener);
		return this;
	}

	public ChangeAvatarDialog setOnSelectFromAlbumListener(View.OnClickListener onClickListener) {
		mSelectFromAlbumLinearLayout.setOnClickListener(onClickListener);
		return this;
	}

}
