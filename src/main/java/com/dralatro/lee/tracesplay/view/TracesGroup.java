/*
 * A RelativeLayout that tells a TracesPlayerLayout.SizeSuccessListener when it has a usable size,
 * and reports its inner area. onSizeChanged calls the listener on every size change where both
 * width and height are above zero, so it can be called more than once, and not at all if no
 * listener is set yet.
 */
package com.dralatro.lee.tracesplay.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.dralatro.lee.TracesPlayerActivity;

public class TracesGroup extends RelativeLayout{

	TracesPlayerLayout.SizeSuccessListener listener;
	
	public TracesGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
/**
 * Returns the view's inner size, excluding padding.
 *
 * @return point x->inner width, y->inner height
 */
public Point getViewRealWidthHeight(int virtualWidth, int virtualHeight) {
    Point point = new Point();
    // Example: 800 px wide with 20 px padding on each side gives x = 760.
    point.x = getWidth() - getPaddingLeft() -getPaddingRight();
    point.y = getHeight() - getPaddingTop() - getPaddingBottom();

    if (TracesPlayerActivity.isTablet(getContext())) {
    }
    return point;
}

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
		if(w > 0 && h > 0) {
		    if(listener != null) {
		    	Log.d("MyGroup","w="+w+",h="+h);
		    	listener.onInitSuccess();
		    }
	    }
    }

	public void setOnSizeSuccessListener(
			TracesPlayerLayout.SizeSuccessListener listener) {
		this.listener = listener;
	}
}
