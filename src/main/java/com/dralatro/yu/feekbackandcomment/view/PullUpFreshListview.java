/*
 * Extends ListView so that dragging past the top grows the header and dragging past the bottom
 * grows the footer, each by the finger travel divided by OFFSET_RADIO. On release, a header taller
 * than its measured content starts a load-more and a footer taller than its content starts a
 * refresh, both reported to IXListViewListener; otherwise the view animates back to zero. Starting
 * either operation stops the other, so at most one runs. One Scroller drives the height
 * animations, read back frame by frame in computeScroll, with mScrollBack choosing the view it
 * resizes. The caller ends each operation with stopLoadMore or stopRefresh, which collapse the
 * view.
 */
package com.dralatro.yu.feekbackandcomment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;

import java.util.Date;

public class PullUpFreshListview extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = PullUpFreshListview.class.getSimpleName();
    /**
     * -1 means no reference point; onTouchEvent takes the next event's raw Y as the start.
     */
    private float mLastY = -1;  // save event y
    /**
     * The list registers itself as its own scroll listener in init; the public setOnScrollListener
     * stores the caller's listener here and each callback is forwarded to it.
     */
    private AbsListView.OnScrollListener mScrollListener;   // user's scroll listener

    // the interface to trigger refresh and load more.
    private IXListViewListener mListViewListener;

    // -- header view
    private XHeaderView mHeaderView;
    // header view content, use it to calculate the Header's height. And hide it
    // when disable pull load.
    private RelativeLayout mHeaderViewContent;
    // header view's height
    private int mHeaderViewHeight;

    // -- footer view
    private XFooterView mFooterView;
    // footer view's height
    private int mFooterViewHeight;

    /**
     * Count reported by onScroll, which for a ListView includes header and footer rows, so
     * mTotalItemCount - 1 is the footer's position.
     */
    private int mTotalItemCount;

    // for mScroller, scroll back from heaser or footer.
    private Scroller mScroller;

    // which view the scroller is scrolling back.
    private int mScrollBack;
    /**
     * Values for mScrollBack; any value other than SCROLLBACK_FOOTER makes computeScroll resize
     * the header.
     */
    private final static int SCROLLBACK_HEADER = 0;
    private final static int SCROLLBACK_FOOTER = 1;

    private final static int SCROLL_DURATION = 400; // scroll back duration
    private final static int PULL_LOAD_MORE_DELTA = 50;
    /**
     * For example, a 90 px finger move changes the header or footer height by 50 px.
     */
    private final static float OFFSET_RADIO = 1.8f; // drag distance is divided by this

    /**
     * When the caller's listener implements this, onXScrolling is called on each drag step at the
     * bottom and on each animation frame.
     */
    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        public void onXScrolling(View view);
    }

    public interface IXListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }

    public PullUpFreshListview(Context context) {
        super(context);
        init(context);
    }

    public PullUpFreshListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullUpFreshListview(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private TextView mFooterTimeView;
    private LinearLayout mFooterViewContent;

    private void init(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // Calls the superclass directly because the overridden setOnScrollListener only stores the
        // caller's listener.
        super.setOnScrollListener(this);

        // init footer view
        mFooterView = new XFooterView(context);
        mFooterViewContent=(LinearLayout)mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterTimeView=(TextView) mFooterView.findViewById(R.id.xlistview_footer_time);
        mFooterView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Both heights stay 0 until the first layout pass, so before then any
                        // visible height counts as past the threshold.
                        mFooterViewHeight = mFooterViewContent.getHeight();
                        getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }});
        addFooterView(mFooterView);

        // init header view
        mHeaderView = new XHeaderView(context);
        mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        mHeaderViewHeight = mHeaderViewContent.getHeight();
                        Log.d(TAG,"mHeaderViewContent.getHeight()="+mHeaderViewContent.getHeight());
                        getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
        addHeaderView(mHeaderView);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }
    private boolean mEnablePullRefresh = true;
    /**
     * Only shows or hides the footer content; the flag stops a drag from changing the footer state
     * or starting a refresh, but the footer still resizes.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!mEnablePullRefresh) { // disable, hide the content
            mFooterViewContent.setVisibility(View.INVISIBLE);
        } else {
            mFooterViewContent.setVisibility(View.VISIBLE);
        }
    }
    private boolean mEnablePullLoad=true;
    private boolean mPullLoading=false;
    private boolean mPullRefreshing=false;
    /**
     * Disabling hides the header and drops its click listener; enabling clears mPullLoading,
     * resets the header to state 0 and lets a tap start a load-more just like a pull.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mHeaderViewContent.setVisibility(View.INVISIBLE);
            mHeaderView.hide();
            mHeaderView.setOnClickListener(null);
        } else {
            mHeaderViewContent.setVisibility(View.VISIBLE);
            mPullLoading = false;
            mHeaderView.show();
            mHeaderView.setState(0);
            // both "pull down" and "click" will invoke load more.
            mHeaderView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    private void startLoadMore() {
        if(mPullRefreshing==true)
            stopRefresh();
        mPullLoading = true;
        mHeaderView.setState(2);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void startRefresh(){
        if(mPullLoading==true){
            stopLoadMore();
        }
        mPullRefreshing = true;
        mFooterView.setState(2);
        // Stamps the footer time text with the current moment each time a refresh starts.
        setLastRefreshTime();
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }
    private void setLastRefreshTime() {
        mFooterTimeView.setText(CommentUtils.getTimeFormatText(new Date()));
    }
    /**
     * Clearing the flag before resetFooterHeight makes it animate the footer fully back to zero;
     * nothing happens when no refresh is running.
     */
    public void stopRefresh() {
        if (mPullRefreshing == true) {
            mPullRefreshing = false;
            resetFooterHeight();
        }
    }
    public void stopLoadMore(){
        if(mPullLoading==true){
            mPullLoading = false;
            mHeaderView.setState(0);
            resetHeaderHeight();
        }
    }
    public void setRefreshTime(String time) {
        mFooterTimeView.setText(time);
    }

    private void invokeOnScrolling() {
        if (mScrollListener instanceof OnXScrollListener) {
            OnXScrollListener l = (OnXScrollListener) mScrollListener;
            l.onXScrolling(this);
        }
    }

    /* 拖动时更新footerView高度 */
    private void updateFooterHeight(float delta) {
        // The new height is the current visible height plus delta truncated to int, so a negative
        // delta shrinks the footer.
        mFooterView.setVisiableHeight((int) delta+mFooterView.getVisiableHeight());
        // While a refresh runs the state is left alone; otherwise it becomes 1 once the footer is
        // taller than its content and 0 at or below that.
        if (mEnablePullRefresh && !mPullRefreshing) { // mEnablePullRefresh and
            // not mPullRefreshing
            if (mFooterView.getVisiableHeight() > mFooterViewHeight) {
                mFooterView.setState(1);
            } else {
                mFooterView.setState(0);
            }
        }
        // Keeps the last row, the footer, in view while it grows.
        setSelection(mTotalItemCount - 1); // scroll to bottom
    }

    private void resetFooterHeight() {
        int height = mFooterView.getVisiableHeight();


        if (height == 0) // not visible.
            return;
        // refreshing and footer isn't shown fully: do nothing.
        if(!mPullRefreshing||height>mFooterViewHeight){
            int finalHeight = 0; // default: scroll back to dismiss footer.
            // Example: refreshing, height 150, content 100: the scroll runs from 150 by -50 over
            // 400 ms and stops at 100; not refreshing, it runs by -150 to 0.
            if (mPullRefreshing && height > mFooterViewHeight) {
                finalHeight = mFooterViewHeight;
            }
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, height, 0, finalHeight - height,
                    SCROLL_DURATION);
            // trigger computeScroll
            invalidate();
        }

    }

    private void updateHeaderHeight(float delta) {
        mHeaderView.setVisiableHeight((int) delta
                + mHeaderView.getVisiableHeight());
        // Same state rule as the footer, using the load-more flag and the header content height.
        if (mEnablePullLoad && !mPullLoading) {
            if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                mHeaderView.setState(1);
            } else {
                mHeaderView.setState(0);
            }
        }
        setSelection(0); // scroll to top each time
    }

    private void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        if (height == 0) // not visible.
            return;
        // A load-more running while the header is shorter than its content, as when started by a
        // tap, collapses the header to zero.
        if (mPullLoading && height < mHeaderViewHeight) {
            mScrollBack = SCROLLBACK_HEADER;
            mScroller.startScroll(0, height, 0, -height, SCROLL_DURATION);
            invalidate();
        } else {
            int finalHeight = 0; // default: scroll back to dismiss header.
            // is loading and header is completely visible.
            if (mPullLoading && height >= mHeaderViewHeight) {
                finalHeight = mHeaderViewHeight;
            }
            // trigger computeScroll
            mScrollBack = SCROLLBACK_HEADER;
            mScroller.startScroll(0, height, 0, finalHeight - height,
                    SCROLL_DURATION);
            invalidate();
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive deltaY means the finger moved down.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();

                // At the last row, upward travel or any move while the footer is already showing
                // changes its height; deltaY is negated so upward travel grows it.
                if (getLastVisiblePosition() == mTotalItemCount - 1 &&
                        (mFooterView.getVisiableHeight() > 0 || deltaY <0)){
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                    invokeOnScrolling();
                }
                // At the first row the header follows downward travel the same way; both checks
                // can apply when every row fits on screen.
                if (getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0))
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                break;

            // UP, CANCEL and any other action end the drag: the reference point is cleared, then a
            // header or footer stretched past its content starts its operation before animating to
            // its resting height.
            default:
                mLastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // invoke load more
                    if (mEnablePullLoad && !mPullLoading
                            && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                        startLoadMore();
                    }
                    resetHeaderHeight();
                }

                if (getLastVisiblePosition() == mTotalItemCount - 1){
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mFooterView.getVisiableHeight() > mFooterViewHeight) {
                        startRefresh();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The event always reaches ListView too, so normal scrolling continues during the drag.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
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
        // While the Scroller runs, its current Y becomes the height of the view chosen by
        // mScrollBack; postInvalidate requests another frame, repeating until the animation ends.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_FOOTER) {
                mFooterView.setVisiableHeight(mScroller.getCurrY());
            } else {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            }
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Keeps the count current for the last-row checks in onTouchEvent before forwarding.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }
}
