/*
 * Builds its views in code and is driven by two calls: setState swaps the hint text and the
 * spinner's visibility, and setVisiableHeight sets the height of the outer container holding the
 * fixed 60 dp content. The container starts at height 0, so nothing shows until a caller gives it
 * a height.
 */
package com.dralatro.yu.feekbackandcomment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatro.yu.feekbackandcomment.R;

/**
 * The pull-up row below a list, built in code: a box whose visible height follows the finger,
 * holding a hint, a spinner and the last refresh time (xlistview_footer_content,
 * xlistview_footer_time). States: 0 normal, 1 ready (let go to refresh), 2 refreshing.
 */
public class XFooterView extends LinearLayout {
    /**
     * XHeaderView uses these same state values.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private LinearLayout mContainer;
    private TextView mHintView;
    private ProgressBar mProgressBar;
    private int mState = STATE_NORMAL;

    public XFooterView(Context context) {
        super(context);
        initView(context);
    }

    public XFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        mContainer = new LinearLayout(context);
        mContainer.setGravity(Gravity.TOP);
        // Height 0 here keeps the footer collapsed until setVisiableHeight is called. TOP gravity
        // keeps the content anchored at the container's top edge as it grows.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        LinearLayout content = new LinearLayout(context);
        content.setId(R.id.xlistview_footer_content);
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER);
        mContainer.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, dp(context, 60)));

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(View.GONE);
        row.addView(mProgressBar, new LayoutParams(dp(context, 24), dp(context, 24)));
        mHintView = new TextView(context);
        mHintView.setTextColor(0xFF666666);
        mHintView.setText("上拉刷新");
        row.addView(mHintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        content.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView time = new TextView(context);
        time.setId(R.id.xlistview_footer_time);
        time.setTextColor(0xFF999999);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        content.addView(time, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts dp to pixels at the screen density, truncating; e.g. at density 2.75, 24 dp is 66
     * px and 60 dp is 165 px. XHeaderView uses it too.
     */
    static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public void setState(int state) {
        // A call with the current state changes nothing, so callers can call it on every move
        // event.
        if (state == mState) {
            return;
        }
        // Only STATE_LOADING shows the spinner. Any value other than 1 or 2 gets the normal hint
        // but is still stored.
        mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        if (state == STATE_READY) {
            mHintView.setText("松开刷新");
        } else if (state == STATE_LOADING) {
            mHintView.setText("正在刷新...");
        } else {
            mHintView.setText("上拉刷新");
        }
        mState = state;
    }

    public void setVisiableHeight(int height) {
        // Negative heights are clamped because -1 and -2 would be read as MATCH_PARENT and
        // WRAP_CONTENT.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    /**
     * Returns the height last set in the layout params, not the measured height, so it is 0 before
     * any call.
     */
    public int getVisiableHeight() {
        return mContainer.getLayoutParams().height;
    }
}
