/*
 * Shows a loading image turned in twelve steps: onCircle(i) sets the rotation to i times 30
 * degrees, so i=3 gives 90.
 */
package com.dralatro.lee.tracesplay.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dralatro.lee.tracesplay.R;

public class CircleProgressView extends AbstractLoopView {

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCount(12);
        setBackgroundResource(R.drawable.traces_player_dialog_loading0001);
    }

    @Override
    public void onCircle(int i) {
        setRotation(i * (360/12));
    }

}
