package com.dralatro.yu.feekbackandcomment.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's name for the round avatar view.
 */
public class CircleImageView extends com.dralatro.tutor.whiteboard.view.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
