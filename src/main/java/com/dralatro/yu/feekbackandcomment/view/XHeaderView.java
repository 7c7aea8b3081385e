/*
 * Mirrors XFooterView: it has the same state constants and dp helper, the same early-returning
 * setState and the same clamped height setter, with loading hints instead of refresh ones. The
 * container's BOTTOM gravity keeps the content at its lower edge, so as the height grows the row
 * appears from the top of the list downward.
 */
package com.dralatro.yu.feekbackandcomment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatro.yu.feekbackandcomment.R;

/**
 * The row above a list that loads earlier entries, built in code: a box whose visible height
 * follows the finger, holding a hint and a spinner (xlistview_header_content). States: 0 normal,
 * 1 ready (let go to load), 2 loading. hide() takes the whole row away, show() brings it back.
 */
public class XHeaderView extends LinearLayout {
    private LinearLayout mContainer;
    private TextView mHintView;
    private ProgressBar mProgressBar;
    /**
     * Starts in STATE_NORMAL to match the hint set in initView, so a first call of
     * setState(STATE_NORMAL) changes nothing.
     */
    private int mState = XFooterView.STATE_NORMAL;

    public XHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public XHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        mContainer = new LinearLayout(context);
        mContainer.setGravity(Gravity.BOTTOM);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        RelativeLayout content = new RelativeLayout(context);
        content.setId(R.id.xlistview_header_content);
        // The content is always 60 dp tall; only the container's height changes.
        mContainer.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, XFooterView.dp(context, 60)));

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(View.GONE);
        row.addView(mProgressBar, new LayoutParams(XFooterView.dp(context, 24), XFooterView.dp(context, 24)));
        mHintView = new TextView(context);
        mHintView.setTextColor(0xFF666666);
        mHintView.setText("下拉查看更多");
        row.addView(mHintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The spinner and hint row sits centred inside the 60 dp content box.
        rowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.addView(row, rowParams);
    }

    public void setState(int state) {
        if (state == mState) {
            return;
        }
        // Only state 2 shows the spinner. Values other than 1 and 2 get the normal hint and are
        // still stored.
        mProgressBar.setVisibility(state == XFooterView.STATE_LOADING ? View.VISIBLE : View.GONE);
        if (state == XFooterView.STATE_READY) {
            mHintView.setText("松开查看更多");
        } else if (state == XFooterView.STATE_LOADING) {
            mHintView.setText("正在加载...");
        } else {
            mHintView.setText("下拉查看更多");
        }
        mState = state;
    }

    public void setVisiableHeight(int height) {
        // Clamped so a negative drag distance cannot become MATCH_PARENT (-1) or WRAP_CONTENT
        // (-2).
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    /**
     * The value last passed to setVisiableHeight, 0 until then, and not the measured height.
     */
    public int getVisiableHeight() {
        return mContainer.getLayoutParams().height;
    }

    public void show() {
        mContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Only the container goes GONE, so it takes no space whatever height was set.
     * setVisiableHeight still updates its params while hidden, and show() brings that height back.
     */
    public void hide() {
        mContainer.setVisibility(View.GONE);
    }
}
