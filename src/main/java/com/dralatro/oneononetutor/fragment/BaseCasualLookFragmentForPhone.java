/*
 * Shows a paged list of playback entries in a fragment, loaded from a local database cache or
 * fetched from the server with Volley in pages of PAGE_COUNT. Loading is lazy: lazyLoad does
 * nothing until the view exists (isPrepared) and the fragment is user-visible (isVisible), then
 * chooses network or local data from the CasualCacheUtils flags. Server pages are saved to the
 * database, appended to mPlayBackBeans (the same list the adapter renders) and mark the cache
 * finished when a short page arrives. Adapter refreshes are postponed through isNeedUpdateUI while
 * the list scrolls or the fragment is hidden, and an idle scroll at the bottom requests the next
 * page.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dralatro.casuallook.R;
import com.dralatro.casuallook.helper.CasuaLDatabaseDealHelper;
import com.dralatro.casuallook.helper.CasualDatabaseOpenHelper;
import com.dralatro.casuallook.helper.VolleyErrorHelper;
import com.dralatro.casuallook.util.CasualCacheUtils;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.lee.TracesPlayerActivity;
import com.dralatro.lee.tracesplay.helper.LogHelper;
import com.dralatro.libcommon.Configuration;
import com.dralatro.libcommon.Utils;
import com.dralatro.oneononetutor.adapter.WonderfullVideoAdapterForPhone;
import com.dralatro.oneononetutor.bean.PlayBackBean;
import com.dralatro.oneononetutor.bean.PlaybackListBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply the playback back hook, the version request used when no cache version exists,
 * an animation choice and a client type.
 */
public abstract class BaseCasualLookFragmentForPhone extends Fragment {
    private static final String TAG = "BaseCasualLookFragment";
    public static final int TEACHER_ClIENT = 2;
    /**
     * Path appended to Configuration.getCGIUrl() by buildGetOrderUrl.
     */
    public static final String CGI_GET_ORDER_ADDRESS = "audio_getorder.cgi";
    /**
     * Path used by buildGetWonderReviewUrl, which builds the one-row reload URL for a failed cover
     * image.
     */
    public static final String CGI_GET_WONDERFUL_REVIEW_ADDRESS = "audio_getplaybackbywonderful.cgi";
    public static final int STUDENT_ClIENT = 1;
    protected Context mContext = null;
    protected WonderfullVideoAdapterForPhone mReviewVideoAdapter;
    /**
     * Set in onCreateView, so a visibility hint that arrives before the view is inflated does not
     * start loading.
     */
    protected boolean isPrepared;
    /**
     * Mirrors the user-visible hint and is cleared in onDestroy; refreshes made while it is false
     * are postponed.
     */
    protected boolean isVisible;
    /**
     * Marks an adapter refresh that was skipped because the fragment was hidden or the list was
     * scrolling; an idle scroll or lazyLoad applies it.
     */
    protected boolean isNeedUpdateUI;
    /**
     * True for touch scroll and fling alike, false only at idle.
     */
    protected boolean isScrolling;
    /**
     * Chooses between the network page (loadNext) and the local page (loadNextLocalData) when the
     * list reaches the bottom.
     */
    protected boolean isLocalData;
    /**
     * Blocks further paging once a page shorter than PAGE_COUNT arrives or the cache is marked
     * complete; handleError and loadFirst clear it.
     */
    protected boolean isLoadFinished = false;
    /**
     * Set the first time the list turns out empty and cleared again by resetSetup.
     */
    protected boolean isHadTip;
    /**
     * Stops repeated bottom-of-list scroll events from queuing duplicate page requests; cleared
     * when a page is applied or fails.
     */
    protected boolean isLoadingNext = false;
    /**
     * Page size sent to the server and the length below which a response counts as the last page.
     */
    protected static final int PAGE_COUNT = 20;
    ListView mListView;
    View mProgressBarContainer;
    View noDataContainer;
    /**
     * The adapter is built over this same instance, so clear and addAll here change what it shows
     * after the next notify.
     */
    protected ArrayList<PlayBackBean> mPlayBackBeans = new ArrayList<>();
    View footView;
    TextView getDataFail;
    /**
     * Tag on every request so cancelAll can drop pending ones in loadFirst and onDestroy.
     */
    private static final Object REQUEST_CASUAL = "request casual";
    RequestQueue requestQueue;
    /**
     * Kept from onResume so onPause ends the same analytics page it started.
     */
    private String page;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before any load path reads or writes the database helpers.
        CasualDatabaseOpenHelper.initMicroHelper(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before inflating; lazyLoad needs this and isVisible together.
        isPrepared = true;
        return inflateAndSetupView(inflater, container, R.layout.fragment_casual_look_phone);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The runtime subclass name, so each subclass is reported as its own page to both
        // analytics services.
        page = this.getClass().getSimpleName();
        StatService.onPageStart(getActivity(),page);
        MobclickAgent.onPageStart(page);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(),page);
        MobclickAgent.onPageEnd(page);
    }

    @Override
    public void onDestroy() {
        // Cancelling the tagged requests and stopping the queue means Volley will not deliver
        // their callbacks to the destroyed fragment.
        super.onDestroy();
        isVisible = false;
        mReviewVideoAdapter.clearImageMemoryCache();
        resetSetup();
        if (requestQueue != null) {
            requestQueue.cancelAll(REQUEST_CASUAL);
            requestQueue.stop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView; onVisible then reaches lazyLoad, which returns
        // early until isPrepared is set.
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

    protected abstract boolean isNeedAnim();

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only on fresh creation; after a restore, loading waits for the next visibility
        // hint.
        if (savedInstanceState == null) {
            lazyLoad();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected View inflateAndSetupView(LayoutInflater inflater, ViewGroup container, int layoutResourceId) {
        // injectView must run first because the list and the footer are used right after it.
        View layout = inflater.inflate(layoutResourceId, container, false);
        injectView(layout);
        hideUpdateTipWindow();
        mReviewVideoAdapter = new WonderfullVideoAdapterForPhone(mPlayBackBeans, getActivity(), false);
        // A replaced cover URL is written back to the database, and a failed image load gets a URL
        // that refetches its one row through getRequestUrl.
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
            public String loadError(String url) {
                return getRequestUrl(url);
            }
        });
        Utils.setAbsListViewAnimations(mListView, mReviewVideoAdapter);
        mListView.setOnScrollListener(new GridScrollListener());
        mReviewVideoAdapter.setItemClickListener(new GridOnItemClickListener());
        return layout;
    }


    private void injectView(View layout) {
        mListView = (ListView) layout.findViewById(R.id.casual_gridView);
        mProgressBarContainer = layout.findViewById(R.id.casual_progressBar_container);
        noDataContainer = layout.findViewById(R.id.no_data_container);
        footView = layout.findViewById(R.id.foot_view);
        getDataFail = (TextView) layout.findViewById(R.id.get_data_fail);
        // Tapping the failure text retries through reLoad, which runs the same lazyLoad decisions
        // again.
        getDataFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reLoad();
            }
        });
    }


    /**
     * Shows the cached rows of the current version and continues paging only if the cache was not
     * marked complete.
     */
    protected void loadAllLocalData(boolean isFirst) {
        ArrayList<PlayBackBean> addList = getData();
        if (!CasualCacheUtils.isFinishCacheCasualLook(getActivity())) {//is cache finish,for client
            isLoadFinished = false;
        } else {
            isLoadFinished = true;
        }
        updateAllData(addList, isFirst);
    }

    /**
     * Replaces the whole list, unlike updateData, which appends a page; firstLoad turns the load
     * animation on for the first display.
     */
    protected void updateAllData(final ArrayList<PlayBackBean> list, boolean firstLoad) {
        if (mReviewVideoAdapter != null) {
            mReviewVideoAdapter.getImageLoader().setLoadAnim(firstLoad);
            mReviewVideoAdapter.setFirstLoad(firstLoad);
            mPlayBackBeans.clear();
            mPlayBackBeans.addAll(list);
            if (isVisible) {
                notifyDataSetChange();
            } else {
                isNeedUpdateUI = true;
            }
            Log.d(TAG, "data count" + mReviewVideoAdapter.getCount());
            // An empty result shows the no-data container; isHadTip is set only on the first empty
            // result after resetSetup.
            if (mReviewVideoAdapter.getCount() == 0) {
                showNoData();
                if (!isHadTip) {
                    isHadTip = true;
                    if (isVisible && !isLocalData) {
                    }
                }
            } else hideNoData();
            UIcancelLoading();
            hideGetDataFailView();
            isLoadingNext = false;
        }
    }

    protected abstract void setBackInner();

    protected void showNoData() {
        if (noDataContainer != null) noDataContainer.setVisibility(View.VISIBLE);
    }

    protected void hideNoData() {
        if (noDataContainer != null) noDataContainer.setVisibility(View.GONE);
    }

    protected void UIStartLoading() {
        // The spinner appears only when both the list and the adapter data are empty, so loading a
        // later page does not cover existing rows.
        if (mPlayBackBeans.size() <= 0) {
            if (mReviewVideoAdapter != null) {
                if (mReviewVideoAdapter.getData() == null || mReviewVideoAdapter.getData().isEmpty())
                    mProgressBarContainer.setVisibility(View.VISIBLE);
            }
            hideGetDataFailView();
        }
    }

    protected void UIcancelLoading() {
        if (mProgressBarContainer != null)
            mProgressBarContainer.setVisibility(View.GONE);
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

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clearing the list and cancelling requests in flight keeps an old page from being appended to
     * the new first page, which loadData then requests with lastId "0".
     */
    protected void loadFirst() {
        mPlayBackBeans.clear();
        if (requestQueue != null)
            requestQueue.cancelAll(REQUEST_CASUAL);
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
     * Routes taps from the adapter to playback and only logs long presses.
     */
    class GridOnItemClickListener implements WonderfullVideoAdapterForPhone.OnItemClickListener {

        @Override
        public void onClick(int position) {
            // Only clicks that isEffectClick accepts for the current time open playback.
            if (com.dralatro.casuallook.util.Utils.isEffectClick(System.currentTimeMillis())) {
                startReviewActivity(mReviewVideoAdapter.getItem(position));
            }
        }

        @Override
        public void onLongClick(int position) {
            Log.d(TAG, "long pos:" + position);
        }
    }

    /**
     * Opens playback for one entry; it refuses with a toast only when the network is down and
     * TracesPlayerActivity finds no cache in the chosen directory.
     */
    protected void startReviewActivity(Object item) {
        PlayBackBean playBackBean = (PlayBackBean) item;
        String orderId = playBackBean.getOrderId();

        String url = ServerAddressFactory.getBuilder().getOrder(orderId);
        String sumTime = playBackBean.getLongTime();
        String casualLookDir = getCasualLookDir(orderId);
        String evaluateLabel = playBackBean.getTitle();
        // Called before the network check, so the subclass hook runs even when playback is then
        // refused.
        setBackInner();
        if (!com.dralatro.casuallook.util.Utils.getNetWorkStatus(getActivity()) && !TracesPlayerActivity.hasCache(casualLookDir, orderId)) {
            showToast("网络不可用，加载回放失败了");
            return;
        }
        TracesPlayerActivity.startPlayBackActivity(getActivity(), orderId, url, sumTime, casualLookDir, null, evaluateLabel, -1);
    }

    /**
     * Turns off first-load animation on any scroll, flushes postponed refreshes at idle and
     * requests the next page from the bottom.
     */
    class GridScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mReviewVideoAdapter.setFirstLoad(false);
            if (mReviewVideoAdapter.getImageLoader() != null)
                mReviewVideoAdapter.getImageLoader().setLoadAnim(false);
            if (scrollState == SCROLL_STATE_IDLE) {
                isScrolling = false;
                if (isNeedUpdateUI) notifyDataSetChange();
                Log.d(TAG, "isLoadingNext " + isLoadingNext);
                Log.d(TAG, "isLoadFinished " + isLoadFinished);

                // For example, with 20 rows and the last visible position 19, 19 equals 20 - 1 and
                // the next page is requested.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {//拉到最底部
                    if (!isLoadingNext && !isLoadFinished) {//服务器可能还有数据可以分页查询
                        Log.d(TAG, "load next...");
                        isLoadingNext = true;
                        if (!isLocalData) {
                            loadNext();
                        } else {
                            loadNextLocalData();
                        }
                    }
                }
            } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) isScrolling = true;

            else isScrolling = true;
        }


        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    private void showGetDataFailView(String tipInfo) {
        if (getDataFail != null) {
            getDataFail.setText(tipInfo);
            getDataFail.setVisibility(View.VISIBLE);
        }
    }

    private void hideGetDataFailView() {
        if (getDataFail != null) {
            getDataFail.setVisibility(View.GONE);
        }
    }

    /**
     * For order 42 this yields the CGI base URL, then "audio_getorder.cgi?order_id=42".
     */
    private String buildGetOrderUrl(String orderId) {
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("order_id=")
                .append(orderId);
        StringBuilder urlBuilder = new StringBuilder(Configuration.getCGIUrl() + CGI_GET_ORDER_ADDRESS + "?");
        urlBuilder.append(paramsBuilder);
        return urlBuilder.toString();
    }

    /**
     * Picks the playback cache root for an order.
     */
    protected String getCasualLookDir(String orderId) {
        String dirPath;
        File file = new File(getActivity().getFilesDir() + "/playBack/orderId", orderId);
        // For files/playBack/orderId/123 the parent is files/playBack/orderId and its parent
        // files/playBack is returned.
        if (file.exists()) {
            File file1 = file.getParentFile();
            dirPath = file1.getParent();
        } else {
            // Otherwise files/casualLook is used; mkdir creates only this last level.
            file = new File(getActivity().getFilesDir(), "/casualLook");
            if (!file.exists()) file.mkdir();
            dirPath = file.getAbsolutePath();
        }
        return dirPath;
    }

    /**
     * Reached from the scroll listener when isLocalData is true.
     */
    protected void loadNextLocalData() {
        loadLocalData();
    }

    private void loadLocalData() {

    }

    /**
     * Each time the fragment becomes visible it re-runs the lazyLoad decisions.
     */
    protected void onVisible() {

        lazyLoad();
    }

    /**
     * Decides what to load once the fragment has a view and is visible.
     */
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        if (isNeedUpdateUI) notifyDataSetChange();
        // With no rows yet: a pending update fetches from the server, no stored version (-1) asks
        // the subclass for one, and otherwise the cached rows are shown.
        if (mPlayBackBeans == null || mPlayBackBeans.isEmpty()) {//data has not init
            if (CasualCacheUtils.isNeedUpdateCasualLook(getActivity())) {
                isLocalData = false;
                loadFirst();
                CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), false);
            } else {
                if (CasualCacheUtils.getMaxCasualLookVersion(getActivity()) == -1) {
                    UIStartLoading();
                    // The version request still runs after the offline error is shown.
                    if (!com.dralatro.casuallook.util.Utils.getNetWorkStatus(getActivity())) {
                        UILoadingError();
                        if (mReviewVideoAdapter != null && mReviewVideoAdapter.getCount() != 0)
                            showToast(getString(R.string.casuallook_no_internet) + "," + getString(R.string.casuallook_wonderful_update_fail));
                        else
                            showGetDataFailView(getString(R.string.casuallook_no_internet) + "," + "点击重试");
                    }
                    reqCasualLookVersion();
                } else {
                    isLocalData = true;
                    loadAllLocalData(true);
                }
            }
        } else {
            // With rows already shown, a refetch happens only when CasualCacheUtils reports a
            // pending update.
            if (CasualCacheUtils.isNeedUpdateCasualLook(getActivity())) {
                loadFirst();
                CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), false);
                isLocalData = false;
            }
        }


    }

    private void notifyDataSetChange() {
        // Refreshing is deferred while the list scrolls. isNeedUpdateUI is then set, and a later
        // idle scroll state or lazyLoad applies the change.
        if (!isScrolling) {
            mReviewVideoAdapter.notifyDataSetChanged();
            isNeedUpdateUI = false;
        } else {
            isNeedUpdateUI = true;
        }
    }

    /**
     * Empty hook run whenever the fragment loses the visibility hint.
     */
    protected void onInvisible() {

    }

    /**
     * Appends one server page and records whether paging has ended.
     */
    private void updateData(ArrayList<PlayBackBean> list) {
        if (mReviewVideoAdapter != null) {
            // Both branches end paging when the page is null or shorter than PAGE_COUNT; for
            // example, 20 rows held plus a page of 7 makes 27 and stops further requests.
            if (mPlayBackBeans.size() <= PAGE_COUNT) {//load add
                if (list == null || list.size() < PAGE_COUNT) {
                    isLoadFinished = true;
                    // The finished flag is also stored, so a later local load in loadAllLocalData
                    // knows the cache is complete.
                    CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), true);
                }
            } else {
                if (list != null) {
                    if (list.size() < PAGE_COUNT) {//is the end
                        isLoadFinished = true;
                        CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), true);
                    }
                } else {
                    isLoadFinished = true;
                    CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), true);
                }
            }
            if (list != null && !list.isEmpty()) mPlayBackBeans.addAll(list);
            if (isVisible) {
                notifyDataSetChange();
            } else {
                isNeedUpdateUI = true;
            }
            Log.d(TAG, "data count" + mReviewVideoAdapter.getCount());
            if (mReviewVideoAdapter.getCount() == 0) {
                showNoData();
                if (!isHadTip) {
                    isHadTip = true;
                    if (isVisible && !isLocalData) {
                    }
                }
            } else hideNoData();
            UIcancelLoading();
        }
        // Cleared even when the adapter is null, so paging is not left locked.
        isLoadingNext = false;
    }


    /**
     * Requests the page after the rows already held.
     */
    private void loadData() {
        if (getActivity() == null) return;
        String lastId = "0";
        if (mPlayBackBeans.size() > 0) {
            // lastId is size - 1, so 20 rows give "19"; a single row gives "0", the same as an
            // empty list.
            lastId = String.valueOf(mPlayBackBeans.size() - 1);
        }
        // The footer shows only for later pages, so only from two held rows up.
        if (!lastId.equals("0")) showUpdateTipWindow();
        startReQuestData(ServerAddressFactory.getBuilder().getWonderful(lastId, PAGE_COUNT));
    }

    private void startReQuestData(String JSONDataUrl) {
        // One queue is created on first use and reused for later requests, so cancelAll in
        // loadFirst and onDestroy reaches every request.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        // Offline, rows already shown get a toast, while an empty list gets the tap-to-retry text
        // instead.
        UIStartLoading();
        if (!com.dralatro.casuallook.util.Utils.getNetWorkStatus(getActivity())) {
            if (mReviewVideoAdapter != null && mReviewVideoAdapter.getCount() != 0)
                showToast(getString(R.string.casuallook_no_internet) + "," + getString(R.string.casuallook_wonderful_update_fail));
            else
                showGetDataFailView(getString(R.string.casuallook_no_internet) + "," + "点击重试");
            UILoadingError();
            handleError();
            return;
        }
        // Malformed JSON leaves bean null; a null bean or a non-zero response number is treated as
        // an error, with the server message shown when there is one.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UIcancelLoading();
                System.out.println("response=" + response);
                PlaybackListBean bean = null;
                try {
                    bean = new Gson().fromJson(response.toString(),
                            PlaybackListBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (bean == null || bean.getResponseNo() != 0) {
                    if (bean != null)
                        showToast(bean.getMsg() + getString(R.string.casuallook_wonderful_update_fail));
                    handleError();
                } else {
                    handleSuccess(bean);
                }
            }
        };
        // Uses the same choice as the offline case: a toast over existing rows, the retry text
        // over an empty list.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mReviewVideoAdapter != null && mReviewVideoAdapter.getCount() != 0)
                    showToast(VolleyErrorHelper.getMessage(error, getActivity()) + "," + getString(R.string.casuallook_wonderful_update_fail));
                else
                    showGetDataFailView(VolleyErrorHelper.getMessage(error, getActivity()) + "," + "点击重试");
                UILoadingError();
                handleError();
            }
        };
        StringRequest request = new StringRequest(Request.Method.GET, JSONDataUrl, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (getActivity() == null) return null;
                Map<String, String> headers = new HashMap<>();
                String pkg = getActivity().getPackageName();
                headers.put("pkg", pkg);
                headers.put("sign", com.dralatro.casuallook.util.Utils.genSign(com.dralatro.casuallook.util.Utils.MD5(pkg.getBytes())));
                return headers;
            }
        };
        request.setTag(REQUEST_CASUAL);
        requestQueue.add(request);
    }

    /**
     * Clearing both flags lets a later idle scroll at the bottom retry the same page, and the
     * stored cache is marked incomplete.
     */
    private void handleError() {
        hideUpdateTipWindow();
        isLoadFinished = false;
        isLoadingNext = false;
        CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), false);
    }

    /**
     * The page is cached first, then appended; updateData sets isLoadFinished, and only then can
     * old cache versions be cleared for the current version.
     */
    private void handleSuccess(Object object) {
        if (object != null && object instanceof PlaybackListBean) {
            cacheData(((PlaybackListBean) object).getOrders());
            updateData(((PlaybackListBean) object).getOrders());
            if (isLoadFinished) clearOldData(CasualCacheUtils.getCurrentCasualLookVersion(getActivity()));
            hideUpdateTipWindow();
            hideGetDataFailView();
        }
    }

    /**
     * For last_id 5 and limit 1 the query is "last_id=5&limit_count=1" after the CGI path.
     */
    private String buildGetWonderReviewUrl(String lastId, int limitCount) {
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("last_id=")
                .append(lastId);
        paramsBuilder.append("&limit_count=")
                .append(limitCount);
        StringBuilder urlBuilder = new StringBuilder(Configuration.getCGIUrl() + CGI_GET_WONDERFUL_REVIEW_ADDRESS + "?");
        urlBuilder.append(paramsBuilder);
        Log.d(TAG, "GetWonderReview-->" + urlBuilder.toString());
        return urlBuilder.toString();
    }


    /**
     * Lets the image loader keep the stored cover URL up to date.
     */
    protected void updateUrl(String oldUrl, String newUrl) {
        CasuaLDatabaseDealHelper.getInstance().updateCasualCoverImageUrL(oldUrl, newUrl);
    }

    /**
     * Reads the cached rows of the current version from CasualCacheUtils.
     */
    protected ArrayList<PlayBackBean> getData() {
        return CasuaLDatabaseDealHelper.getInstance().getCasualReview(CasualCacheUtils.getCurrentCasualLookVersion(getActivity()));
    }

    /**
     * Saves the page under the maximum known version, then has CasualCacheUtils update its version
     * record.
     */
    protected void cacheData(final ArrayList<PlayBackBean> orders) {
        CasuaLDatabaseDealHelper.getInstance().saveCasualReview(orders, CasualCacheUtils.getMaxCasualLookVersion(getActivity()), mReviewVideoAdapter.getImageLoader());
        CasualCacheUtils.updateCasualLookVersion(getActivity());
    }

    /**
     * Passes the adapter's image loader along with the version to the database helper.
     */
    protected void clearOldData(int version) {
        CasuaLDatabaseDealHelper.getInstance().deleteOldCasualLookVersion(mReviewVideoAdapter.getImageLoader(), version);
    }

    protected boolean hasCasualData(int version) {
        return CasuaLDatabaseDealHelper.getInstance().isHadCasualReviewData(version);
    }


    /**
     * Reads cached rows keyed by lastId within the current version.
     */
    protected ArrayList<PlayBackBean> getCasualReview(String lastId) {
        return CasuaLDatabaseDealHelper.getInstance().getCasualReview(lastId, CasualCacheUtils.getCurrentCasualLookVersion(getActivity()));
    }

    /**
     * Called by lazyLoad when no cache version is recorded (-1), even when the network is down.
     */
    protected abstract void reqCasualLookVersion();

    /**
     * Maps a cover URL to its row id and then to that row's lastId, and builds a one-row request
     * from there.
     */
    protected String getRequestUrl(String url) {
        int id = CasuaLDatabaseDealHelper.getInstance().getCasual_Id(url);
        int lastId = CasuaLDatabaseDealHelper.getInstance().getCasualLastId(id);
        return buildGetWonderReviewUrl(String.valueOf(lastId), 1);
    }

    protected abstract int getClientType();

}
