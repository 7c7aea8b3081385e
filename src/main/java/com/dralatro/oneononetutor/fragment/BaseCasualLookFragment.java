/*
 * Shows a grid of playback items in pages of nine, filled either from a versioned local database
 * cache or from a network CGI endpoint through Volley. lazyLoad runs only once the view exists and
 * the page is visible to the user. It then chooses one of three paths: a fresh network load when
 * the cache asks for an update, an error view when there is no cached version and no network, or
 * else the cached rows. Network pages are chained by the id of the last loaded item, and each page
 * is parsed with Gson, written to the cache and appended to the shared list. Adapter refreshes are
 * held back while the page is hidden or the grid is scrolling, then flushed later. An idle grid
 * scrolled to its bottom asks for the next page.
 */
package com.dralatro.oneononetutor.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.dralatro.casuallook.R;
import com.dralatro.casuallook.helper.CasuaLDatabaseDealHelper;
import com.dralatro.casuallook.helper.CasualDatabaseOpenHelper;
import com.dralatro.casuallook.helper.VolleyErrorHelper;
import com.dralatro.casuallook.util.CasualCacheUtils;
import com.dralatro.casuallook.util.Utils;
import com.dralatro.common.Configuration;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.lee.TracesPlayerActivity;
import com.dralatro.lee.tracesplay.helper.LogHelper;
import com.dralatro.oneononetutor.adapter.ReviewVideoAdapter;
import com.dralatro.oneononetutor.bean.PlayBackBean;
import com.dralatro.oneononetutor.bean.PlaybackListBean;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Every page of casual look gets its data from the network
 * or the local cache, 9 items per page.
 * <p/>
 * The next page is loaded when the gridView is scrolled to the bottom.
 */

public abstract class BaseCasualLookFragment extends Fragment {

    private static final String TAG = "BaseCasualLookFragment";

    /**
     * CGI path appended to Configuration.getCGIUrl() when building the paged list URL with last_id
     * and limit_count parameters.
     */
    public static final String CGI_GET_WONDERFUL_REVIEW_ADDRESS = "audio_getplaybackbywonderful.cgi";

    /**
     * CGI path for one order's details; the built URL carries order_id and is handed to the player
     * activity.
     */
    public static final String CGI_GET_ORDER_ADDRESS = "audio_getorder.cgi";

    /**
     * Tag set on every Volley request so loadFirst and onDestroy can cancel all of them with one
     * cancelAll call.
     */
    private static final Object REQUEST_CASUAL = "request casual";

    /**
     * Page size sent as limit_count; a network page with fewer items than this marks the list as
     * fully loaded.
     */
    protected static final int PAGE_COUNT = 9;

    protected Context mContext = null;

    protected ReviewVideoAdapter mReviewVideoAdapter;

    /**
     * Set when an adapter refresh was skipped because the page was hidden or the grid was
     * scrolling; lazyLoad and the idle scroll state flush it.
     */
    protected boolean isNeedUpdateUI = false;

    /**
     * True once no more pages exist, which blocks the bottom-of-grid trigger; handleError sets it
     * back to false so a later scroll can try again.
     */
    protected boolean isLoadFinished = false;

    /**
     * Kept by GridScrollListener: false only in the idle state, and read by notifyDataSetChange to
     * defer refreshes.
     */
    protected boolean isScrolling;

    /**
     * Backing list given to the adapter when it is created; loaders change it in place and then
     * notify the adapter instead of replacing it.
     */
    protected ArrayList<PlayBackBean> mPlayBackBeans = new ArrayList<PlayBackBean>();

    //used to indicated client
    public static final int STUDENT_ClIENT = 1;

    public static final int TEACHER_ClIENT = 2;

    //GridView onScroll Event need to update(load next page)
    protected boolean isLoadingNext = false;
    /**
     * Follows the user-visible hint; lazyLoad does nothing while it is false.
     */
    protected boolean isVisible;
    /**
     * Set in onCreateView, so lazyLoad does nothing when a visibility hint arrives before the
     * views exist.
     */
    protected boolean isPrepared;
    /**
     * True while pages come from the database; it decides whether a bottom scroll calls
     * loadNextLocalData or loadNext.
     */
    protected boolean isLocalData;

    GridView mGridView;
    View mProgressBarContainer;
    View noDataContainer;
    View footView;
    TextView getDataFail;
    protected boolean isHadTip;
    /**
     * Created lazily by startReQuestData and stopped and nulled in onDestroy, so a later load
     * builds a new one.
     */
    RequestQueue requestQueue;

    protected abstract int getClientType();

    protected abstract boolean isNeedAnim();

    /**
     * Called in startReviewActivity just before the player is started.
     */
    protected abstract void setBackInner();

    public BaseCasualLookFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs the database helper setup with the activity on attach, ahead of the cache reads
        // that lazyLoad makes.
        CasualDatabaseOpenHelper.initMicroHelper(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before the view is returned; lazyLoad checks it together with isVisible.
        isPrepared = true;
        return inflateAndSetupView(inflater, container, R.layout.fragment_casual_look);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Image memory held by the adapter is released whenever the fragment stops.
        mReviewVideoAdapter.clearImageMemoryCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible = false;
        // Clears isHadTip so that a new instance can show the empty state again.
        resetSetup();
        if (requestQueue != null) {
            // Pending requests are cancelled before the queue stops, and the field is nulled so
            // callbacks and later loads do not reuse a stopped queue.
            requestQueue.cancelAll(REQUEST_CASUAL);
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each visibility change drives loading: becoming visible runs lazyLoad, becoming hidden
        // calls the onInvisible hook.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
            LogHelper.LOGD(TAG, "UserVisibleHint-->" + getUserVisibleHint());
        } else {
            isVisible = false;
            onInvisible();
            LogHelper.LOGD(TAG, "UserVisible Hint-->" + getUserVisibleHint());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads only on a fresh creation; after a state restore, loading waits for the next
        // visibility change.
        if (savedInstanceState == null) {
            lazyLoad();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    protected void onInvisible() {
    }

    protected View inflateAndSetupView(LayoutInflater inflater, ViewGroup container, int layoutResourceId) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(layoutResourceId, container, /* attachToRoot= */ false);
        injectView(layout);

        //init the adapter of mGridView
        hideUpdateTipWindow();
        mReviewVideoAdapter = new ReviewVideoAdapter(
                mPlayBackBeans, getActivity(), false);

        // saveNewUri stores a replaced cover URL in the database; loadError returns a one-item
        // list URL that follows the failed image's row, which gives the image loader something to
        // fetch again.
        mReviewVideoAdapter.getImageLoader().setImageLoadListener(new ImageLoader.ImageLoadListener() {
            @Override
            public Type getType() {
                return Type.CasualLook;
            }

            @Override
            public void saveNewUri(String oldUrl, String newUrl) {
                updateUrl(oldUrl, newUrl);
            }

            @Override
            public String loadError(String uri) {
                return getRequestUrl(uri);
            }
        });
        mGridView.setAdapter(mReviewVideoAdapter);
        mGridView.setOnScrollListener(new GridScrollListener());
        mReviewVideoAdapter.setItemClickListener(new GridOnItemClickListener());
        return layout;
    }

    private void injectView(View layout) {
        mGridView = (GridView) layout.findViewById(R.id.casual_gridView);
        mProgressBarContainer = layout.findViewById(R.id.casual_progressBar_container);
        noDataContainer = layout.findViewById(R.id.no_data_container);
        footView = layout.findViewById(R.id.foot_view);
        getDataFail = (TextView) layout.findViewById(R.id.get_data_fail);
        // Tapping the failure text retries through lazyLoad, so the same visibility and cache
        // checks apply.
        getDataFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reLoad();
            }
        });
    }

    /**
     * Loads every cached row of the current version, and sets isLoadFinished from the persisted
     * cache-finished flag so that scrolling continues on to the network when the cache is
     * incomplete.
     */
    protected void loadAllLocalData(boolean first) {
        ArrayList<PlayBackBean> list = getData();
        if (!CasualCacheUtils
                .isFinishCacheCasualLook(getActivity())) {
            isLoadFinished = false;
        } else {
            isLoadFinished = true;
        }
        updateAllData(list, first);
    }

    /**
     * Replaces the whole list rather than appending; needAnim turns the first-load animation on or
     * off, and the method ends by resetting the spinner, the error view and isLoadingNext.
     */
    protected void updateAllData(ArrayList<PlayBackBean> list, boolean needAnim) {
        if (mReviewVideoAdapter != null) {
            mReviewVideoAdapter.getImageLoader().setLoadAnim(needAnim);
            mReviewVideoAdapter.setFirstLoad(needAnim);
            mPlayBackBeans.clear();
            mPlayBackBeans.addAll(list);
            if (isVisible) {
                notifyDataSetChange();
            } else {
                isNeedUpdateUI = true;
            }
            Log.d(TAG, "data count" + mReviewVideoAdapter.getCount());
            //no data
            if (mReviewVideoAdapter.getCount() == 0) {
                showNoData();
                if (!isHadTip) {
                    isHadTip = true;
                    if (isVisible && !isLocalData) {
                    }
                }
            } else {
                hideNoData();
            }
            UIcancelLoading();
            hideGetDataFailView();
            isLoadingNext = false;

        }
    }

    protected void showNoData() {
        if (noDataContainer != null) {
            noDataContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void hideNoData() {
        if (noDataContainer != null) {
            noDataContainer.setVisibility(View.GONE);
        }
    }

    protected void UIStartLoading() {
        // The full-screen spinner appears only when nothing is shown yet; pages after the first
        // rely on the footer tip instead.
        if (mPlayBackBeans.size() <= 0) {
            if (mReviewVideoAdapter != null &&
                    (mReviewVideoAdapter.getData() == null || mReviewVideoAdapter.getData().isEmpty())) {
                mProgressBarContainer.setVisibility(View.VISIBLE);
            }
            hideGetDataFailView();
        }
    }

    protected void UIcancelLoading() {
        if (mProgressBarContainer != null) {
            mProgressBarContainer.setVisibility(View.GONE);
        }
    }

    public void reLoad() {
        lazyLoad();
    }

    public void resetSetup() {
        isHadTip = false;
    }

    protected void UILoadingError() {
        mProgressBarContainer.setVisibility(View.GONE);
    }

    public void showToast(String toastMsg) {
        Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts over from the first page: clears the list, cancels requests still in flight,
     * refreshes or defers the empty grid, and reopens paging before requesting last_id 0.
     */
    protected void loadFirst() {
        mPlayBackBeans.clear();
        if (requestQueue != null) {
            requestQueue.cancelAll(REQUEST_CASUAL);
        }

        if (isVisible) {
            notifyDataSetChange();
        } else {
            isNeedUpdateUI = true;
        }
        isLoadFinished = false;
        loadData();
    }

    protected void showUpdateTipWindow() {
        footView.setVisibility(View.VISIBLE);
    }

    protected void hideUpdateTipWindow() {
        footView.setVisibility(View.GONE);
    }

    protected void loadNext() {
        loadData();
    }

    /**
     * The clicked item is cast to PlayBackBean; playback starts if the network is up or the order
     * is already cached under the chosen directory, and shows a toast otherwise.
     */
    protected void startReviewActivity(Object itemClickListener) {
        PlayBackBean mPlayBackBean = (PlayBackBean) itemClickListener;
        final String orderId = mPlayBackBean.getOrder_id();

        String getOrderUrl = buildGetOrderUrl(mPlayBackBean.getOrder_id());
        String datetime = mPlayBackBean.getTime();
        String dirPath = getCasualLookDir(orderId);
        setBackInner();
        if (Utils.getNetWorkStatus(getActivity()) || TracesPlayerActivity.hasCache(dirPath, orderId)) {
            TracesPlayerActivity.startPlayBackActivity(this.getActivity(), orderId, getOrderUrl, datetime, dirPath, -1);
        } else {
            showToast("网络不可用，加载回放失败了");
        }
    }

    private void showGetDataFailView(String msg) {
        if (getDataFail != null) {
            getDataFail.setText(msg);
            getDataFail.setVisibility(View.VISIBLE);
        }
    }

    private void hideGetDataFailView() {
        if (getDataFail != null) {
            getDataFail.setVisibility(View.GONE);
        }
    }

    /**
     * For order id 42 this returns the CGI base URL followed by audio_getorder.cgi?order_id=42.
     */
    private String buildGetOrderUrl(final String orderId) {
        StringBuilder jsonUrl = new StringBuilder();
        jsonUrl.append("order_id=").append(orderId);
        StringBuilder queryUrl = new StringBuilder(Configuration.getCGIUrl() + CGI_GET_ORDER_ADDRESS + "?");
        queryUrl.append(jsonUrl);
        return queryUrl.toString();
    }

    /**
     * If files/playBack/orderId/<orderId> exists, the parent of its parent is returned, for
     * example files/playBack for order 42. Otherwise files/casualLook is returned, and it is
     * created first if missing.
     */
    protected String getCasualLookDir(final String orderId) {
        String dirPath;
        File commmonCasualFile = new File(getActivity().getFilesDir() + "/playBack/orderId", orderId);
        if (commmonCasualFile.exists()) {
            dirPath = commmonCasualFile.getParentFile().getParent();
        } else {
            File dir = new File(getActivity().getFilesDir(), "/casualLook");
            if (!dir.exists()) {
                dir.mkdir();
            }
            dirPath = dir.getAbsolutePath();
        }
        return dirPath;
    }

    /**
     * Gets the grid view scroll event
     *
     */
    class GridScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any change in scroll state turns off the first-load and image fade animations for
            // the rest of the session.
            mReviewVideoAdapter.setFirstLoad(false);
            mReviewVideoAdapter.getImageLoader().setLoadAnim(false);
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    isScrolling = false;
                    if (isNeedUpdateUI) {
                        notifyDataSetChange();
                    }
                    Log.d(TAG, "isLoadingNext " + isLoadingNext);
                    Log.d(TAG, "isLoadFinished " + isLoadFinished);
                    // Update data when it's scrolled to the bottom
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoadingNext && !isLoadFinished) {
                        Log.d(TAG, "load next...");
                        isLoadingNext = true;
                        if (!isLocalData) {
                            loadNext();
                        } else {
                            loadNextLocalData();
                        }
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // the user is scrolling with the finger on the screen
                    isScrolling = true;
                    break;
                default:
                    // fling after the user lifted the finger
                    isScrolling = true;
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    protected void loadNextLocalData() {
        loadLocalData();
    }

    /**
     * Reads the rows that follow the last shown id in the current cache version. When none are
     * found, the cache is incomplete and no update is pending, paging moves on to the network and
     * isLocalData is switched off. Otherwise an empty read marks the list finished, and the copy
     * with new rows appended replaces the list through updateAllData, which also clears
     * isLoadingNext.
     */
    private void loadLocalData() {
        String id = "0";
        if (!mPlayBackBeans.isEmpty()) {
            id = mPlayBackBeans.get(mPlayBackBeans.size() - 1).getId();
        }
        ArrayList<PlayBackBean> list = getCasualReview(id);
        ArrayList<PlayBackBean> old = new ArrayList<PlayBackBean>(mPlayBackBeans);
        if (list.isEmpty() && !CasualCacheUtils.isFinishCacheCasualLook(getActivity()) && !CasualCacheUtils.isNeedUpdateCasualLook(getActivity())) {
            loadNext();
            isLocalData = false;
        } else {
            if (list.isEmpty()) {
                isLoadFinished = true;
            }
            old.addAll(list);
            updateAllData(old, false);
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    /**
     * Requires both a created view and visibility. Pending refreshes are flushed first. If items
     * are already shown, the only action is a full network reload when the cache asks for an
     * update. With no items, a network reload happens on update; a missing cache version (-1) with
     * no network shows an error; otherwise cached rows are loaded with animation.
     */
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        if (isNeedUpdateUI) {
            notifyDataSetChange();
        }
        if (mPlayBackBeans != null && !mPlayBackBeans.isEmpty()) {
            if (CasualCacheUtils.isNeedUpdateCasualLook(getActivity())) {
                // loadFirst runs before the persisted finished flag is cleared, and the new pages
                // will set that flag again when the last one arrives.
                loadFirst();
                CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), false);
                isLocalData = false;
            }
            return;
        }

        if (CasualCacheUtils.isNeedUpdateCasualLook(getActivity())) {
            isLocalData = false;
            loadFirst();
            CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), false);
        } else if (CasualCacheUtils.getMaxCasualLookVersion(getActivity()) == -1 && !Utils.getNetWorkStatus(getActivity())) {
            UILoadingError();
            if (mReviewVideoAdapter != null && mReviewVideoAdapter.getCount() != 0) {
                showToast(getString(R.string.casuallook_no_internet) + ","
                        + getString(R.string.casuallook_wonderful_update_fail));
            } else {
                showGetDataFailView(getString(R.string.casuallook_no_internet) + ",点击重试");
            }
        } else {
            isLocalData = true;
            loadAllLocalData(true);
        }

    }

    /**
     * Skipped while the grid scrolls. isNeedUpdateUI is then set, and the idle scroll state flushes
     * it.
     */
    private void notifyDataSetChange() {
        if (!isScrolling) {
            mReviewVideoAdapter.notifyDataSetChanged();
            isNeedUpdateUI = false;
        } else {
            isNeedUpdateUI = true;
        }
    }

    /**
     * Update the network data UI
     *
     * gridView list of data which had been already updated
     */
    private void updateData(final ArrayList<PlayBackBean> list) {
        // Both branches have the same effect: the list is finished and the flag persisted when the
        // page is null or shorter than PAGE_COUNT. For example, a page of 4 after 9 items marks
        // the end, while a page of 9 keeps paging open.
        if (mReviewVideoAdapter != null) {
            if (mPlayBackBeans.size() <= PAGE_COUNT) {
                if (list == null || list.size() < PAGE_COUNT) {
                    isLoadFinished = true;
                    CasualCacheUtils
                            .setIsFinishCacheCasualLook(getActivity(), true);
                }
            } else {

                if (list != null) {
                    if (list.size() < PAGE_COUNT) {
                        isLoadFinished = true;
                        CasualCacheUtils
                                .setIsFinishCacheCasualLook(getActivity(), true);
                    }
                } else {
                    isLoadFinished = true;
                    CasualCacheUtils
                            .setIsFinishCacheCasualLook(getActivity(), true);
                }
            }
            if (list != null && !list.isEmpty()) {
                mPlayBackBeans.addAll(list);
            }

            if (isVisible) {
                notifyDataSetChange();
            } else {
                isNeedUpdateUI = true;
            }
            Log.d(TAG, "data count" + mReviewVideoAdapter.getCount());
            //no data
            if (mReviewVideoAdapter.getCount() == 0) {
                showNoData();
                if (!isHadTip) {
                    isHadTip = true;
                    if (isVisible && !isLocalData) {
                    }
                }
            } else {
                hideNoData();
            }
            UIcancelLoading();

        }
        // Reset outside the adapter check so that a bottom scroll is never left blocked.
        isLoadingNext = false;
    }

    /**
     * get Net Work data
     *
     */
    private void loadData() {
        // Skipped when the fragment is detached. The id comes from the last shown item; "0" asks
        // for the first page, and any other id shows the footer tip for a page load after the
        // first.
        if (getActivity() != null) {
            String id = "0";
            if (mPlayBackBeans.size() > 0) {
                id = mPlayBackBeans.get(mPlayBackBeans.size()
                        - 1).getId();
            }
            if (!id.equals("0")) {
                showUpdateTipWindow();
            }
            startReQuestData(buildGetWonderReviewUrl(id, PAGE_COUNT));
        }
    }

    /**
     * start re-quest data from network
     *
     * @param JSONDataUrl request url
     */
    private void startReQuestData(final String JSONDataUrl) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        UIStartLoading();
        // Without network, a toast is shown if items are already visible, and otherwise a
        // tap-to-retry message; handleError then reopens paging.
        if (!Utils.getNetWorkStatus(getActivity())) {
            if (mReviewVideoAdapter != null && mReviewVideoAdapter.getCount() != 0) {
                showToast(getString(R.string.casuallook_no_internet) + ","
                        + getString(R.string.casuallook_wonderful_update_fail));
            } else {
                showGetDataFailView(getString(R.string.casuallook_no_internet) + ",点击重试");
            }
            UILoadingError();
            handleError();
            return;
        }
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                JSONDataUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UIcancelLoading();
                        // The whole JSON object is parsed into PlaybackListBean with Gson;
                        // responseNo 0 counts as success, and anything else shows the server
                        // message and goes through handleError.
                        PlaybackListBean mPlaybackListBean = new Gson().
                                fromJson(response.toString(), PlaybackListBean.class);
                        if (mPlaybackListBean != null && mPlaybackListBean.getResponseNo() == 0) {
                            handleSuccess(mPlaybackListBean);
                        } else {
                            if (mPlaybackListBean != null) {
                                showToast(mPlaybackListBean.getMsg() + getString(R.string.casuallook_wonderful_update_fail));
                            }
                            handleError();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("sorry,Error");
                // Same split as the no-network case: a toast over existing items, or the retry
                // text on an empty grid, with the message taken from VolleyErrorHelper.
                if (mReviewVideoAdapter != null && mReviewVideoAdapter.getCount() != 0) {
                    showToast(VolleyErrorHelper.getMessage(error, getActivity()) + ","
                            + getString(R.string.casuallook_wonderful_update_fail));
                } else {
                    showGetDataFailView(VolleyErrorHelper.getMessage(error, getActivity()) + ",点击重试");
                }
                UILoadingError();
                handleError();
            }
        });
        mJsonObjectRequest.setTag(REQUEST_CASUAL);
        requestQueue.add(mJsonObjectRequest);
    }

    /**
     * Hides the footer, clears both loading flags and persists the not-finished flag, so a later
     * bottom scroll or retry can request the same page again.
     */
    private void handleError() {
        hideUpdateTipWindow();
        isLoadFinished = false;
        isLoadingNext = false;

        CasualCacheUtils
                .setIsFinishCacheCasualLook(getActivity(), false);
    }

    /**
     * The page is cached before it is shown. updateData decides isLoadFinished, and only after the
     * last page is the data of older cache versions deleted relative to the current version.
     */
    private void handleSuccess(Object object) {
        if (object != null && object instanceof PlaybackListBean) {
            cacheData(((PlaybackListBean) object).getOrders());
            updateData(((PlaybackListBean) object).getOrders());
            if (isLoadFinished) {
                clearOldData(CasualCacheUtils.getCurrentCasualLookVersion(getActivity()));
            }
            hideUpdateTipWindow();
            hideGetDataFailView();

        }
    }

    /**
     * For lastId "128" and limitCount 9, this appends
     * audio_getplaybackbywonderful.cgi?last_id=128&limit_count=9 to the CGI base URL.
     */
    private String buildGetWonderReviewUrl(String lastId, int limitCount) {
        StringBuilder jsonUrl = new StringBuilder();
        jsonUrl.append("last_id=").append(lastId);
        jsonUrl.append("&limit_count=").append(limitCount);

        StringBuilder queryUrl = new StringBuilder(Configuration.getCGIUrl() + CGI_GET_WONDERFUL_REVIEW_ADDRESS + "?");
        queryUrl.append(jsonUrl);

        Log.d(TAG, "GetWonderReview-->" + queryUrl.toString());

        return queryUrl.toString();
    }

    /**
     * Update the cached cover image url
     *
     */
    protected void updateUrl(String oldUrl, String newUrl) {
        // Rewrites the stored cover URL so that later cache reads use the new address.
        CasuaLDatabaseDealHelper.getInstance().updateCasualCoverImageUrL(oldUrl, newUrl);
    }

    /**
     * GEt data in database
     *
     */
    protected ArrayList<PlayBackBean> getData() {
        // Returns all cached rows stored under the current cache version.
        return CasuaLDatabaseDealHelper.getInstance().getCasualReview(CasualCacheUtils.getCurrentCasualLookVersion(getActivity()));
    }

    /**
     * Database caching
     *
     */
    protected void cacheData(ArrayList<PlayBackBean> mPlayBackBeans) {
        // Saves the page under the maximum version and then calls updateCasualLookVersion; the
        // adapter's image loader is handed to the database helper along with the rows.
        CasuaLDatabaseDealHelper.getInstance().saveCasualReview(mPlayBackBeans,
                CasualCacheUtils.getMaxCasualLookVersion(getActivity()), mReviewVideoAdapter.getImageLoader());
        CasualCacheUtils.updateCasualLookVersion(getActivity());
    }

    /**
     * Clear old data
     *
     */
    protected void clearOldData(int version) {
        // Passes the current version and the image loader to the database helper's delete of older
        // versions.
        CasuaLDatabaseDealHelper.getInstance().deleteOldCasualLookVersion(mReviewVideoAdapter.getImageLoader(), version);
    }


    /**
     * Whether the database has data of the given version
     *
     */
    protected boolean hasCasualData(int version) {
        // Asks the database helper whether rows exist for the given version.
        return CasuaLDatabaseDealHelper.getInstance().isHadCasualReviewData(version);
    }

    /**
     * From the database to get data
     *
     */
    protected ArrayList<PlayBackBean> getCasualReview(String id) {
        // Returns cached rows that follow the given id within the current version; loadLocalData
        // passes "0" when the list is empty.
        return CasuaLDatabaseDealHelper.getInstance().getCasualReview(id,
                CasualCacheUtils.getCurrentCasualLookVersion(getActivity()));

    }


    protected String getRequestUrl(String uri) {
        // Maps the image URI to its row id and then to a last id. For a last id of 57 the result
        // requests last_id=57&limit_count=1, so only that one item is fetched.
        int id = CasuaLDatabaseDealHelper.getInstance().getCasual_Id(uri);
        int lastId = CasuaLDatabaseDealHelper.getInstance().getCasualLastId(id);
        return buildGetWonderReviewUrl(String.valueOf(lastId), 1);
    }

    /**
     * GridView item click listening way
     *
     */
    class GridOnItemClickListener implements ReviewVideoAdapter.OnItemClickListener {

        public GridOnItemClickListener() {

        }

        @Override
        public void onClick(int postion) {
            // Looks up the adapter item at the tapped position and opens its playback.
            startReviewActivity(mReviewVideoAdapter.getItem(postion));
        }

        @Override
        public void onLongClick(int postion) {
            Log.d(TAG, "long pos:" + postion);
        }

    }

    /**
     * The runtime simple class name, so each subclass reports its own page to StatService;
     * onResume sets it and onPause reuses it to end the same page.
     */
    private String page;

    @Override
    public void onResume() {
        super.onResume();
        page = getClass().getSimpleName();
        StatService.onPageStart(getActivity(), page);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), page);
    }
}
