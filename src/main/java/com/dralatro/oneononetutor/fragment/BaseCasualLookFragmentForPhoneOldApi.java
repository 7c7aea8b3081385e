/*
 * Shows a paged list of playback entries that it fetches from a CGI endpoint with Volley and
 * caches in a local database under a version number. Loading starts in lazyLoad, which runs once
 * the view exists and the page is visible. It then does one of three things: reloads from the
 * network (loadFirst, loadData, startReQuestData), reads the cache (loadAllLocalData), or hands
 * off to the subclass's reqCasualLookVersion. Successful responses go through handleSuccess, which
 * caches, appends and may purge the old version. Reaching the list end pages through loadNext or
 * loadNextLocalData. Shared flags gate paging (isLoadingNext, isLoadFinished) and defer adapter
 * refreshes while scrolling or hidden (isScrolling, isNeedUpdateUI).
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.dralatro.casuallook.R;
import com.dralatro.casuallook.helper.VolleyErrorHelper;
import com.dralatro.casuallook.helper.oldapi.CasuaLDatabaseDealHelper;
import com.dralatro.casuallook.helper.oldapi.CasualDatabaseOpenHelper;
import com.dralatro.casuallook.util.CasualCacheUtils;
import com.dralatro.casuallook.util.Utils;
import com.dralatro.common.Configuration;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.lee.TracesPlayerActivity;
import com.dralatro.lee.tracesplay.helper.LogHelper;
import com.dralatro.oneononetutor.adapter.WonderfullVideoAdapterForPhoneOldApi;
import com.dralatro.oneononetutor.bean.oldapi.PlayBackBean;
import com.dralatro.oneononetutor.bean.oldapi.PlaybackListBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fragment 基类
 */

public abstract class BaseCasualLookFragmentForPhoneOldApi  extends Fragment {

    /**
     * Both CGI names are appended to Configuration.getCGIUrl() followed by "?" when
     * buildGetOrderUrl and buildGetWonderReviewUrl build request URLs.
     */
    public static final String CGI_GET_ORDER_ADDRESS = "audio_getorder.cgi";
    public static final String CGI_GET_WONDERFUL_REVIEW_ADDRESS = "audio_getplaybackbywonderful.cgi";

    /**
     * Sent as limit_count on every page request; updateData treats a reply with fewer entries than
     * this as the end of the list.
     */
    protected static final int PAGE_COUNT = 20;

    public static final int STUDENT_ClIENT = 1;
    public static final int TEACHER_ClIENT = 2;

    private static final String TAG = "BaseCasualLookFragment";
    /**
     * Every Volley request from startReQuestData carries this tag, so cancelAll in loadFirst and
     * onDestroy drops only these pending requests.
     */
    private static final Object REQUEST_CASUAL = "request casual";

    /**
     * These three views are looked up in injectView and stay null until onCreateView has run.
     */
    ListView mListView;
    View mProgressBarContainer;
    View noDataContainer;
    //展示数据的容器
    protected ArrayList<PlayBackBean> mPlayBackBeans;


    //数据适配器
    protected WonderfullVideoAdapterForPhoneOldApi mReviewVideoAdapter;

    /**
     * isScrolling is driven by GridScrollListener; while it is true, notifyDataSetChange only sets
     * isNeedUpdateUI, which is flushed on the next idle scroll state or in lazyLoad.
     */
    protected boolean isScrolling;
    protected boolean isNeedUpdateUI;


    /**
     * lazyLoad does nothing unless both are true: isVisible follows the user visible hint and
     * isPrepared is set in onCreateView.
     */
    protected boolean isVisible;
    protected boolean isPrepared;

    protected Context mContext = null;


    /**
     * Set the first time the list turns out empty and cleared by resetSetup in onDestroy.
     */
    protected boolean isHadTip;

    /**
     * Created on first use in startReQuestData and nulled in onDestroy, so a later request builds
     * a fresh queue.
     */
    RequestQueue requestQueue;

    /**
     * 是否到了尾部
     **/
    protected boolean isLoadFinished = false;
    /**
     * Chooses the paging source in GridScrollListener: true pages from the database, false pages
     * from the network.
     */
    protected boolean isLocalData;

    /**
     * Captured in onResume so that onPause ends the analytics page with the same name that was
     * started.
     */
    private String page;

    //是否正在加载下一页数据
    protected boolean isLoadingNext = false;

    /**
     * The field is never reassigned; later code only clears and refills this same list object,
     * which is the one handed to the adapter.
     */
    public BaseCasualLookFragmentForPhoneOldApi() {
        mPlayBackBeans = new ArrayList<>();
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // Initialises the database helper before any CasuaLDatabaseDealHelper.getInstance() call
        // in the data methods can run.
        CasualDatabaseOpenHelper.initMicroHelper(act);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Set before inflation, so lazyLoad can proceed from here on once the page is also
        // visible.
        isPrepared = true;
        return inflateAndSetupView(inflater, container, R.layout.fragment_casual_look_phone);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the runtime subclass name, so each concrete fragment is reported as its own page.
        page = this.getClass().getSimpleName();
        StatService.onPageStart(getActivity(), page);
        MobclickAgent.onPageStart(page);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), page);
        MobclickAgent.onPageEnd(page);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible = false;
        // Assumes onCreateView has already created the adapter.
        mReviewVideoAdapter.clearImageMemoryCache();
        resetSetup();
        //关闭队列
        if (requestQueue != null) {
            // Pending tagged requests are cancelled before the queue is stopped and dropped, so
            // their listeners do not touch the destroyed view.
            requestQueue.cancelAll(REQUEST_CASUAL);
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible is updated before onVisible runs, because lazyLoad reads it to decide whether
        // to load.
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
            LogHelper.LOGD(TAG, "UserVisibleHint-->" + this.getUserVisibleHint());
        } else {
            isVisible = false;
            onInvisible();
            LogHelper.LOGD(TAG, "UserVisible Hint-->" + this.getUserVisibleHint());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a fresh creation loads here; after a state restore, loading waits for a later
        // visibility change to call lazyLoad.
        if (savedInstanceState == null) {
            lazyLoad();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Inflate and set up the base view for this fragment.
     *
     * @param inflater       inflater used to inflate the content view
     * @param container
     * @param layoutResource layout resource to inflate
     */
    protected View inflateAndSetupView(LayoutInflater inflater, ViewGroup container,
                                       int layoutResource) {
        // The view is inflated without attaching it; injectView must run first because
        // hideUpdateTipWindow and the list setup below use the fields it fills.
        View view = inflater.inflate(layoutResource, container, false);
        injectView(view);
        hideUpdateTipWindow();
        mReviewVideoAdapter = new WonderfullVideoAdapterForPhoneOldApi(mPlayBackBeans, getActivity(), false);
        // saveNewUri stores a replaced cover URL in the database. loadError answers a failed image
        // URL with a one-entry page request that starts after that entry's stored last id (see
        // getRequestUrl).
        mReviewVideoAdapter.getImageLoader().setImageLoadListener(new ImageLoader.ImageLoadListener() {
            @Override
            public Type getType() {
                return Type.CasualLook;
            }

            @Override
            public void saveNewUri(String old, String newUri) {
                updateUrl(old, newUri);
            }

            @Override
            public String loadError(String url) {
                return getRequestUrl(url);
            }
        });
        mListView.setAdapter(mReviewVideoAdapter);
        // This listener drives both the deferred refreshes and the end-of-list paging.
        mListView.setOnScrollListener(new GridScrollListener());

        mReviewVideoAdapter.setItemClickListener(new GridOnItemClickListener());

        return view;
    }

    private void injectView(View view) {
        mListView = (ListView) view.findViewById(R.id.casual_gridView);
        mProgressBarContainer = view.findViewById(R.id.casual_progressBar_container);
        noDataContainer = view.findViewById(R.id.no_data_container);
        footView = view.findViewById(R.id.foot_view);
        getDataFail = (TextView) view.findViewById(R.id.get_data_fail);
        // Tapping the failure text reruns the whole lazyLoad decision rather than just the last
        // request.
        getDataFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reLoad();
            }
        });
    }

    /**
     * Reads every cached row of the current version and takes the end-of-list flag from the stored
     * "cache finished" preference, then replaces the list in full.
     */
    protected void loadAllLocalData(boolean firstLoad) {
        ArrayList<PlayBackBean> curList = getData();
        if (!CasualCacheUtils.isFinishCacheCasualLook(getActivity())) {
            isLoadFinished = false;
        } else {
            isLoadFinished = true;
        }
        updateAllData(curList, firstLoad);
    }

    ///全量更新
    protected void updateAllData(ArrayList<PlayBackBean> data, boolean firstLoad) {
        // Replaces the list contents, then refreshes at once if visible or marks a deferred
        // refresh. It shows the empty view when the adapter count is zero and, only when an
        // adapter exists, hides the loading and failure views and clears isLoadingNext.
        if (mReviewVideoAdapter != null) {
            mReviewVideoAdapter.getImageLoader().setLoadAnim(firstLoad);
            mReviewVideoAdapter.setFirstLoad(firstLoad);
            mPlayBackBeans.clear();
            mPlayBackBeans.addAll(data);
            if (isVisible) {
                notifyDataSetChange();
            } else {
                isNeedUpdateUI = true;
            }

            Log.d(TAG, "data count" + mReviewVideoAdapter.getCount());
            // With zero rows the empty view shows and isHadTip is set once; the nested checks
            // below change nothing else.
            if (mReviewVideoAdapter.getCount() == 0) {
                showNoData();
                if (!isHadTip) {
                    isHadTip = true;
                    if (isVisible) {
                        if (!isLocalData) {
                        }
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


    /**
     * UI界面加载Loading
     */
    protected void UIStartLoading() {
        // The spinner only appears while nothing is listed yet, so later page loads show the
        // footer instead; the failure view is hidden only in that empty case.
        if (mPlayBackBeans.size() <= 0) {
            if (mReviewVideoAdapter != null && (mReviewVideoAdapter.getData() == null || mReviewVideoAdapter.getData().isEmpty())) {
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

    protected abstract void setBackInner();

    protected abstract int getClientType();


    public void resetSetup() {
        isHadTip = false;
    }

    /**
     * UI界面请求出错
     */
    protected void UILoadingError() {
        mProgressBarContainer.setVisibility(View.GONE);
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void loadFirst() {
        // Clearing the list first makes loadData send last_id=0, so the request fetches the first
        // page again; older in-flight requests are cancelled so they cannot append stale pages.
        mPlayBackBeans.clear();
        if (requestQueue != null) {
            requestQueue.cancelAll(REQUEST_CASUAL);
        }
        if (isVisible) {
            notifyDataSetChange();
        } else {
            isNeedUpdateUI = true;
        }
        // Reset so that scrolling can page again until a short reply ends the list.
        isLoadFinished = false;
        loadData();

    }

    View footView;
    TextView getDataFail;

    protected void showUpdateTipWindow() {
        footView.setVisibility(View.VISIBLE);
    }

    protected void hideUpdateTipWindow() {
        footView.setVisibility(View.GONE);
    }

    protected void loadNext() {
        loadData();
    }

    protected void startReviewActivity(Object item) {
        // The item comes from the adapter, so it is cast to PlayBackBean; its order id serves as
        // the player's unique id and as the order_id in the request URL.
        PlayBackBean playBackBean = (PlayBackBean) item;
        String uniqueId = playBackBean.getOrder_id();
        String url = buildGetOrderUrl(playBackBean.getOrder_id());
        String sumTime = playBackBean.getTime();
        String dirPath = getCasualLookDir(uniqueId);
        String tipTitle = playBackBean.getEvaluate_label();
        // setBackInner runs before the network check, so it also runs when the toast below is
        // shown.
        setBackInner();
        // Playback opens when the device is online or when the player already has a cache for this
        // id in the chosen directory.
        if (Utils.getNetWorkStatus(getActivity()) || TracesPlayerActivity.hasCache(dirPath, uniqueId)) {
            TracesPlayerActivity.startPlayBackActivity(getActivity(), uniqueId, url, sumTime, dirPath, null, tipTitle, -1);
        } else {
            showToast("网络不可用，加载回放失败了");
        }
    }

    /**
     * Example: the list is empty, no update is flagged and the max cached version is -1. The
     * spinner shows; if offline, the failure view or a toast appears; reqCasualLookVersion is
     * called either way. A version other than -1 loads the cache instead.
     */
    protected void lazyLoad() {
        if (!isPrepared || !isVisible)
            return;
        // Flushes a refresh that was deferred while the page was hidden or scrolling.
        if (isNeedUpdateUI) {
            notifyDataSetChange();
        }
        if (mPlayBackBeans == null || mPlayBackBeans.isEmpty()) {
            if (CasualCacheUtils.isNeedUpdateCasualLook(getActivity())) {
                isLocalData = false;
                loadFirst();
                // The cache is marked unfinished because a new network fill has just started.
                CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), false);

            } else {
                if (CasualCacheUtils.getMaxCasualLookVersion(getActivity()) == -1) {
                    UIStartLoading();
                    if (!Utils.getNetWorkStatus(getActivity())) {
                        UILoadingError();
                        if (mReviewVideoAdapter != null && mReviewVideoAdapter.getCount() != 0) {
                            showToast(getString(R.string.casuallook_no_internet) + "," + getString(R.string.casuallook_wonderful_update_fail));
                        } else {
                            showGetDataFailView(getString(R.string.casuallook_no_internet) + ",点击重试");

                        }
                    }
                    reqCasualLookVersion();
                } else {
                    isLocalData = true;
                    loadAllLocalData(true);
                }
            }
            // An empty list has been handled in one of the three ways above, so the non-empty
            // branch must not run.
            return;
        } else {
            // With rows already shown, a network reload only happens when an update is flagged;
            // otherwise the current list stays.
            if (CasualCacheUtils.isNeedUpdateCasualLook(getActivity())) {
                loadFirst();
                CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), false);
                isLocalData = false;
            }
        }
    }

    protected abstract void reqCasualLookVersion();

    protected void onVisible() {
        lazyLoad();
    }

    /**
     * While the list scrolls, the refresh is held back and isNeedUpdateUI is set. The idle
     * scroll state or lazyLoad flushes it later.
     */
    private void notifyDataSetChange() {
        // Refreshing while the list scrolls is held back; the scroll listener flushes it once the
        // state goes idle.
        if (!isScrolling) {
            mReviewVideoAdapter.notifyDataSetChanged();
            isNeedUpdateUI = false;
        } else {
            isNeedUpdateUI = true;
        }
    }


    protected void onInvisible() {

    }


    /**
     * Skipped when detached, because the request and its messages need the activity.
     */
    private void loadData() {
        if (getActivity() != null) {
            // The last shown entry's id is the paging cursor and "0" asks for the first page.
            // Example: 20 rows whose last id is "57" request last_id=57&limit_count=20 and show
            // the footer.
            String id = "0";
            if (mPlayBackBeans.size() > 0) {
                id = mPlayBackBeans.get(mPlayBackBeans.size() - 1).getId();
            }
            if (!id.equals("0")) {
                showUpdateTipWindow();
            }
            startReQuestData(buildGetWonderReviewUrl(id, PAGE_COUNT));
        }
    }

    private void startReQuestData(String JSONDataUrl) {
        // The queue is built once and reused. cancelAll in loadFirst and onDestroy reaches the
        // queue stored here.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        // Shows the spinner only if the list is still empty.
        UIStartLoading();
        // When offline, a toast is used if rows are already shown, otherwise the tappable failure
        // view. handleError then clears the paging flags so a later scroll can retry.
        if (!Utils.getNetWorkStatus(getActivity())) {
            if (mReviewVideoAdapter != null && mReviewVideoAdapter.getCount() != 0) {
                showToast(getString(R.string.casuallook_no_internet) + "," + getString(R.string.casuallook_wonderful_update_fail));
            } else {
                showGetDataFailView(getString(R.string.casuallook_no_internet) + ",点击重试");

            }
            UILoadingError();
            handleError();
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, JSONDataUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // 解析json数据
                        UIcancelLoading();
                        // The JSON is re-parsed with Gson into PlaybackListBean; responseNo 0
                        // counts as success, and any other value shows the server message plus the
                        // failure text.
                        PlaybackListBean playbackListBean = new Gson().fromJson(response.toString(), PlaybackListBean.class);
                        if (playbackListBean != null&&playbackListBean.getResponseNo()==0) {
                            handleSuccess(playbackListBean);
                        } else {
                            // A null parse shows no message but still resets the paging state
                            // through handleError.
                            if (playbackListBean != null) {
                                showToast(playbackListBean.getMsg() + getString(R.string.casuallook_wonderful_update_fail));
                            }
                            handleError();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // 加载失败
                System.out.println("sorry,Error");
                // The same rule as offline: a toast if rows exist, else the failure view with the
                // message from VolleyErrorHelper.
                if (mReviewVideoAdapter != null && mReviewVideoAdapter.getCount() != 0) {
                    showToast(VolleyErrorHelper.getMessage(error, getActivity()) + "," + getString(R.string.casuallook_wonderful_update_fail));
                } else {
                    showGetDataFailView(VolleyErrorHelper.getMessage(error, getActivity()) + ",点击重试");
                }
                UILoadingError();
                handleError();
            }
        });
        // The tag must be set before adding, so that cancelAll can find the request.
        request.setTag(REQUEST_CASUAL);
        requestQueue.add(request);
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
     * Clears both flags so the next idle scroll at the list end can request again, and marks the
     * cache unfinished so the local paging path falls back to the network.
     */
    private void handleError() {
        hideUpdateTipWindow();
        isLoadFinished = false;
        isLoadingNext = false;
        CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), false);
    }

    /**
     * Order matters. cacheData stores the page and bumps the version, and updateData may set
     * isLoadFinished. Only after that are old rows deleted, and only when the list has just been
     * finished.
     */
    private void handleSuccess(Object body) {
        if (body != null && body instanceof PlaybackListBean) {
            cacheData(((PlaybackListBean) body).getOrders());
            updateData(((PlaybackListBean) body).getOrders());
            if (isLoadFinished) {
                clearOldData(CasualCacheUtils.getCurrentCasualLookVersion(getActivity()));
            }
            hideUpdateTipWindow();
            hideGetDataFailView();

        }
    }

    /**
     * Example: id "0" and count 20 give getCGIUrl() +
     * "audio_getplaybackbywonderful.cgi?last_id=0&limit_count=20".
     */
    private String buildGetWonderReviewUrl(String id, int count) {
        StringBuilder param = new StringBuilder();
        param.append("last_id=").append(id);
        param.append("&limit_count=").append(count);
        StringBuilder urlBuilder = new StringBuilder(Configuration.getCGIUrl() + CGI_GET_WONDERFUL_REVIEW_ADDRESS + "?");
        urlBuilder.append(param);
        Log.d(TAG, "GetWonderReview-->" + urlBuilder.toString());
        return urlBuilder.toString();
    }

    /**
     * Builds getCGIUrl() + "audio_getorder.cgi?order_id=" + the given id; the id is appended
     * without encoding.
     */
    private String buildGetOrderUrl(String easeId) {
        StringBuilder param = new StringBuilder();
        param.append("order_id=").append(easeId);
        StringBuilder urlBuilder = new StringBuilder(Configuration.getCGIUrl() + CGI_GET_ORDER_ADDRESS + "?");
        urlBuilder.append(param);
        return urlBuilder.toString();
    }


    /**
     * If filesDir/playBack/orderId/<id> exists, returns its grandparent filesDir/playBack;
     * otherwise returns filesDir/casualLook, creating that directory when missing.
     */
    protected String getCasualLookDir(String easeId) {
        File casualTracesDir = new File(getActivity().getFilesDir() + "/playBack/orderId", easeId);
        String dirPath = "";
        if (casualTracesDir.exists()) {
            dirPath = casualTracesDir.getParentFile().getParent();
        } else {
            File fileCarunalDir = new File(getActivity().getFilesDir(), "/casualLook");
            if (!fileCarunalDir.exists()) {
                fileCarunalDir.mkdir();
            }
            dirPath = fileCarunalDir.getAbsolutePath();
        }
        return dirPath;
    }

    class GridScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any scroll state change ends the first-load mode and the image load animation for
            // the rest of the list's life.
            mReviewVideoAdapter.setFirstLoad(false);
            if (mReviewVideoAdapter.getImageLoader() != null) {
                mReviewVideoAdapter.getImageLoader().setLoadAnim(false);
            }
            if (scrollState == SCROLL_STATE_IDLE) {
                isScrolling = false;
                if (isNeedUpdateUI) {
                    notifyDataSetChange();
                }
                Log.d(TAG, "isLoadingNext " + isLoadingNext);
                Log.d(TAG, "isLoadFinished " + isLoadFinished);
                // Example: with 20 rows, idling with row 19 visible starts the next page.
                // isLoadingNext is set first, so repeated idle events cannot start a second load
                // before this one ends.
                if (view.getLastVisiblePosition() == view.getCount() - 1
                        && !isLoadingNext && !isLoadFinished) {
                    Log.d(TAG, "load next...");
                    isLoadingNext = true;
                    if (!isLocalData) {
                        loadNext();
                    } else {
                        loadNextLocalData();
                    }
                }
            } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                isScrolling = true;
            } else {
                isScrolling = true;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    }

    class GridOnItemClickListener implements WonderfullVideoAdapterForPhoneOldApi.OnItemClickListener {

        @Override
        public void onClick(int position) {
            // The click opens playback only when Utils.isEffectClick accepts the current time.
            if (Utils.isEffectClick(System.currentTimeMillis())) {
                startReviewActivity(mReviewVideoAdapter.getItem(position));
            }
        }

        @Override
        public void onLongClick(int position) {
            Log.d(TAG, "long pos:" + position);
        }

    }

    /**
     * 刷新Url
     *
     * @param old
     * @param newUri
     */
    protected void updateUrl(String old, String newUri) {
        // Replaces the stored cover URL so that later cache reads use the new one.
        CasuaLDatabaseDealHelper.getInstance().updateCasualCoverImageUrL(old, newUri);
    }

    /**
     * 获取数据
     *
     * @return
     */
    protected ArrayList<PlayBackBean> getData() {
        // Reads the rows stored under the current version, not the max version that cacheData
        // writes to.
        return CasuaLDatabaseDealHelper.getInstance().getCasualReview(CasualCacheUtils.getCurrentCasualLookVersion(getActivity()));
    }

    /**
     * 缓存
     *
     * @param lists
     */
    protected void cacheData(ArrayList<PlayBackBean> lists) {
        // New rows are saved under the max version with the adapter's image loader, and the
        // version is then advanced through CasualCacheUtils.
        CasuaLDatabaseDealHelper.getInstance().saveCasualReview(lists, CasualCacheUtils.getMaxCasualLookVersion(getActivity()), mReviewVideoAdapter.getImageLoader());
        CasualCacheUtils.updateCasualLookVersion(getActivity());
    }

    /**
     * 清除旧版本的数据
     *
     * @param version
     */
    protected void clearOldData(int version) {
        // Called from handleSuccess with the current version once the list end has been reached.
        CasuaLDatabaseDealHelper.getInstance().deleteOldCasualLookVersion(mReviewVideoAdapter.getImageLoader(), version);
    }

    /**
     * 查询本地是否含有约课数据
     *
     * @param version
     * @return
     */
    protected boolean hasCasualData(int version) {
        return CasuaLDatabaseDealHelper.getInstance().isHadCasualReviewData(version);
    }

    /**
     * 获取本地数据
     *
     * @return
     */
    protected ArrayList<PlayBackBean> getCasualReview(String id) {
        return CasuaLDatabaseDealHelper.getInstance().getCasualReview(id, CasualCacheUtils.getCurrentCasualLookVersion(getActivity()));
    }

    /**
     * 自动加载未加载完的网络数据
     *
     * @param url
     * @return
     */
    protected String getRequestUrl(String url) {
        // Maps the failed URL to its row id and then to that row's last id, and asks the server
        // for the single entry after it.
        int id = CasuaLDatabaseDealHelper.getInstance().getCasual_Id(url);
        int lastId = CasuaLDatabaseDealHelper.getInstance().getCasualLastId(id);
        return buildGetWonderReviewUrl(String.valueOf(lastId), 1);
    }

    protected abstract boolean isNeedAnim();

    /**
     * Pages from the database after the last shown id. It appends when rows come back, when the
     * cache is marked finished or when an update is flagged; an empty result in those cases ends
     * the list. Otherwise it switches to network paging.
     */
    protected void loadNextLocalData() {
        //加载本地和网络的数据,一般都是先执行本地或者网络的
        String id = "0";
        if (!mPlayBackBeans.isEmpty()) {
            id = mPlayBackBeans.get(mPlayBackBeans.size() - 1).getId();
        }
        ArrayList<PlayBackBean> curList = getCasualReview(id);
        // A copy is required because updateAllData clears mPlayBackBeans before addAll; passing
        // the field itself would leave the list empty.
        ArrayList<PlayBackBean> lists = new ArrayList<>(mPlayBackBeans);
        if (!curList.isEmpty() || CasualCacheUtils.isFinishCacheCasualLook(getActivity())
                || CasualCacheUtils.isNeedUpdateCasualLook(getActivity())) {
            if (curList.isEmpty()) {
                isLoadFinished = true;
            }
            lists.addAll(curList);
            updateAllData(lists, false);
        } else {
            // loadData does not read isLocalData, so clearing it after the call still takes
            // effect; it sends later scroll pages to the network.
            loadNext();
            isLocalData = false;
        }
    }

    /**
     * 部分更新
     * @param data
     */
    private void updateData(ArrayList<PlayBackBean> data) {
        if (mReviewVideoAdapter != null) {
            // The size is read before this page is appended. With up to PAGE_COUNT rows shown, a
            // null or short page ends the list. Example: 40 rows shown and 7 new ones means fewer
            // than 20, so paging stops and the cache is marked finished.
            if (mPlayBackBeans.size() <= PAGE_COUNT) {
                if (data == null || data.size() < PAGE_COUNT) {
                    isLoadFinished = true;
                    CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), true);
                }
            } else {
                if (data != null) {
                    if (data.size() < PAGE_COUNT) {
                        isLoadFinished = true;
                        CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), true);

                    }
                } else {
                    isLoadFinished = true;
                    CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), true);
                }
            }
            // Only non-empty pages are appended; an empty page can still end the list above.
            if (data != null && !data.isEmpty()) {
                mPlayBackBeans.addAll(data);

            }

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
                    if (isVisible) {
                        if (!isLocalData) {
                        }
                    }
                }
            } else {
                hideNoData();
            }
            UIcancelLoading();
        }
        // Cleared even when the adapter is missing, so paging is never blocked by a lost flag.
        isLoadingNext = false;
    }

}
