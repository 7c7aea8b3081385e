package com.dralatro.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatro.login.R;

/**
 * The tip strip at the top of the login screens. It lies behind the screen's main container,
 * which slides down to show it; setTopTip sets its one line of text.
 */
public class TopTipView extends LinearLayout {
    private TextView tipText;

    public TopTipView(Context context) {
        super(context);
        init(context);
    }

    public TopTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.theme_orange));
        tipText = new TextView(context);
        tipText.setTextColor(0xFFFFFFFF);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tipText.setSingleLine(true);
        addView(tipText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTopTip(String tip) {
        tipText.setText(tip);
    }

    public String getTopViewText() {
        return tipText.getText().toString();
    }
}
