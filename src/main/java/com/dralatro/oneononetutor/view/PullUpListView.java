/*
 * A ListView whose footer stretches when the user drags up past the last item. Releasing it beyond
 * its natural height calls IXListViewListener.onRefresh. The view registers itself as the list's
 * scroll listener to track the total item count, and forwards each callback to the listener given
 * to setOnScrollListener. onTouchEvent grows the footer through updateFooterHeight, and
 * resetFooterHeight animates it back with a Scroller that computeScroll applies frame by frame.
 * The caller ends a refresh with stopRefresh, and a second footer holds a no-data container
 * toggled by isNodata.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.view.XFooterView;

import java.util.Date;

public class PullUpListView extends ListView implements
        AbsListView.OnScrollListener {

    private final static String TAG = PullUpListView.class.getSimpleName();
    /**
     * the offset height when pull up.
     */
    private final static int PULL_LOAD_MORE_DELTA = 50;

    /**
     * offset radio, in order to pull distance from footer height
     */
    private final static float OFFSET_RADIO = 1.8f;

    /**
     * 滚回底部
     *
     */
    private static final int SCROLLBACK_FOOTER = 1;

    private static final int SCROLLBACK_HEADER = 0;
    /**
     * This is the Scroller duration in milliseconds for returning the footer to its target height.
     */
    private static final int SCROLL_DURATION = 400;

    // footer view
    private XFooterView mFooterView;
    private TextView mFooterTimeView;

    // Footer view content
    private LinearLayout mFooterViewContent;

    // height of the footer bar in the layout xml
    // used to check whether it slide to the bottom of the listview
    private int mFooterViewHeight;
    // used to record the last Y of motion event
    private float mLastY = -1;
    /**
     * resetFooterHeight is the only place this is set. computeScroll applies the animation only
     * when it equals SCROLLBACK_FOOTER.
     */
    private int mScrollBack;
    /**
     * The Scroller's y values are footer heights, not content offsets.
     */
    private Scroller mScroller; // used for scroll back
    /**
     * The list's real listener is this view itself, registered in init through super, because the
     * setOnScrollListener override below only stores the listener.
     */
    private OnScrollListener mScrollListener; // user's scroll listener

    // the interface to trigger refresh and load more.
    private IXListViewListener mListViewListener;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false; // is refreashing.

    private boolean mEnablePullLoad = true;
    private boolean mPullLoading = false;


    LinearLayout layout;


    /**
     * This is updated in onScroll and includes both footers, so mTotalItemCount - 1 is the pull
     * footer's position.
     */
    private int mTotalItemCount;


    public PullUpListView(Context context) {
        super(context);
        init(context);
    }


    public PullUpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullUpListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        // The decelerating interpolator makes the footer slow down as it nears its final height.
        mScroller = new Scroller(context, new DecelerateInterpolator());
        super.setOnScrollListener(this);
        // init footer view
        mFooterView = new XFooterView(context);
        mFooterViewContent = (LinearLayout) mFooterView
                .findViewById(R.id.xlistview_footer_content);
        mFooterTimeView = (TextView) mFooterView
                .findViewById(R.id.xlistview_footer_time);

        // init footer height
        mFooterView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        mFooterViewHeight = mFooterViewContent.getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });


        View nodata = View.inflate(getContext(), R.layout.pull_up_no_data, null);
        layout = (LinearLayout) nodata.findViewById(com.dralatro.login.R.id.no_data_container);
        // The no-data footer is added first, so the pull footer is last and sits at position
        // mTotalItemCount - 1.
        addFooterView(nodata, null, false);

        addFooterView(mFooterView, null, false);
    }

    /**
     * If the inflated layout had no container, this call does nothing.
     */
    public void isNodata(boolean b) {
        if (layout != null) {
            layout.setVisibility(b ? VISIBLE : GONE);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * enable or disable pull-up refresh feature.
     *
     * @param enable
     */
    public void setPullRefreshEnable(boolean enable) {
        // Disabling hides the footer content with INVISIBLE, so it keeps its space. It also stops
        // the state updates in updateFooterHeight and the refresh started on release.
        mEnablePullRefresh = enable;
        if (!mEnablePullRefresh) { // disable, hide the content
            mFooterViewContent.setVisibility(View.INVISIBLE);
        } else {
            mFooterViewContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * start refresh
     */
    private void startRefresh() {
        // The flag is set before the callback, so updateFooterHeight stops changing the footer
        // state. A second release cannot start another refresh until stopRefresh runs.
        mPullRefreshing = true;
        mFooterView.setState(2);

        setLastRefreshTime();
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    /**
     * set the refresh time
     */
    private void setLastRefreshTime() {
        mFooterTimeView.setText(CommentUtils.getTimeFormatText(new Date()));
    }

    /**
     * stop refresh, reset footer view.
     */
    public void stopRefresh() {
        // This does nothing when no refresh is running. Otherwise resetFooterHeight animates the
        // footer down to 0, because mPullRefreshing is now false.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            resetFooterHeight();
        }
    }

    public void setRefreshTime(String time) {
        mFooterTimeView.setText(time);
    }


    private void invokeOnScrolling() {
        // Only listeners that implement OnXScrollListener get this extra call, and plain
        // OnScrollListeners are skipped.
        if (mScrollListener instanceof OnXScrollListener) {
            OnXScrollListener l = (OnXScrollListener) mScrollListener;
            l.onXScrolling(this);
        }
    }


    private void updateFooterHeight(float delta) {
        // The cast truncates toward zero, so a damped delta of 0.55 changes nothing. A finger
        // moving 18 px up gives a delta of 10 and grows the footer by 10 px.
        mFooterView.setVisiableHeight((int) delta + mFooterView.getVisiableHeight());


        // The state depends on whether the footer is stretched past its natural height. During a
        // refresh it stays as startRefresh set it.
        if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
            if (mFooterView.getVisiableHeight() > mFooterViewHeight) {
                mFooterView.setState(1);
            } else {
                mFooterView.setState(0);
            }
        }
        // This keeps the list pinned to its last position while the footer grows.
        setSelection(mTotalItemCount - 1); // scroll to bottom
    }

    private void resetFooterHeight() {
        int height = mFooterView.getVisiableHeight();
        // A collapsed footer needs no animation.
        if (height == 0)
            return;
        // refreshing and footer isn't shown fully. do nothing.
        if (mPullRefreshing && height <= mFooterViewHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss footer.
        // is refreshing, just scroll back to show all the footer.
        if (mPullRefreshing && height > mFooterViewHeight) {
            finalHeight = mFooterViewHeight;
        }
        mScrollBack = SCROLLBACK_FOOTER;
        // The footer animates from its current height to the target, so a height of 150 with a
        // target of 100 gives dy -50. invalidate leads to computeScroll, which applies each step.
        mScroller.startScroll(0, height, 0, finalHeight - height,
                SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // -1 means no earlier position is recorded, for example when the first event after a reset
        // is a move. Raw Y is measured on the screen, so the delta is not affected by list
        // scrolling.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A negative delta means the finger moved up.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();

                // This acts only when the pull footer is visible and the footer is either already
                // out or the finger moves up. A downward move then shrinks the footer by the same
                // damped amount.
                if (getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterView.getVisiableHeight() > 0 || deltaY < 0)) {
                    // last item, already pulled up or want to pull up.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);

                    invokeOnScrolling();
                }
                break;
            // Up, cancel and any other action reset mLastY. At the bottom, a footer stretched past
            // its natural height starts a refresh and then settles: with a natural height of 100
            // pulled to 140, it animates to 100.
            default:
                mLastY = -1; // reset
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    // invoke load more.
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mFooterView.getVisiableHeight() > mFooterViewHeight) {
                        startRefresh();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The event always reaches ListView, so normal scrolling continues.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // super is not called, so the list keeps this view as its own scroll listener.
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }


    @Override
    public void computeScroll() {
        // The offset is true while the animation runs. Each frame copies the current y into the
        // footer height and posts another redraw until the animation ends.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_FOOTER) {
                mFooterView.setVisiableHeight(mScroller.getCurrY());
            }
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The count is recorded before forwarding, so touch handling sees the latest total.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }

    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * you can listen ListView.OnScrollListener or this one. it will invoke
     * onXScrolling when header/footer scroll back.
     */
    public interface OnXScrollListener extends OnScrollListener {
        public void onXScrolling(View view);
    }

    /**
     * implements this interface to get refresh / load more event.
     */
    public interface IXListViewListener {
        public void onRefresh();
    }
}
