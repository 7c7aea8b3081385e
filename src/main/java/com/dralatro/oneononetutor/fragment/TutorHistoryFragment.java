/*
 * Shows the signed-in student's tutoring session history as a paged list fed from a local database
 * cache and from network requests, and lets the user delete checked entries. lazyLoad decides on
 * each visible load whether to show the cached list, fetch a first page, or start a background
 * update that keeps requesting pages until it reaches a record already stored. Every request goes
 * through one RequestHelper, whose callbacks route results by tag: 260 for list loads and 267 for
 * deletes. Paging is driven by the scroll listener reaching the last row, and it waits through a
 * Handler until the host activity's delete and login checks both report 2. Shared flags such as
 * isLoadingNext, isLoadFinished, isDeleting and isNeedUpdateUI coordinate these paths, and adapter
 * refreshes are postponed while the list scrolls or the fragment is hidden.
 */
package com.dralatro.oneononetutor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.github.gallerio.log4android.LogManager;
import com.dralatro.casuallook.util.Utils;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.lee.TracesPlayerActivity;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.R;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.adapter.ReviewVideoAdapterForPhone;
import com.dralatro.oneononetutor.bean.BaseBean;
import com.dralatro.oneononetutor.bean.LoginInfoBean;
import com.dralatro.oneononetutor.bean.PlayBackBean;
import com.dralatro.oneononetutor.bean.PlaybackListBean;
import com.dralatro.oneononetutor.helper.DatabaseDealHelper;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.helper.RequestHelper;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.CacheUtils;
import com.dralatro.oneononetutor.view.FooterView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class TutorHistoryFragment extends BaseFragment {
    private static final String TAG = "TutorHistoryFragment";

    /**
     * Number of items asked for in each list request, and the size below which a returned page is
     * taken as the last one.
     */
    public static final int PAGE_COUNT = 20;//每页数量

    /**
     * Handler message id for re-checking, after a delay, whether the next page may be loaded.
     */
    private static final int CHECK_ALLOW_LOAD_NEXT = 1;
    /**
     * Number of items asked for by each follow-up request of a background update.
     */
    private static final int UPDATE_COUNT = 3;

    @InjectView(R.id.paging_list_view)
    ListView mListView;
    @InjectView(R.id.loading_container)
    View mProgressBarContainer;
    @InjectView(R.id.no_data_container)
    View noDataContainer;
    @InjectView(R.id.foot_view)
    FooterView footView;
    @InjectView(R.id.edit_action_view)
    View editActionView;
    @InjectView(R.id.delete_review_btn)
    Button deleteBtn;
    @InjectView(R.id.get_data_fail)
    TextView getDataFail;
    @InjectView(R.id.no_data_img)
    ImageView tipImage;
    @InjectView(R.id.no_data_info)
    TextView noDataInfo;
    @InjectView(R.id.no_data_info2)
    TextView noDataInfo2;

    private ReviewVideoAdapterForPhone mReviewVideoAdapter;
    /**
     * Passed to the adapter's constructor. Positions in the adapter's check list are used as
     * indexes into this list, so it is changed in place with clear and addAll rather than
     * replaced.
     */
    private ArrayList<PlayBackBean> mPlayBackBeans = new ArrayList<>();

    private RequestHelper mRequestHelper;

    /**
     * True when the next page should be read from the database rather than the network;
     * loadNextPage branches on it.
     */
    private boolean isLocalData;
    /**
     * Set once the last page is known; while true, the scroll listener requests no more pages.
     * resetupLoadParam clears it.
     */
    private boolean isLoadFinished = false;
    /**
     * Prevents a second next-page load from starting. The scroll listener sets it, and it is
     * cleared when a page is applied or a load fails.
     */
    private boolean isLoadingNext = false;
    /**
     * True between the start and end callbacks of a delete request. While set, it blocks the edit
     * panel, new deletes and paging.
     */
    private boolean isDeleting = false;
    /**
     * True during touch or fling scrolling; notifyDataSetChanged skips the refresh while it is
     * set.
     */
    private boolean isScrolling;
    private boolean isHadTip ;
    private boolean isPrepared;
    /**
     * True while a background update runs, so endRequest collects list responses into
     * backUpdateList instead of appending them to the visible list.
     */
    private boolean isUpdateBack ;
    /**
     * Orders gathered across all requests of one background update. They are saved to the database
     * together and the list is set back to null when the update ends.
     */
    private ArrayList<PlayBackBean> backUpdateList ;
    /**
     * Set when data changed while the fragment was not visible; cleared by the next refresh that
     * actually reaches the adapter.
     */
    private boolean isNeedUpdateUI = false ;

    public static TutorHistoryFragment newInstance() {
        TutorHistoryFragment fragment = new TutorHistoryFragment();
        return fragment;
    }

    public TutorHistoryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the view as created so that lazyLoad may proceed; the action bar is set up before
        // inflation.
        isPrepared = true;
        setupActionBar();
        return inflateAndSetupView(inflater, container, R.layout.fragment_tutor_history);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only on a fresh creation. lazyLoad still returns early unless the view exists and
        // the fragment is visible.
        if (savedInstanceState == null) {
            lazyLoad();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending re-check messages so the handler does not call into the activity after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        mReviewVideoAdapter.clearImageMemoryCache();

        resetSetup();
        // ButterKnife.reset nulls the injected view fields, which is what the null checks in
        // helpers such as hideNoData and UIcancelLoading guard against.
        ButterKnife.reset(this);
        if (mRequestHelper != null) {
            mRequestHelper.cancelRequest(this);
        }
    }

    /**
     * Chooses where the visible list gets its data. With an empty list: if CacheUtils flags new
     * data and the database holds reviews for the user, the cache is shown at once with animation
     * and a background update starts. If there are no cached rows, the first page is fetched from
     * the network and the cache is marked unfinished. With no new data, only the cache is shown.
     * With a non-empty list, only the new-data case does anything: it turns off image animation,
     * then updates or refetches in the same way.
     */
    @Override
    protected void lazyLoad() {
        // Returns early when called before onCreateView or while hidden, so both lifecycle callers
        // can invoke it without checking.
        if (!isPrepared || !isVisible) {
            return;
        }
        // Without a login, the no-login prompt replaces the list and the progress bar is hidden.
        if (isNotLoginPC()) {
            showNoLogin();
            UILoadingError();
            return;
        }
        if (isNeedUpdateUI) {
            // Applies a refresh that was postponed while the fragment was hidden.
            notifyDataSetChanged();
        }
        LogHelper.LOGD(TAG, "lazy load");
        if (mPlayBackBeans == null || mPlayBackBeans.isEmpty()) {
            boolean isHasData = DatabaseDealHelper.getInstance().isHadMyReviewData(PersonalCenterHelper.getUserName());
            if (CacheUtils.isNeedUpdateMyReview(getActivity())) {//有新数据
                if (isHasData) {//有缓存数据
                    isLocalData = true;
                    loadAllLocalData(true);
                    updateData();//更新数据
                } else {
                    isLocalData = false;
                    loadFirst();
                    CacheUtils.setFinishCacheMyReview(getActivity(), false);
                }
            } else {//无新数据
                isLocalData = true;
                loadAllLocalData(true);
            }
        } else {//mPlayBackBeans不为空
            if (CacheUtils.isNeedUpdateMyReview(getActivity())) {//有新数据
                mReviewVideoAdapter.getImageLoader().setLoadAnim(false);
                if (DatabaseDealHelper.getInstance().isHadMyReviewData(PersonalCenterHelper.getUserName())) {//有缓存
                    isLocalData = true;
                    updateData();
                } else {
                    loadFirst();
                    CacheUtils.setFinishCacheMyReview(getActivity(), false);
                    isLocalData = false;
                }
            }
        }
    }

    /**
     * Joins the order ids of the checked positions with "|"; for example, checked [0, 2] over
     * orders A, B, C gives "A|C". An out-of-range position is logged and skipped, but a separator
     * is still added when more positions follow, so [0, 5, 2] gives "A||C". Returns an empty
     * string when AppUtils reports the check list as empty.
     */
    public String getCheckOrders() {
        StringBuilder checkOrders = new StringBuilder();
        ArrayList<Integer> checkList = mReviewVideoAdapter.getCheckList();
        if (AppUtils.ListIsEmpty(checkList)) {
            return "";
        }
        for (Iterator iterator = checkList.iterator(); iterator.hasNext(); ) {
            int index = (int) iterator.next();
            if (index < mPlayBackBeans.size()) {
                checkOrders.append(mPlayBackBeans.get(index).getOrder_id());
            } else {
                LogHelper.LOGE(TAG, "out index");
            }
            if (iterator.hasNext()) {
                checkOrders.append("|");
            }
        }
        return checkOrders.toString();
    }

    /**
     * 重新加载数据
     */
    public void reLoad() {
        lazyLoad();
    }

    public void clearData() {
        // Empties the backing list only; the adapter is not refreshed here.
        mPlayBackBeans.clear();
    }

    /**
     * 清空标志
     */
    public void resetSetup() {
        // Cleared in onDestroy; the data update methods set it when an empty list is shown while
        // visible.
        isHadTip = false ;
    }

    /**
     * 清空分页加载标志
     */
    public void resetupLoadParam() {
        // Lets the scroll listener request pages again.
        isLoadFinished = false;
        isLoadingNext = false;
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
     * A refresh skipped during scrolling leaves isNeedUpdateUI as it was; the idle scroll state
     * refreshes again only when that flag is set.
     */
    private void notifyDataSetChanged() {
        if (!isScrolling) {
            mReviewVideoAdapter.notifyDataSetChanged();
            isNeedUpdateUI = false;
        }
    }

    public ArrayList<PlayBackBean> getData() {
        // Returns every cached review for the current user, read straight from the database.
        return DatabaseDealHelper.getInstance().getMyReview(PersonalCenterHelper.getUserName());
    }

    private View inflateAndSetupView(LayoutInflater inflater, ViewGroup container,
                                     int layoutResourceId) {
        View layout = inflater.inflate(layoutResourceId, container, false);
        // Views must be injected first, because every following step uses them; the footer starts
        // hidden.
        ButterKnife.inject(this, layout);
        hideUpdateTipWindow();
        mReviewVideoAdapter = new ReviewVideoAdapterForPhone(mPlayBackBeans, getActivity(), true);
        // Keeps the database in step with cover image URLs: a replaced URI is written back, and on
        // a load error the loader gets a fresh one-item review request URL for the same record.
        mReviewVideoAdapter.getImageLoader().setImageLoadListener(new ImageLoader.ImageLoadListener() {
            @Override
            public Type getType() {
                return Type.CasualLook;
            }

            @Override
            public void saveNewUri(String oldUri, String uri) {
                DatabaseDealHelper.getInstance().updateMyReViewCoverImageUrL(oldUri, uri);
            }

            @Override
            public String loadError(String oldUri) {
                return getRequestUrl(oldUri);
            }
        });
        mListView.setAdapter(mReviewVideoAdapter);
        mListView.setOnScrollListener(new TutorGridScrollListener());
        mReviewVideoAdapter.setItemClickListener(new TutorOnItemClickListener());
        return layout;
    }

    private void showEditActionView() {
        // Refused with a toast while a delete is in flight. Otherwise the panel slides in,
        // invisible during the animation and visible once it ends.
        if (isDeleting) {
            showToast(getString(R.string.student_deleting));
        } else {
            Animation slideInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
            editActionView.startAnimation(slideInAnim);
            slideInAnim.setAnimationListener(new BaseAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    editActionView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    editActionView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void hideEditActionView() {
        // Mirror of the show animation: the panel stays visible while sliding out and becomes
        // invisible at the end, so it keeps its layout space.
        Animation slideOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
        editActionView.startAnimation(slideOutAnim);
        slideOutAnim.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                editActionView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                editActionView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Finds the database row for the failed image URL, passes that row id to getMyReviewLastId,
     * and uses the result as the cursor of a request for one item. Returns an empty string when
     * the activity holds no login info.
     */
    private String getRequestUrl(String oldUrl) {
        int id = DatabaseDealHelper.getInstance().getMyReview_Id(PersonalCenterHelper.getUserName(), oldUrl);
        id = DatabaseDealHelper.getInstance().getMyReviewLastId(PersonalCenterHelper.getUserName(), id);
        LoginInfoBean loginInfoBean = ((MainActivity) getActivity()).getmLoginInfoBean();
        if (loginInfoBean == null) {
            return "";
        }
        String url = NetHelper.buildGetReviewUrl(loginInfoBean.getUser_id(),
                String.valueOf(id), 1, loginInfoBean.getSign_key());
        return url;
    }

    @OnClick(R.id.get_data_fail)
    void reGetData() {
        reLoad();
    }

    @OnClick(R.id.delete_review_btn)
    void deleteReviews() {
        // AppConfig's click gate drops taps that come too quickly after a previous one; the same
        // gate guards cancel.
        if (!AppConfig.getApConfig().isClickAble()) {
            LogHelper.LOGD(TAG, "cannot click too fast");
            return;
        }
        if (isDeleting) {
            LogHelper.LOGD(TAG, "deleting");
        } else {
            startDeleteReview();
        }
    }

    @OnClick(R.id.cancel_btn)
    void cancelReviews() {
        if (!AppConfig.getApConfig().isClickAble()) {
            LogHelper.LOGD(TAG, "cannot click too fast");
            return;
        }
        // Leaves edit mode and empties the check list before refreshing, so the rows redraw
        // without their checked state.
        mReviewVideoAdapter.setEdit(false);
        mReviewVideoAdapter.clearCkeckList();
        notifyDataSetChanged();
        hideEditActionView();
    }

    /**
     * With no login, only a toast is shown. When the joined order string is empty, edit mode is
     * simply closed. Otherwise one tag-267 request carries all checked order ids, and rows are
     * removed locally only when endRequest handles its result.
     */
    private void startDeleteReview() {
        initRequestHelper();
        LoginInfoBean loginInfoBean = ((MainActivity) getActivity()).getmLoginInfoBean();
        if (loginInfoBean == null) {
            showToast(getString(R.string.student_no_login_delete_tip));
        } else {
            String orders = getCheckOrders();
            LogHelper.LOGD(TAG, "orders" + orders);
            if (TextUtils.isEmpty(orders)) {
                clearCheckList();
            } else {
                String url = NetHelper.buildGetDeleteMyReviewUrl(loginInfoBean.getUser_id(),
                        orders, loginInfoBean.getSign_key());
                mRequestHelper.startRequest(url, 267);
            }
        }
    }

    /**
     * Deletes the checked orders from the database, then rebuilds the list. If fewer than
     * PAGE_COUNT items would remain and the cache is incomplete, the list is cleared, the cache is
     * flagged for update and the first page is refetched; for example, 22 items with 5 checked
     * leaves 17, below 20. Otherwise the whole list is reloaded from the database. The check list
     * must be read before clearCheckList empties it.
     */
    private void deleteCheckMyReview() {
        ArrayList<Integer> arrayList = mReviewVideoAdapter.getCheckList();
        if (!AppUtils.ListIsEmpty(arrayList)) {
            for (Iterator iterator = arrayList.iterator(); iterator.hasNext(); ) {
                int key = (int) iterator.next();
                DatabaseDealHelper.getInstance().deleteMyReview(mPlayBackBeans.get(key).getOrder_id());
            }
            if ((mPlayBackBeans.size() - arrayList.size()) < PAGE_COUNT && !CacheUtils.isFinishCacheUpdateMyReview(getActivity())) {
                //未缓存完毕
                LogManager.d(TAG, "after delete, reload first");
                mPlayBackBeans.clear();
                CacheUtils.setNeedUpdateMyReview(getActivity(), true, false);
                clearCheckList();
                loadFirst();
            } else {
                LogManager.d(TAG, "after delete, reload all data");
                clearCheckList();
                loadAllLocalData(false);
            }
        }

    }

    private void clearCheckList() {
        mReviewVideoAdapter.setEdit(false);
        mReviewVideoAdapter.clearCkeckList();
        hideEditActionView();
    }

    /**
     * Starts a background update from cursor "0", asking for one more than the stored update count
     * (a stored 4 requests 5 items) with tag 260. isUpdateBack makes endRequest gather the
     * response into backUpdateList. Nothing is sent without login info.
     */
    private void updateData() {
        isUpdateBack = true;
        initRequestHelper();
        LoginInfoBean loginInfoBean = ((MainActivity) getActivity()).getmLoginInfoBean();
        if (loginInfoBean != null) {
            showUpdateTipWindow(2);
            String lastId = "0";
            int count = CacheUtils.getUpdateCountMyReview(getActivity());
            String url = NetHelper.buildGetReviewUrl(loginInfoBean.getUser_id(), lastId, ++count, loginInfoBean.getSign_key());
            mRequestHelper.startRequest(url, 260);
        }
    }

    /**
     * Continues a background update after the given id, asking for UPDATE_COUNT items per request.
     */
    private void updateData(String id) {
        isUpdateBack = true;
        initRequestHelper();
        LogHelper.LOGD(TAG, "update next:" + id);
        LoginInfoBean loginInfoBean = ((MainActivity) getActivity()).getmLoginInfoBean();
        if (loginInfoBean != null) {
            String url = NetHelper.buildGetReviewUrl(loginInfoBean.getUser_id(),
                    id, UPDATE_COUNT, loginInfoBean.getSign_key());
            mRequestHelper.startRequest(url, 260);
        }
    }

    /**
     * Replaces the list with every cached review. isLoadFinished mirrors whether the cache is
     * complete, so scrolling to the end keeps paging while it is not.
     */
    private void loadAllLocalData(boolean isAnim) {
        ArrayList<PlayBackBean> list = DatabaseDealHelper.getInstance().getMyReview(PersonalCenterHelper.getUserName());
        if (!CacheUtils.isFinishCacheUpdateMyReview(getActivity())) {
            isLoadFinished = false;
        } else {
            isLoadFinished = true;
        }
        updateAllData(list, isAnim);
    }

    private void loadNextLocalData() {
        loadLocalData();
    }

    /**
     * Reads the next database slice after the last shown id, or after "0" for an empty list. If
     * there are no rows and the cache is incomplete, the next page is fetched from the network. If
     * there are some rows but fewer than PAGE_COUNT and the cache is incomplete, the network is
     * asked from the same cursor instead; for example, 7 cached rows are not shown and 20 are
     * requested. Both of these cases switch isLocalData off. Otherwise, rows are appended and
     * redisplayed, or an empty slice ends paging.
     */
    private void loadLocalData() {
        String lastId = "0";
        if (!mPlayBackBeans.isEmpty()) {
            lastId = mPlayBackBeans.get(mPlayBackBeans.size() - 1).getId();
        }
        ArrayList<PlayBackBean> list = DatabaseDealHelper.getInstance().getMyReview(PersonalCenterHelper.getUserName(), lastId);
        ArrayList<PlayBackBean> allList = new ArrayList<>(mPlayBackBeans);
        if (list.isEmpty() && !CacheUtils.isFinishCacheUpdateMyReview(getActivity())) {
            LogHelper.LOGD(TAG, "load from net");
            loadNext();
            isLocalData = false;
        } else if (!list.isEmpty() && list.size() < PAGE_COUNT && !CacheUtils.isFinishCacheUpdateMyReview(getActivity())) {
            LogHelper.LOGD(TAG, "load from net");
            loadNext(lastId);
            isLocalData = false;
        } else if (!list.isEmpty()) {
            allList.addAll(list);
            updateAllData(allList, false);
        } else {
            isLoadFinished = true;
        }
    }

    /**
     * loadFirst and loadNext both call loadData, which derives its cursor from the current list,
     * so their results differ only by what the list holds at the time.
     */
    private void loadFirst() {
        loadData();
    }

    private void loadNext() {
        loadData();
    }

    private void loadNext(String lastId) {
        loadData(lastId);
    }

    /**
     * Appends a network page and decides whether paging has ended: a null response, or one shorter
     * than PAGE_COUNT, ends it and marks the cache finished on both the first-page and later-page
     * branches. The refresh is applied, or deferred while hidden, and the no-data view follows the
     * adapter count. isLoadingNext is cleared even without an adapter.
     */
    private void updateData(ArrayList<PlayBackBean> lists) {
        if (mReviewVideoAdapter != null) {
            if (mPlayBackBeans.size() <= PAGE_COUNT) {//第一页数据
                if (lists == null || lists.size() < PAGE_COUNT) {
                    isLoadFinished = true;
                    CacheUtils.setFinishCacheMyReview(getActivity(), true);
                }
            } else {//非第一页数据
                if (lists != null) {
                    if (lists.size() < PAGE_COUNT) {
                        isLoadFinished = true;
                        CacheUtils.setFinishCacheMyReview(getActivity(), true);
                    }
                } else {
                    isLoadFinished = true;
                    CacheUtils.setFinishCacheMyReview(getActivity(), true);
                }
            }
            if (lists != null && !lists.isEmpty()) {
                mPlayBackBeans.addAll(lists);
            }
            if(isVisible){
                notifyDataSetChanged();
            } else {
                isNeedUpdateUI = true;
            }
            LogHelper.LOGD(TAG, "data count" + mReviewVideoAdapter.getCount());
            if (mReviewVideoAdapter.getCount() == 0) {
                showNoData();
                if (!isHadTip && isVisible) {
                    isHadTip = true;
                }
            } else {
                hideNoData();
            }
            UIcancelLoading();
        }
        isLoadingNext = false;
    }

    /**
     * Replaces the list contents wholesale. isAnim switches both the image loader's load animation
     * and the adapter's first-load flag. This also hides the failure text, since a full reload
     * means data was obtained.
     */
    private void updateAllData(ArrayList<PlayBackBean> lists, boolean isAnim) {
        if (mReviewVideoAdapter != null) {
            mReviewVideoAdapter.getImageLoader().setLoadAnim(isAnim);
            mReviewVideoAdapter.setFirstLoad(isAnim);
            mPlayBackBeans.clear();
            mPlayBackBeans.addAll(lists);
            if(isVisible){
                notifyDataSetChanged();
            } else {
                isNeedUpdateUI = true;
            }
            LogHelper.LOGD(TAG, "data count" + mReviewVideoAdapter.getCount());
            if (mReviewVideoAdapter.getCount() == 0) {
                if (!isHadTip && isVisible && !CacheUtils.isNeedUpdateMyReview(getActivity())) {
                    isHadTip = true;
                }
                showNoData();
            } else {
                hideNoData();
            }
            UIcancelLoading();
            hideGetDataFailView();
        }
        isLoadingNext = false;
    }

    /**
     * Requests PAGE_COUNT items after the last shown id with tag 260. Without login info, nothing
     * is sent, and a toast appears only when the activity's login check reports 3. A cursor other
     * than "0" means a following page, so the footer is shown with status 2.
     */
    private void loadData() {
        if (getActivity() != null) {
            initRequestHelper();
            LoginInfoBean loginInfoBean = ((MainActivity) getActivity()).getmLoginInfoBean();
            if (loginInfoBean == null) {
                if (((MainActivity) getActivity()).getCheckLoginFinish() == 3) {
                    showToast(getString(R.string.student_login_fail) + "," + getString(R.string.student_cannot_get_my_review));
                    UILoadingError();
                }
            } else {
                String lastId = "0";
                if (mPlayBackBeans.size() > 0) {
                    lastId = mPlayBackBeans.get(mPlayBackBeans.size() - 1).getId();
                }
                if (!lastId.equals("0")) {
                    showUpdateTipWindow(2);
                }
                String url = NetHelper.buildGetReviewUrl(loginInfoBean.getUser_id(), lastId, PAGE_COUNT, loginInfoBean.getSign_key());
                mRequestHelper.startRequest(url, 260);
            }
        }
    }

    /**
     * The footer shows a status code passed by callers: 2 while loading pages, 4 while a delete
     * runs.
     */
    private void showUpdateTipWindow(int state) {
        footView.setVisibility(View.VISIBLE);
        footView.setStatus(state);
    }

    private void hideUpdateTipWindow() {
        footView.setVisibility(View.GONE);
    }

    /**
     * Same request as loadData but with an explicit cursor. Without an activity it clears
     * isLoadingNext so a later scroll can try again.
     */
    private void loadData(String lastId) {
        if (getActivity() == null) {
            isLoadingNext = false;
        } else {
            initRequestHelper();
            LoginInfoBean loginInfoBean = ((MainActivity) getActivity()).getmLoginInfoBean();
            if (loginInfoBean == null) {
                if (((MainActivity) getActivity()).getCheckLoginFinish() == 3) {
                    showToast(getString(R.string.student_loading_fail) + "," + getString(R.string.student_cannot_get_my_review));
                }
            } else {
                String url = NetHelper.buildGetReviewUrl(loginInfoBean.getUser_id(), lastId,
                        PAGE_COUNT, loginInfoBean.getSign_key());
                mRequestHelper.startRequest(url, 260);
            }
        }
    }

    /**
     * Creates the helper lazily and registers requestStateChanged once; every request path calls
     * this before starting a request.
     */
    private void initRequestHelper() {
        if (mRequestHelper == null) {
            mRequestHelper = new RequestHelper(getActivity());
            mRequestHelper.setOnRequestStateChangedListener(requestStateChanged);
        }
    }

    /**
     * Opens playback for the tapped item. A playback already cached on disk opens even offline or
     * logged out, with a null order URL. Otherwise network and login are both required, and a
     * toast tells which one is missing.
     */
    private void startReviewActivity(Object data) {
        if (getActivity() != null) {
            LoginInfoBean loginInfoBean = ((MainActivity) getActivity()).getmLoginInfoBean();
            PlayBackBean av = (PlayBackBean) data;
            String orderId = av.getOrder_id();
            String url = null;
            if (loginInfoBean != null) {
                url = NetHelper.buildGetUserOrderUrl(loginInfoBean.getUser_id(), av.getOrder_id(), loginInfoBean.getSign_key());
            }
            String time = av.getTime();
            String playBackDir = getPlayBackDir(orderId);
            if (!TracesPlayerActivity.hasCache(playBackDir, orderId)) {//未下载
                if (!Utils.getNetWorkStatus(getActivity())) {
                    showToast("网络不可用，加载回放失败了");
                    return;
                }
                if (loginInfoBean == null) {
                    if (((MainActivity) getActivity()).isLogining()) {
                        showToast(getString(R.string.logining_tip));
                        return;
                    }
                    showToast(getString(R.string.student_no_login));
                    return;
                }
            }
            TracesPlayerActivity.startPlayBackActivity(getActivity(), orderId, url, time, playBackDir, PersonalCenterHelper.getRealName(), -1);
        }
    }

    /**
     * If a file for the order exists under files/casualLook/orderId, the directory two levels
     * above it, files/casualLook, is returned. Otherwise files/playBack is returned, created first
     * when absent.
     */
    private String getPlayBackDir(String orderId) {
        File file = new File(MainApplication.getContext().getFilesDir() + "/casualLook/orderId", orderId);
        String parentDir;
        if (file.exists()) {
            parentDir = file.getParentFile().getParent();
        } else {
            file = new File(MainApplication.getContext().getFilesDir(), "/playBack");
            if (!file.exists()) {
                file.mkdir();
            }
            parentDir = file.getAbsolutePath();
        }
        return parentDir;
    }

    /**
     * Saves a network page into the database. A true result switches further paging to local
     * reads; the need-update flag is cleared either way.
     */
    private void cacheData(ArrayList<PlayBackBean> orders) {
        boolean isHadData = DatabaseDealHelper.getInstance().saveMyReView(orders, mReviewVideoAdapter.getImageLoader());
        if (isHadData) {
            isLocalData = true;
            LogHelper.LOGD(TAG, "local true");
        }
        CacheUtils.setNeedUpdateMyReview(getActivity(), false, false);
    }


    /**
     * isLocalData picks the source: the database slice after the last item, or a network page.
     */
    private void loadNextPage() {
        if (!isLocalData) {
            loadNext();
            LogHelper.LOGD(TAG, "!isLocalData");
        } else {
            loadNextLocalData();
            LogHelper.LOGD(TAG, "isLocalData");
        }
    }

    /**
     * Shows the empty-history prompt. The link part of the sentence is set up in a posted
     * runnable, on a later pass of the main loop. It spans the first occurrence of the key string
     * inside the full sentence, and a tap calls the activity's loadFamoutTeacherExternal.
     */
    private void showNoData() {
        if (noDataContainer != null) {
            noDataContainer.setVisibility(View.VISIBLE);
        }
        //加载提示
        tipImage.setImageResource(R.drawable.img_gray_video);
        noDataInfo.setText(R.string.student_no_tutor_history);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // BufferType.SPANNABLE makes getText return a Spannable, which the following cast
                // relies on.
                noDataInfo2.setText(getString(R.string.student_go_to_tutor_with_teacher), TextView.BufferType.SPANNABLE);
                Spannable spanTip = (Spannable) noDataInfo2.getText();
                String button = getString(R.string.student_go_to_tutor_with_teacher_key);
                String all = getString(R.string.student_go_to_tutor_with_teacher);
                int indexStart = all.indexOf(button);
                ClickableSpan clickLoginSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).loadFamoutTeacherExternal();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(mContext.getResources().getColor(R.color.theme_origin));
                        ds.setUnderlineText(true);
                    }
                };
                spanTip.setSpan(clickLoginSpan, indexStart, indexStart + button.length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);

                noDataInfo2.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    /**
     * Shows the login prompt with two links in one sentence, register and login, each spanning the
     * first occurrence of its word. Tapping login starts the login activity with 17475, and
     * LinkMovementMethod makes the spans receive taps.
     */
    private void showNoLogin() {
        if (noDataContainer != null) {
            noDataContainer.setVisibility(View.VISIBLE);
        }
        //加载提示
        tipImage.setImageResource(R.drawable.img_gray_logo);
        noDataInfo.setText(R.string.student_no_register_or_login_tip);
        String all = getString(R.string.student_go_to_register_or_login);
        noDataInfo2.setText(getString(R.string.student_go_to_register_or_login), TextView.BufferType.SPANNABLE);
        Spannable spanTip = (Spannable) noDataInfo2.getText();
        String button = getString(R.string.register);
        int indexStart = all.indexOf(button);
        ClickableSpan clickRegisterSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).startRegisterActivity();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(R.color.theme_origin));
                ds.setUnderlineText(true);
            }
        };
        spanTip.setSpan(clickRegisterSpan, indexStart, indexStart + button.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        button = getString(R.string.login);
        indexStart = all.indexOf(button);
        ClickableSpan clickLoginSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).startLoginActivity(17475);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(R.color.theme_origin));
                ds.setUnderlineText(true);
            }
        };
        spanTip.setSpan(clickLoginSpan, indexStart, indexStart + button.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        noDataInfo2.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void hideNoData() {
        if (noDataContainer != null) {
            noDataContainer.setVisibility(View.GONE);
        }
    }

    private void setupActionBar() {
        // Sets up the action bar only when the host provides an action bar fragment.
        if (getActionBarFragment() != null) {
            getActionBarFragment().setupTutorHistory();

        }
    }


    /**
     * A tap opens playback for the row; a long press shows the delete and cancel panel.
     */
    class TutorOnItemClickListener implements ReviewVideoAdapterForPhone.OnItemClickListener {

        @Override
        public void onClick(int position) {
            startReviewActivity(mReviewVideoAdapter.getItem(position));
        }

        @Override
        public void onLongClick(int position) {
            showEditActionView();
        }
    }

    /**
     * Empty base listener, so the show and hide animations override only the start and end
     * callbacks.
     */
    private class BaseAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Every scroll state change turns off first-load and image load animation. On idle, a deferred
     * refresh is applied. When the last row is visible and no load, finished state or delete
     * blocks it, the next page starts, provided the activity's delete and login checks both report
     * 2. Otherwise the footer is shown and the handler re-checks after 500 ms, replacing any
     * pending check.
     */
    class TutorGridScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mReviewVideoAdapter.setFirstLoad(false);
            mReviewVideoAdapter.getImageLoader().setLoadAnim(false);
            if (scrollState == SCROLL_STATE_IDLE) {
                isScrolling = false;
                if(isNeedUpdateUI){
                    notifyDataSetChanged();
                }
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (!isLoadingNext && !isLoadFinished && !isDeleting) {
                        LogHelper.LOGD(TAG, "load next...");
                        // Set before branching, so a second idle event cannot start another load
                        // while the first is pending or waiting on the handler.
                        isLoadingNext = true;
                        if (((MainActivity)getActivity()).getCheckDeleleFinish() == 2
                                && ((MainActivity)getActivity()).getCheckLoginFinish() == 2) {
                            loadNextPage();
                        } else {
                            LogHelper.LOGD(TAG, "!isLocalData, but not check finish, waiting");
                            showUpdateTipWindow(2);
                            handler.removeMessages(CHECK_ALLOW_LOAD_NEXT);
                            handler.sendEmptyMessageDelayed(CHECK_ALLOW_LOAD_NEXT, 500);
                        }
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

    /**
     * Receives start and end callbacks for every request. On start, an open edit mode is closed
     * and editing is disabled; on end, editing is enabled again when the adapter allows it.
     */
    RequestHelper.onRequestStateChanged requestStateChanged = new RequestHelper.onRequestStateChanged() {

        @Override
        public void startRequest(int tag) {
            if (mReviewVideoAdapter.isAllowEdit() && mReviewVideoAdapter.isEdit()) {
                mReviewVideoAdapter.setEditEnable(false);
                cancelReviews();
            }
            // Tag 260 shows the full-screen spinner only over an empty list; tag 267 shows the
            // footer with status 4 and sets isDeleting.
            switch (tag) {
                case 260://我的回顾
                    UIStartLoading();
                    break;
                case 267:
                    showUpdateTipWindow(4);
                    isDeleting = true;
                    break;
            }
        }

        @Override
        public void endRequest(String result, int tag, int state, Object object) {
            // Results that arrive after the fragment has left its activity are dropped.
            if (getActivity() == null) {
                return;
            }
            if (mReviewVideoAdapter.isAllowEdit()) {
                mReviewVideoAdapter.setEditEnable(true);
            }
            switch (tag) {
                case 267:
                    UILoadingError();
                    hideUpdateTipWindow();
                    isDeleting = false;
                    // State 597 with a BaseBean removes the checked rows locally; states 598 and
                    // 600 show a failure toast and leave edit mode.
                    if(state == 597 && object != null && object instanceof BaseBean){
                        LogHelper.LOGD(TAG, "delete suesss" + object.toString());
                        deleteCheckMyReview();
                    }
                    if (state == 598
                            || state == 600) {
                        showToast(getString(R.string.student_delete_fail));
                        clearCheckList();
                    }
                    break;
                case 260://我的回顾
                    UILoadingError();
                    if (state == 597) {
                        if (object != null && object instanceof PlaybackListBean) {
                            // During a background update each response is added to backUpdateList.
                            // Another request follows from the last gathered id while the response
                            // had orders and that id is not yet in the database. For example,
                            // three responses, the third ending at a stored id, stop the loop. All
                            // gathered orders are then saved, the counters are reset and the list
                            // is reloaded from the database.
                            if (isUpdateBack) {
                                if (backUpdateList == null) {
                                    backUpdateList = new ArrayList<>();
                                }
                                if (((PlaybackListBean) object).getOrders() != null) {
                                    backUpdateList.addAll(((PlaybackListBean) object).getOrders());
                                }
                                if (!backUpdateList.isEmpty()
                                        && !AppUtils.ListIsEmpty(((PlaybackListBean) object).getOrders())
                                        && !DatabaseDealHelper.getInstance().hasReView(PersonalCenterHelper.getUserName(),
                                        backUpdateList.get(backUpdateList.size() - 1).getId())) {//继续更新
                                    updateData(backUpdateList.get(backUpdateList.size() - 1).getId());
                                } else {       //更新完毕
                                    DatabaseDealHelper.getInstance().saveMyReView(backUpdateList, mReviewVideoAdapter.getImageLoader());
                                    backUpdateList = null;
                                    CacheUtils.setNeedUpdateMyReview(getActivity(), false, false);
                                    CacheUtils.setUpdateCountMyReview(getActivity(),0);
                                    isLocalData = true;
                                    mReviewVideoAdapter.clearData();
                                    loadAllLocalData(false);
                                    isUpdateBack = false;
                                    hideUpdateTipWindow();
                                }
                            } else {
                                // A normal page is cached first, then appended to the visible
                                // list.
                                cacheData(((PlaybackListBean) object).getOrders());
                                updateData(((PlaybackListBean) object).getOrders());
                            }

                        }
                        hideUpdateTipWindow();
                    }
                    if (state == 598
                            || state == 600) {
                        hideUpdateTipWindow();
                        isLoadingNext = false;
                        // With nothing shown, the failure becomes a tappable retry line; otherwise
                        // a toast is shown and the existing rows stay.
                        if(mReviewVideoAdapter != null && mReviewVideoAdapter.getCount() == 0){
                            showGetDataFailView((object instanceof BaseBean ? ((BaseBean)object).getMsg() : "加载失败") + "," + "点击重试");
                        } else {
                            showToast(object  + "," + getString(R.string.student_my_review_update_fail_reason));
                        }
                    }
                    break;
            }
        }

        @Override
        public void cancelRequest(String url) {
            UIcancelLoading();
        }

    };

    /**
     * Polls the activity's check states for CHECK_ALLOW_LOAD_NEXT. When both the delete and login
     * checks report 2, the next page is loaded. A delete or login state of 3 hides the footer and
     * clears isLoadingNext. If either state is still 1, the handler polls again after 700 ms.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_ALLOW_LOAD_NEXT:
                    if (((MainActivity)getActivity()).getCheckDeleleFinish() == 2
                            && ((MainActivity)getActivity()).getCheckLoginFinish() == 2) {
                        loadNextPage();
                    } else if (((MainActivity)getActivity()).getCheckDeleleFinish() == 3) {
                        hideUpdateTipWindow();
                        isLoadingNext = false;
                        showToast(getString(R.string.student_load_fail));
                    } else if (((MainActivity)getActivity()).getCheckLoginFinish() == 3) {
                        hideUpdateTipWindow();
                        LogHelper.LOGD(TAG, "login fail");
                        isLoadingNext = false;
                    } else if (((MainActivity)getActivity()).getCheckDeleleFinish() == 1
                            || ((MainActivity)getActivity()).getCheckLoginFinish() == 1) {
                        LogHelper.LOGD(TAG, "wait...check delete order is not finish");
                        sendEmptyMessageDelayed(CHECK_ALLOW_LOAD_NEXT, 700);
                    }
                    break;
            }
        }
    };

    private void UIStartLoading() {
        // Shows the spinner only when both the fragment's list and the adapter's data are empty,
        // so paging and background updates never cover rows already shown.
        if (mPlayBackBeans.size() <= 0 && (mReviewVideoAdapter.getData() == null || mReviewVideoAdapter.getData().isEmpty())) {
            LogHelper.LOGD(TAG, "show processbar");
            mProgressBarContainer.setVisibility(View.VISIBLE);
            hideGetDataFailView();
        }
    }

    private void UIcancelLoading() {
        // The null check covers calls made after the views were reset.
        if (mProgressBarContainer != null) {
            mProgressBarContainer.setVisibility(View.GONE);
        }
    }

    private void UILoadingError() {
        // Called for every finished request, whatever its outcome, so the spinner is always hidden
        // once a response arrives.
        mProgressBarContainer.setVisibility(View.GONE);
    }


}
