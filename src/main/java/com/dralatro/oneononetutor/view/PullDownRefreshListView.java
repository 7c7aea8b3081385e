/*
 * A ListView with a footer that asks for more rows when the user drags upward at the end of the
 * list. dispatchTouchEvent arms the canLoad flag after an upward drag of more than 10 px.
 * checkLoad runs on release, on scroll and on footer taps, and calls the OnLoadListener once the
 * bottom is reached and the state allows it, then switches to LOADING. The caller must end each
 * load with finishLoading or errorLoad, because no new load starts while the state is LOADING.
 * setAddMore(false) moves to NO_DATA, which hides the footer content and blocks loading.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;

public class PullDownRefreshListView extends ListView {
    /**
     * These are the footer states, and changeState decides which footer parts each one shows.
     */
    public final static int INIT = 0;
    public final static int LOADING = 1;
    public final static int ERROR = 2;
    public final static int NO_DATA = 3;

    private LinearLayout mLoadingLayout;
    private ProgressBar mLoadingView;
    private TextView mStateTextView;
    private TextView mLoadErrorText;
    private View footView;
    /**
     * It starts as INIT without a changeState call, because init sets up the same footer look by
     * hand.
     */
    private int state = INIT;
    private OnLoadListener mOnLoadListener;
    /**
     * It is set only by an upward drag or a footer tap, and it is cleared on each touch-down and
     * after a load starts. A scroll with no drag or tap before it therefore starts no load.
     */
    private boolean canLoad;
    private boolean isAddMore = true;

    public PullDownRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullDownRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullDownRefreshListView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        footView = LayoutInflater.from(context).inflate(
                R.layout.view_add_more, null);
        mLoadingView = (ProgressBar) footView.findViewById(R.id.load_progress);
        mStateTextView = (TextView) footView.findViewById(R.id.loadstate_tv);
        mLoadingLayout = (LinearLayout) footView.findViewById(R.id.load_layout);
        mLoadErrorText = (TextView) footView.findViewById(R.id.load_error_text);

        // Tapping the footer or the error text resets the state to INIT and arms loading, which is
        // how a load is retried after errorLoad. The load still needs the list to be at its
        // bottom.
        mLoadingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                state = INIT;
                canLoad = true;
                checkLoad();
            }
        });
        mLoadErrorText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                state = INIT;
                canLoad = true;
                checkLoad();
            }
        });

        mLoadingView.setVisibility(View.GONE);
        mStateTextView.setText(R.string.more);
        // Because isSelectable is false, the footer cannot be selected or clicked as a list item.
        addFooterView(footView, null, false);
    }

    public boolean isAddMore() {
        return isAddMore;
    }

    public void setAddMore(boolean addMore) {
        isAddMore = addMore;

        if (!isAddMore) {
            changeState(NO_DATA);
        } else {
            changeState(INIT);
        }
    }

    float startY = 0f;
    float endY = 0f;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The masked action is used, so events from a second finger fall through to the default
        // branch.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                endY = startY;

                canLoad = false;

                break;
            case MotionEvent.ACTION_MOVE:
                endY = ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                // Y grows downward, so a start above the last move means the finger went up. For
                // example, down at 500 and last move at 480 gives 20 px, which arms loading.
                if ((startY - endY) > 10f) {
                    // Pull up.
                    canLoad = true;
                }

                // This check runs on every release, so after a short or downward drag canLoad
                // stays false and nothing loads.
                checkLoad();

                break;

            default:
                break;
        }
        // The event is still passed on, so the list scrolls as usual.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // This lets a fling that continues after an upward drag start the load once it reaches the
        // bottom.
        checkLoad();
    }

    private void checkLoad() {
        // A load needs the bottom reached, a listener, no load running, no error shown, an armed
        // flag and more data. The ERROR state is cleared only by a footer tap or by setAddMore.
        if (reachBottom() && mOnLoadListener != null && state != LOADING
                && state != ERROR && canLoad && isAddMore) {
            mOnLoadListener.onLoad(PullDownRefreshListView.this);
            // Disarming here stops the next scroll callback from starting a second load.
            canLoad = false;
            changeState(LOADING);
        }
    }

    private void changeState(int state) {
        this.state = state;
        switch (state) {
            case INIT:
                mLoadingLayout.setVisibility(View.VISIBLE);
                mLoadErrorText.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mLoadingLayout.setEnabled(true);
                mStateTextView.setText(R.string.more);
                break;
            case LOADING:
                mLoadingLayout.setVisibility(View.VISIBLE);
                mLoadErrorText.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingLayout.setEnabled(false);
                mStateTextView.setText(R.string.loading);
                break;
            case ERROR:
                // ERROR and NO_DATA change only visibility and leave the progress view and label
                // text as they were.
                mLoadingLayout.setVisibility(View.GONE);
                mLoadErrorText.setVisibility(View.VISIBLE);
                break;
            case NO_DATA:
                mLoadingLayout.setVisibility(View.GONE);
                mLoadErrorText.setVisibility(View.GONE);
                break;
        }
    }

    public void finishLoading() {
        // Once the state is NO_DATA, ending a load keeps the footer hidden, and only
        // setAddMore(true) brings it back.
        if (state != NO_DATA) {
            changeState(INIT);
        }
    }

    /**
     * The message appears in the error text, and tapping that text retries the load.
     */
    public void errorLoad(String errMsg) {
        changeState(ERROR);
        mLoadErrorText.setText(errMsg);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public interface OnLoadListener {
        public void onLoad(PullDownRefreshListView listView);
    }

    /**
     * getCount includes the footer, so the last position is the footer view. The child is found by
     * its offset from the first visible position, for example last 20 and first 15 gives child 5.
     * The result is true when that child's top is above the list's bottom, or when the list is
     * empty.
     */
    public boolean reachBottom() {
        return getCount() == 0
                || (getLastVisiblePosition() == (getCount() - 1)
                && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null && getChildAt(
                getLastVisiblePosition() - getFirstVisiblePosition())
                .getTop() < getMeasuredHeight());
    }
}
