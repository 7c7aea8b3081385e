package com.dralatro.oneononetutor.user.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of the personal-info rows. It sits inside a scrolling page, so it measures tall enough to
 * show every row instead of scrolling itself.
 */
public class PersonalListView extends ListView {

	public PersonalListView(Context context) {
		super(context);
	}

	public PersonalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PersonalListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
