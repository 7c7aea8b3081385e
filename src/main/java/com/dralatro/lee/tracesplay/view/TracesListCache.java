/*
 * A LinearLayout holding one ImageView per cached page, filled from a PageManager on demand.
 * getTrackCacheAt returns the child at a position, first appending a view for every missing index
 * up to it. Each new view shows manager.getCacheBitmap for its index, is tagged with that index
 * and sized to the manager's sub width and height.
 */
package com.dralatro.lee.tracesplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralatro.tutor.whiteboard.core.PageManager;

public class TracesListCache extends LinearLayout {

    
	public TracesListCache(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
	    if(!(child instanceof ImageView)) {
	        // Rejecting other children keeps the ImageView casts in getTrackCacheAt valid.
	        throw new ClassFormatError("now only support ImageView");
	    }
	    super.addView(child, index, params);
	}
	public ImageView getTrackCacheAt(int pos, PageManager manager) {
		
	    if(pos < getChildCount()) {
			return (ImageView) getChildAt(pos);
	    } else {
	        // Example: with 2 children and pos 4, views for indexes 2, 3 and 4 are appended.
	        for(int i=getChildCount();i <= pos; i++) {
	            addCacheTrack(i,manager);
	        }
	        
	    }
	    return (ImageView) getChildAt(pos);
	}
	
	
	private void addCacheTrack(int pos, PageManager manager) {
        ImageView img = new ImageView(getContext());
        img.setImageBitmap(manager.getCacheBitmap(pos));
        img.setTag(pos);
        addView(img, new LayoutParams(manager.getSubWidth(),manager.getSubHeight()));
    }

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	
}
