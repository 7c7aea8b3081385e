/*
 * Acts as a title bar built from inflated XML. Once inflation finishes it binds the title, a back
 * view and a right-hand text action, and wires the back view to the hosting Activity's back
 * handling. Setters then change the title and the right action's text, look, visibility and
 * clickability.
 */
package com.dralatro.oneononetutor.user.views;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatro.libshare.R;

public class CustomToolbar extends RelativeLayout{

	private TextView title;
	private View back;
	private TextView rightText;
	
	public CustomToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Animates child changes such as the right text appearing or disappearing.
		setLayoutTransition(new LayoutTransition());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		title = (TextView) findViewById(R.id.title);
		back = findViewById(com.dralatro.justalkstudent.R.id.back);
		rightText = (TextView) findViewById(com.dralatro.justalkstudent.R.id.action_my_text);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back does nothing when the view's context is not an Activity, for example a
				// wrapped context.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).onBackPressed();
				}
			}
		});
	}
	
	public void setRightText(int resId) {
		rightText.setText(getResources().getString(resId));
	}
	
	public void setRightTextBackgroundResource(int resId) {
		rightText.setBackgroundResource(resId);
	}

	public void setTitle(String text) {
		title.setText(text);
	}
	
	public void setTitle(int resId) {
		title.setText(getResources().getString(resId));
	}
	
	/**
	 * Registering a listener also makes the right text visible, so no separate setRightVisibility
	 * call is needed.
	 */
	public void setOnRightClick(View.OnClickListener click) {
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(click);
	}
	
	public void setRightVisibility(int visibility) {
		rightText.setVisibility(visibility);
	}
	
	public void setRightClick(boolean clickable){
		rightText.setClickable(clickable);
		rightText.setEnabled(clickable);
	}
	
	public TextView getRightText() {
		return rightText;
	}
	
	public void setTitleColor(int color){
		title.setTextColor(color);
	}
}
