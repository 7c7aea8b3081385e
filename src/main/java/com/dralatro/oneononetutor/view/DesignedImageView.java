/*
 * Image view that takes all its behaviour from SmoothClickImageView; the one- and two-argument
 * constructors chain to the three-argument one with null attributes and style 0.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.util.AttributeSet;

public class DesignedImageView extends SmoothClickImageView {
    private int mLength = 0;

    public DesignedImageView(Context context) {
        this(context, null);
    }

    public DesignedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DesignedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
