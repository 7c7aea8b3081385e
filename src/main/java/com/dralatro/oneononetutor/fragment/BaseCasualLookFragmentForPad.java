/*
 * Shows a paged grid of playback items on a tablet layout. The items come from a server CGI
 * through Volley and are cached in a local database by version. lazyLoad is the entry point: it
 * runs only after onCreateView has set isPrepared and setUserVisibleHint has set isVisible. It
 * then chooses a server reload, a version request left to the subclass, or a read of cached rows.
 * Server pages pass through handleSuccess into cacheData and updateData, local pages through
 * updateAllData. Adapter refreshes wait on isNeedUpdateUI while the page is hidden or the grid
 * scrolls.
 */
package com.dralatro.oneononetutor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;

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
import com.dralatro.casuallook.util.CustomToastUtils;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.lee.tracesplay.helper.LogHelper;
import com.dralatro.libcommon.Configuration;
import com.dralatro.libcommon.Utils;
import com.dralatro.oneononetutor.adapter.WonderfullVideoAdapterForPad;
import com.dralatro.oneononetutor.bean.PlayBackBean;
import com.dralatro.oneononetutor.bean.PlaybackListBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Subclasses fill in isNeedAnim, getClientType, reqCasualLookVersion and setBackInner; of these
 * only reqCasualLookVersion is called here.
 */
public abstract class BaseCasualLookFragmentForPad extends Fragment {

    /**
     * Set from setUserVisibleHint and cleared in onDestroy; lazyLoad and the update methods read
     * it to choose between refreshing now and setting isNeedUpdateUI.
     */
    protected boolean isVisible;
    private static final String TAG = "BaseCasualLookFragment";
    /**
     * Page size for server requests; a page shorter than this closes the list in updateData.
     */
    protected static final int PAGE_COUNT = 20;
    public static final String CGI_GET_WONDERFUL_REVIEW_ADDRESS = "audio_getplaybackbywonderful.cgi";
    public static final String CGI_GET_ORDER_ADDRESS = "audio_getorder.cgi";

    /**
     * Set once onCreateView has built the views, so lazyLoad never touches the grid or adapter
     * before they exist; it is never cleared.
     */
    protected boolean isPrepared;

    /**
     * Shared tag object; cancelAll matches it against the tag of each queued request.
     */
    private static final Object REQUEST_CASUAL = "request casual";

    public static final int STUDENT_ClIENT = 1;
    public static final int TEACHER_ClIENT = 2;

    protected boolean isHadTip;

    protected Context mContext = null;
    protected WonderfullVideoAdapterForPad mReviewVideoAdapter;

    /**
     * True once no more rows are expected: a blank PlayBackBean is then appended as an end marker
     * and the scroll listener stops loading more. updateData and handleError persist it through
     * CasualCacheUtils.
     */
    protected boolean isLoadFinished = false;
    /**
     * Blocks a second load while one is pending; the scroll listener sets it and updateAllData,
     * updateData and handleError clear it.
     */
    protected boolean isLoadingNext = false;

    GridView mListView;
    View mProgressBarContainer;
    View noDataContainer;
    View footView;
    View getDataFail;

    /**
     * The list handed to the adapter; it is cleared and refilled in place, never reassigned.
     */
    protected ArrayList<PlayBackBean> mPlayBackBeans = new ArrayList<PlayBackBean>();

    RequestQueue requestQueue;
    /**
     * Set when data changed but the adapter was not told, because the page was hidden or the grid
     * was scrolling.
     */
    protected boolean isNeedUpdateUI;
    /**
     * Any scroll state other than idle counts as scrolling.
     */
    protected boolean isScrolling;
    /**
     * Picks the source for the next page in the scroll listener: cached rows when true, the server
     * when false.
     */
    protected boolean isLocalData;
    /**
     * Captured in onResume and reused in onPause, so the start and end events carry the same name.
     */
    private String page;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before the view is built and before onActivityCreated calls lazyLoad, which may
        // read the database.
        CasualDatabaseOpenHelper.initMicroHelper(activity);
    }

    /**
     * 初始化布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the views as ready; the actual load still waits until the page is also visible.
        isPrepared = true;
        return inflateAndSetupView(inflater, container, R.layout.fragment_casual_look_pad);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the runtime class name, so each subclass is reported to both analytics services as
        // its own page.
        page = getClass().getSimpleName();
        StatService.onPageStart(getActivity(), page);
        MobclickAgent.onPageStart(page);
    }

    @Override
    public void onPause(){
        super.onPause();
        StatService.onPageEnd(getActivity(), page);
        MobclickAgent.onPageEnd(page);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible = false;
        mReviewVideoAdapter.clearImageMemoryCache();
        resetSetup();
        // 取消对正在请求数据的请求
        if (requestQueue != null) {
            // Cancelling before stopping the queue keeps late responses from touching views of a
            // destroyed fragment.
            requestQueue.cancelAll(REQUEST_CASUAL);
            requestQueue.stop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // After super, getUserVisibleHint returns the value just set.
        if(getUserVisibleHint()) {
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
        // With saved state the first load is skipped here; it then runs when the visibility hint
        // or the retry button calls lazyLoad.
        if (savedInstanceState == null) {
            lazyLoad();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化ui
     */
    protected View inflateAndSetupView(LayoutInflater inflater, ViewGroup container,
                                       int layoutResourceId) {
        View layout = inflater.inflate(layoutResourceId, container, false);
        // Must come first, because hideUpdateTipWindow uses footView and the listener setup below
        // uses mListView.
        injectView(layout);
        hideUpdateTipWindow();
        //初始化Adapter
        mReviewVideoAdapter = new WonderfullVideoAdapterForPad(mPlayBackBeans, getActivity(), false);
        // The image loader reports back here: a replaced cover url is saved to the database, and
        // after a load error it asks for a one-item request url from getRequestUrl.
        mReviewVideoAdapter.getImageLoader().setImageLoadListener(new ImageLoader.ImageLoadListener() {
            @Override
            public Type getType() {
                return Type.CasualLook;
            }

            @Override
            public void saveNewUri(String oldUri, String newUri) {
                updateUrl(oldUri, newUri);
            }

            @Override
            public String loadError(String uri) {
                return getRequestUrl(uri);
            }
        });
        Utils.setAbsListViewAnimations(mListView, mReviewVideoAdapter);
        // Adapter choose a scroll listener
        mListView.setOnScrollListener(new GridScrollListener());
        // Item点击事件
        mReviewVideoAdapter.setItemClickListener(new GridOnItemClickListener());
        return layout;
    }

    /**
     * 初始化View
     */
    private void injectView(View layout) {
        mListView = (GridView) layout.findViewById(R.id.casual_gridView);
        mProgressBarContainer = layout.findViewById(R.id.casual_progressBar_container);
        noDataContainer =  layout.findViewById(R.id.no_data_container);
        footView = layout.findViewById(R.id.foot_view);
        getDataFail = layout.findViewById(R.id.get_data_fail_parent_container);
        // The retry button in the failure view reruns lazyLoad through reLoad.
        Button reload = (Button) layout.findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reLoad();
            }
        });

    }

    /**
     * 加载所有本地数据
     * param：isFirst：true第一次加载数据,false反之，如果只是load next需要传false，load first需要传true
     */
    protected void loadAllLocalData(boolean isFirst) {
        // Reads every cached row of the current version, and the finish flag follows the persisted
        // cache state, so a fully cached list gets its end marker.
        ArrayList<PlayBackBean> addData = getData();
        if (!CasualCacheUtils.isFinishCacheCasualLook(getActivity())) {
            isLoadFinished = false;
        } else {
            isLoadFinished = true;
        }
        updateAllData(addData,isFirst);
    }

    /**
     * 更新数据集
     */
    protected void updateAllData(ArrayList<PlayBackBean> data, boolean isFirst) {
        // The marker goes into the caller's list before the copy. Example: a finished list of 12
        // rows becomes 13 cells.
        if (isLoadFinished) {
            data.add(new PlayBackBean());
        }
        if (mReviewVideoAdapter != null) {
            // isFirst turns the entry animation on only for a first load; appended pages pass
            // false.
            mReviewVideoAdapter.getImageLoader().setLoadAnim(isFirst);
            mReviewVideoAdapter.setFirstLoad(isFirst);
            // Replaces rather than appends, so callers pass the whole list; loadLocalData passes
            // the old rows plus the new ones.
            mPlayBackBeans.clear();
            mPlayBackBeans.addAll(data);
            if(isVisible) {
                notifyDataSetChange();
            } else {
                isNeedUpdateUI = true;
            }
            Log.d(TAG, "data count" + mReviewVideoAdapter.getCount());
            if(mReviewVideoAdapter.getCount() == 0){
                showNoData();
                if (!isHadTip) {
                    isHadTip = true;
                    if(isVisible && !isLocalData){
                    }
                }
            } else {
                hideNoData();
            }
            UIcancelLoading();
            hideGetDataFailView();
            // Clears the guard set by the scroll listener so the next scroll to the end can load
            // again.
            isLoadingNext = false;
        }
    }

    /**
     * 没有数据的时候页面显示
     */
    protected void showNoData(){
        if(noDataContainer != null){
            noDataContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏没有数据页面
     */
    protected void hideNoData(){
        if(noDataContainer != null){
            noDataContainer.setVisibility(View.GONE);
        }
    }
    /**
     * 开始加载数据
     */
    protected void UIStartLoading() {
        // 当前没有数据在加载进度条
        if (mPlayBackBeans.size() <= 0) {
            // The spinner shows only when both the field list and the adapter's data are empty, so
            // a reload never covers items already shown.
            if (mReviewVideoAdapter != null
                    && (mReviewVideoAdapter.getData() == null || mReviewVideoAdapter.getData()
                    .isEmpty())) {
                mProgressBarContainer.setVisibility(View.VISIBLE);
            }
            hideGetDataFailView();
        }
    }

    /**
     * 数据加载完成
     */
    protected void UIcancelLoading() {
        if(mProgressBarContainer != null)
        mProgressBarContainer.setVisibility(View.GONE);
    }

    /**
     * 数据加载失败
     */
    protected void UILoadingError() {
        mProgressBarContainer.setVisibility(View.GONE);
    }
    /**
     * 显示toast
     */
    public void showToast(String msg) {
        CustomToastUtils.showShort(getActivity(), msg);
    }

    /**
     * 重新加载数据
     */
    protected void loadFirst() {
        // Drops current rows and pending tagged requests before asking the server again, so an
        // older response cannot be appended to the new list.
        mPlayBackBeans.clear();

        // 取消正在进行请求
        if (requestQueue != null) {
            requestQueue.cancelAll(REQUEST_CASUAL);
        }
        if(isVisible){
            notifyDataSetChange();
        } else {
            isNeedUpdateUI = true;
        }
        // Reset so the fresh load can decide again, from the page size, whether more pages exist.
        isLoadFinished = false;
        loadData();
    }

    /**
     * 显示更新tip
     */
    protected void showUpdateTipWindow() {
        footView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏更新tip
     */
    protected void hideUpdateTipWindow() {
        footView.setVisibility(View.GONE);
    }

    protected void loadNext() {
        // Server paging goes through loadData, which builds its request with lastId "0" and
        // PAGE_COUNT.
        loadData();
    }

    protected void startReviewActivity(Object obj) {}

    /**
     * 显示获取数据失败view
     *
     * @param tipInfo 失败信息
     */
    private void showGetDataFailView(String tipInfo) {
        if (getDataFail != null) {
            getDataFail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏获取数据失败view
     */
    private void hideGetDataFailView() {
        if (getDataFail != null) {
            getDataFail.setVisibility(View.GONE);
        }
    }

    /**
     * Example: order id 7 gives the CGI base url followed by audio_getorder.cgi?order_id=7.
     */
    private String buildGetOrderUrl(String order_id) {
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("order_id=").append(order_id);
        StringBuilder builder = new StringBuilder(Configuration.getCGIUrl()+ CGI_GET_ORDER_ADDRESS +"?");
        builder.append(paramsBuilder);
        return builder.toString();
    }

    /**
     * 获取随便看看的存储目录
     */
    protected String getCasualLookDir(String orderId) {
        String cauluathPath;
        // 判断这个 orderId 是否存在
        File dir = new File(getActivity().getFilesDir() + "/playBack/orderId", orderId);
        if (dir.exists()) {
            // Two levels up from filesDir/playBack/orderId/<orderId> is filesDir/playBack.
            // Example: with orderId 42 present, the method returns the playBack folder, not the
            // order's own folder.
            File dirLessonId = dir.getParentFile();
            return dirLessonId.getParent();
        } else {
            // File joins the leading slash onto the parent, giving filesDir/casualLook, and mkdir
            // creates just that one folder.
            dir = new File(getActivity().getFilesDir(), "/casualLook");
            if (!dir.exists()) {
                dir.mkdir();
            }
            cauluathPath = dir.getAbsolutePath();
        }
        return cauluathPath;
    }

    protected void loadNextLocalData(){
        loadLocalData();
    }

    private void loadLocalData() {
        // The cursor is the database row of the last shown item, found by its cover url as
        // getRequestUrl finds it; "0" reads the first page.
        String lastId = "0";
        if (!mPlayBackBeans.isEmpty()) {
            lastId = String.valueOf(CasuaLDatabaseDealHelper.getInstance().getCasual_Id(
                    mPlayBackBeans.get(mPlayBackBeans.size() - 1).getCoverUrl()));
        }
        ArrayList<PlayBackBean> localData = getCasualReview(lastId);

        ArrayList<PlayBackBean> allData = new ArrayList<PlayBackBean>(mPlayBackBeans);
        // No cached rows left, the cache not yet complete and no update pending means the
        // remaining pages must come from the server. isLocalData is therefore cleared so later
        // scrolls also use the network.
        if(localData.isEmpty() && !CasualCacheUtils.isFinishCacheCasualLook(getActivity()) && !CasualCacheUtils.isNeedUpdateCasualLook(getActivity())){
            loadNext();
            isLocalData = false;
            return;
        } else {
            // Otherwise an empty read means the cache holds nothing more, so the list is closed
            // and updateAllData appends the end marker.
            if(localData.isEmpty()){
                isLoadFinished = true;
            }
        }
        allData.addAll(localData);
        updateAllData(allData,false);
    }

    /**
     * 加载天天名师
     */
    private void startFamousTeacherVideoApp() {
        // Opens another app's activity by explicit package and class name; startActivity throws
        // ActivityNotFoundException when no such activity is installed.
        Intent intent = new Intent();
        intent.setClassName("com.dralatro.videolist",
                "com.dralatro.famousteachervideo.activity.MainActivity");
        intent.setAction("com.dralatro.video.list");
        startActivity(intent);
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected abstract boolean isNeedAnim();

    protected void lazyLoad(){
        // isPrepared means the views exist and isVisible means the user sees the page; both are
        // needed.
        if(isPrepared && isVisible){
            // Applies a refresh held back while the page was hidden.
            if(isNeedUpdateUI){
                notifyDataSetChange();
            }
            if (mPlayBackBeans == null || mPlayBackBeans.isEmpty()) {
                // An empty list with a pending update reloads from the server and persists the
                // cache as unfinished, so a later local read can fall back to the network.
                if (CasualCacheUtils.isNeedUpdateCasualLook(getActivity())) {
                    isLocalData = false;
                    loadFirst();
                    CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), false);
                } else {
                    // A max version of -1 leads to reqCasualLookVersion in the subclass. The
                    // network check before it only shows the offline message, and the request is
                    // made either way.
                    if (CasualCacheUtils.getMaxCasualLookVersion(getActivity()) == -1) {
                        UIStartLoading();
                        if(!com.dralatro.casuallook.util.Utils.getNetWorkStatus(getActivity())){
                            UILoadingError();
                            // 只有当mAdapter有数据的时候才会提示，否则直接显示加载失败
                            if(mReviewVideoAdapter != null && mReviewVideoAdapter.getCount() != 0) {
                                showToast(getString(R.string.casuallook_no_internet)
                                                + "," + getString(R.string.casuallook_wonderful_update_fail));
                            } else {
                                showGetDataFailView(getString(R.string.casuallook_no_internet) + ",点击重试");
                            }
                        }
                        reqCasualLookVersion();
                    } else {
                        // Otherwise cached rows of the current version become the first page, and
                        // paging continues from the database.
                        isLocalData = true;
                        loadAllLocalData(true);
                    }
                }
            } else if (CasualCacheUtils.isNeedUpdateCasualLook(getActivity())) {
                isLocalData = false;
                loadFirst();
                CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), false);
            }
        }
    }

    private void notifyDataSetChange() {
        // While the grid scrolls, the refresh is held back and isNeedUpdateUI is set. The
        // scroll listener applies it once scrolling goes idle, and lazyLoad applies it when the
        // page becomes visible.
        if(!isScrolling){
            mReviewVideoAdapter.notifyDataSetChanged();
            isNeedUpdateUI = false;
        }else{
            isNeedUpdateUI = true;
        }
    }

    protected void onInvisible() {}

    private void updateData(ArrayList<PlayBackBean> data) {
        if (mReviewVideoAdapter != null) {
            // Both branches end the same way: the list closes when the page is null or shorter
            // than PAGE_COUNT. Example: 20 rows shown and 7 arrive; 7 < 20, so isLoadFinished is
            // set and the flag is persisted.
            if (mPlayBackBeans.size() <= PAGE_COUNT) {
                if (data == null || data.size() < PAGE_COUNT) {
                    isLoadFinished = true;
                    CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), true);
                }
            } else {
                if(data != null) {
                    if(data.size() < PAGE_COUNT){
                        isLoadFinished = true;
                        CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), true);
                    }
                } else {
                    isLoadFinished = true;
                    CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), true);
                }
            }
            // Unlike updateAllData this appends. A null or empty page adds no rows, and so no end
            // marker either.
            if(data != null && !data.isEmpty()) {
                mPlayBackBeans.addAll(data);
                // 如果服务器已经是最后一条了，追加一个 View
                if (isLoadFinished) {
                    mPlayBackBeans.add(new PlayBackBean());
                }
            }

            if(isVisible) {
                notifyDataSetChange();
            } else {
                isNeedUpdateUI = true;
            }
            Log.d(TAG, "data count" + mReviewVideoAdapter.getCount());
            if(mReviewVideoAdapter.getCount() == 0){
                showNoData();
                if (!isHadTip) {
                    isHadTip = true;
                    if(isVisible && !isLocalData){
                    }
                }
            } else {
                hideNoData();
            }
            UIcancelLoading();
        }
        // Cleared even when the adapter is missing, so paging cannot stay blocked.
        isLoadingNext = false;
    }

    /**
     * 分批加载最新配置下的数据
     */
    private void loadData() {
        // Stops a request after the fragment has left its activity, since building the queue and
        // reading strings need it.
        if(getActivity() == null) {
            return;
        }
        String lastId = "0";
        if (!lastId.equals("0")) {
            showUpdateTipWindow();
        }
        startReQuestData(buildGetWonderReviewUrl(lastId, PAGE_COUNT));
    }


    /**
     * 开始进行请求数据
     */
    private void startReQuestData(String JSONDataUrl) {
        // One queue is created and reused. Every request carries the REQUEST_CASUAL tag, so
        // loadFirst and onDestroy can cancel it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        // Shows the spinner first; the offline branch hides it again through UILoadingError.
        UIStartLoading();
        // Offline, no request is sent, and handleError reopens paging so a later scroll or the
        // retry button can try again.
        if(!com.dralatro.casuallook.util.Utils.getNetWorkStatus(getActivity())){
            // 只有当mAdapter有数据的时候才会提示，否则直接显示加载失败
            if(mReviewVideoAdapter != null && mReviewVideoAdapter.getCount() != 0) {
                showToast(getString(R.string.casuallook_no_internet)
                        + "," + getString(R.string.casuallook_wonderful_update_fail));
            } else {
                showGetDataFailView(getString(R.string.casuallook_no_internet) + ",点击重试");
            }
            UILoadingError();
            handleError();
        } else {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                    JSONDataUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    UIcancelLoading();
                    // The JSON is mapped onto PlaybackListBean. A responseNo of 0 counts as
                    // success; any other value shows the server message with the failure text.
                    PlaybackListBean bean = new Gson().fromJson(response.toString(),
                            PlaybackListBean.class);
                    if (bean != null && bean.getResponseNo() == 0) {
                        handleSuccess(bean);
                    } else {
                        if (bean != null) {
                            showToast(bean.getMsg()
                                    + getString(R.string.casuallook_wonderful_update_fail));
                        }
                        handleError();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("sorry,Error");
                    // With rows already shown, a toast keeps them visible; with none, the failure
                    // view with its retry button is shown instead.
                    if (mReviewVideoAdapter != null && mReviewVideoAdapter.getCount() != 0) {
                        showToast(VolleyErrorHelper.getMessage(
                                error, getActivity()) + "," + getString(R.string.casuallook_wonderful_update_fail));
                    } else {
                        showGetDataFailView(VolleyErrorHelper.getMessage(error, getActivity()) + ",点击重试");
                    }
                    UILoadingError();
                    handleError();
                }
            });
            jsonObjectRequest.setTag(REQUEST_CASUAL);
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * cgi请求出错处理
     */
    private void handleError() {
        // Hides the update tip, reopens paging and persists the cache as unfinished, so
        // loadLocalData can fall back to the server later.
        hideUpdateTipWindow();
        isLoadFinished = false;
        isLoadingNext = false;
        CasualCacheUtils.setIsFinishCacheCasualLook(getActivity(), false);
    }

    /**
     * cgi请求成功处理
     */
    private void handleSuccess(Object object) {
        if (object != null) {
            if (object instanceof PlaybackListBean) {
                // cacheData stores the page under the max version and calls
                // updateCasualLookVersion before updateData decides isLoadFinished.
                cacheData(((PlaybackListBean) object).getOrders());
                updateData(((PlaybackListBean) object).getOrders());
                // Older cached versions are deleted only after the last page has arrived.
                if (isLoadFinished) {
                    clearOldData(CasualCacheUtils.getCurrentCasualLookVersion(getActivity()));
                }
                hideUpdateTipWindow();
                hideGetDataFailView();
            }
        }
    }

    /**
     * 构造服务器端加载RequestUrl
     */
    private String buildGetWonderReviewUrl(String lastId, int limit) {
        // 请求参数
        StringBuilder paramsBuilder = new StringBuilder();
        // Example: lastId "0" and limit 20 give the CGI base url followed by
        // audio_getplaybackbywonderful.cgi?last_id=0&limit_count=20.
        paramsBuilder.append("last_id=").append(lastId);
        paramsBuilder.append("&limit_count=");
        paramsBuilder.append(limit);

        StringBuilder builder = new StringBuilder(Configuration.getCGIUrl()
                + CGI_GET_WONDERFUL_REVIEW_ADDRESS + "?");
        builder.append(paramsBuilder);
        Log.d(TAG, "GetWonderReview-->" + builder.toString());

        return builder.toString();
    }

    public void reLoad() {
        // Loads only when the page is ready and visible and the list state in lazyLoad calls for a
        // load.
        lazyLoad();
    }

    public void resetSetup() {
        // Also called from onDestroy, so the no-data tip state starts over.
        isHadTip = false;
    }

    protected abstract int getClientType();

    /**
     * GridView 滑动监听
     */
    class GridScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any scroll state change turns off the entry animation until updateAllData is next
            // called with isFirst true.
            mReviewVideoAdapter.setFirstLoad(false);
            mReviewVideoAdapter.getImageLoader().setLoadAnim(false);
            // 处于停止状态
            if (scrollState == SCROLL_STATE_IDLE) {
                isScrolling = false;
                if(isNeedUpdateUI){
                    notifyDataSetChange();
                }
                Log.d(TAG, "isLoadingNext " + isLoadingNext);
                Log.d(TAG, "isLoadFinished " + isLoadFinished);

                // 滚动到最后一项时加载下一页
                if (view.getLastVisiblePosition() == view.getCount() - 1
                        && !isLoadingNext && !isLoadFinished) {
                    Log.d(TAG, "load next...");
                    // Set before loading so the next idle event cannot start a second load.
                    isLoadingNext = true;
                    if(!isLocalData) {
                        loadNext();
                    } else {
                        loadNextLocalData();
                    }
                }
            }else if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
                isScrolling = true;
            } else {
                // A fling also counts as scrolling, so refreshes wait for idle.
                isScrolling = true;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    }

    /**
     * GridView 点击事件
     */

    class GridOnItemClickListener implements WonderfullVideoAdapterForPad.OnItemClickListener {
        @Override
        public void onClick(int position) {
        }

        @Override
        public void onLongClick(int position) {
            Log.d(TAG, "long pos:" + position);
        }
    }

    /**
     * 获取请求url
     */
    protected String getRequestUrl(String uri) {
        // Finds the database row of the failed cover url and the cursor value before it, then
        // requests just that one item with limit 1.
        int max_id = CasuaLDatabaseDealHelper.getInstance().getCasual_Id(uri);
        int lastId = CasuaLDatabaseDealHelper.getInstance().getCasualLastId(max_id);
        return buildGetWonderReviewUrl(String.valueOf(lastId), 1);
    }

    protected abstract void reqCasualLookVersion();

    protected void updateUrl(String oldUri, String newUri){
        CasuaLDatabaseDealHelper.getInstance().updateCasualCoverImageUrL(oldUri, newUri);
    }

    protected ArrayList<PlayBackBean> getData() {
        return CasuaLDatabaseDealHelper.getInstance().getCasualReview(CasualCacheUtils.getCurrentCasualLookVersion(getActivity()));
    }

    protected void cacheData(ArrayList<PlayBackBean> list) {
        // Rows are saved under the max version while reads use the current version;
        // updateCasualLookVersion runs right after each save.
        CasuaLDatabaseDealHelper.getInstance().saveCasualReview(list,
                CasualCacheUtils.getMaxCasualLookVersion(getActivity()), mReviewVideoAdapter.getImageLoader());
        CasualCacheUtils.updateCasualLookVersion(getActivity());
    }

    protected void clearOldData(int newVersion) {
        CasuaLDatabaseDealHelper.getInstance().deleteOldCasualLookVersion(mReviewVideoAdapter.getImageLoader(), newVersion);
    }

    protected boolean hasCasualData(int newVersion) {
        return CasuaLDatabaseDealHelper.getInstance().isHadCasualReviewData(newVersion);
    }

    protected ArrayList<PlayBackBean> getCasualReview(String lastId) {
        return CasuaLDatabaseDealHelper.getInstance().getCasualReview(lastId,
                CasualCacheUtils.getCurrentCasualLookVersion(getActivity()));
    }

    protected abstract void setBackInner();
}
