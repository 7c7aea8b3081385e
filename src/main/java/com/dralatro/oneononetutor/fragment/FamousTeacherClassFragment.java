/*
 * Shows a tab of teachers with a banner header, keeps it current by polling on the fragment's
 * Handler, and starts lessons and reservations from its rows. Each pass is a chain of messages:
 * step 1 (requestPrepare) chooses between a full fetch (getAllTeacher) and an online-only poll;
 * step 2 fetches online status on a worker thread; step 3 parses the reply; step 4 sorts and
 * publishes the result in an AsyncTask and queues step 1 again four seconds later unless
 * isStopRequestTeacher is set. Lifecycle callbacks, hide/show changes and local broadcasts start
 * and stop this loop. doResume and pull-to-refresh skip queuing while isRequestingTeachers marks a
 * pass in flight. The static onlineTeachers, reservationMap and payCoin are shared by every
 * instance, and reservationMap decides both the sort order and what the reserve button does.
 */
package com.dralatro.oneononetutor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.gallerio.libDroid.util.MiscUtils;
import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcommon.Utils;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.activities.WhiteBoardActivity;
import com.dralatro.oneononetutor.activities.newui.AudioModeActivity;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.activities.newui.ReservationGuideFragment;
import com.dralatro.oneononetutor.activities.newui.TeacherDetailActivity;
import com.dralatro.oneononetutor.adapter.FamousTeachersAdapter;
import com.dralatro.oneononetutor.bean.BannerListBean;
import com.dralatro.oneononetutor.bean.BannerListDetailBean;
import com.dralatro.oneononetutor.bean.OnlineTeacherBean;
import com.dralatro.oneononetutor.bean.OnlineTeachersBean;
import com.dralatro.oneononetutor.bean.TeacherBean;
import com.dralatro.oneononetutor.bean.TeachersBean;
import com.dralatro.oneononetutor.event.ClearReserveEvent;
import com.dralatro.oneononetutor.event.MainActionBarEvent;
import com.dralatro.oneononetutor.event.TeacherOffEvent;
import com.dralatro.oneononetutor.helper.CancelReservationHelper;
import com.dralatro.oneononetutor.helper.DatabaseDealHelper;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.MainActivityStartHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.helper.RequestHelper;
import com.dralatro.oneononetutor.helper.RequestListener;
import com.dralatro.oneononetutor.helper.ReservationHelper;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.oneononetutor.socket.UserSocketManager;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.CacheUtils;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.util.TransitionAnimUtil;
import com.dralatro.oneononetutor.view.NoTeacherTipView;
import com.dralatro.oneononetutor.view.ThemeDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.simcpux.MD5;
import net.sourceforge.simcpux.TaskUtils;

/**
 * BaseFragment supplies isVisible and the lazyLoad hook. isPrepared is set in onCreateView, so
 * lazyLoad only proceeds once the view exists and the tab is visible.
 */
public class FamousTeacherClassFragment extends BaseFragment {

    private static final String TAG = "FamousTeacherFragment";
    /**
     * The injected fields are filled by ButterKnife.inject in onViewCreated and nulled by
     * ButterKnife.reset in onDestroy. That is why the runnables posted to the handler test them
     * for null before touching them.
     */
    @InjectView(R.id.teacher_online_list)
    ListView mTeacherListView;
    /**
     * Holds the latest online teachers and is shared across instances. It is replaced in
     * updateOnlineTeacher and switchOnlineTeachers. processOnlineData and isNeedUpdate read it,
     * and isNeedUpdate relies on it still holding the previous poll.
     */
    public static ArrayList<OnlineTeacherBean> onlineTeachers = new ArrayList<>();
    /**
     * Maps each reserved teacher id to its reservation count. cacheReservationData overwrites each
     * value with the server count and drops entries whose count is negative. A non-empty map makes
     * a new reservation ask for confirmation first. The map is cleared on ClearReserveEvent and in
     * onDestroy.
     */
    public static Map<String, Integer> reservationMap = new ArrayMap<>();

    @InjectView(com.dralatro.casuallook.R.id.loading_container)
    View loading;
    @InjectView(R.id.get_data_fail)
    TextView getDataFail;
    @InjectView(R.id.swipeLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created in setTeacherAdapter. Its count decides whether the loading spinner and the retry
     * text may appear, and notifyUpdate re-sorts the list it holds.
     */
    private FamousTeachersAdapter mOnlineTeachersAdapter;
    /**
     * 上课所需要的金币钻石数量
     */
    public static int payCoin;
    /**
     * Number of consecutive empty online replies handleRequestResult tolerates before it gives up
     * waiting. With 3, the third empty reply in a row publishes an empty result instead of
     * retrying.
     */
    private static final int EMPTY_SUM = 3;
    /**
     * Message codes handled by MyHandler. Steps 1 to 4 run in order within one polling pass, and
     * MSG_START_TUTOR starts a lesson requested by the tutor broadcast.
     */
    public static final int MSG_STEP1_REQUEST_TEACHER_PREPARE = 1;
    public static final int MSG_STEP2_REQUEST_TEACHER = 2;
    public static final int MSG_STEP3_HANDLER_RESULT = 3;
    private static final int MSG_STEP4_UPDATE_ONLINE_TEACHER = 4;
    private static final int MSG_START_TUTOR = 9;
    /**
     * Request code passed to startActivityForResult when WhiteBoardActivity is opened.
     */
    public static final int TUTOR_REQUEST = 8;
    /**
     * elapsedRealtime of the last successful full fetch. It is static, so it starts at 0 and
     * outlives instances. requestPrepare compares against it before refetching after image errors,
     * requiring more than an hour to have passed.
     */
    private static long lastUpdateTeacherTime;

    /**
     * Tags every online request. handleRequestResult only accepts replies carrying the same value,
     * and the value is passed to Integer.parseInt, so it must stay a numeric string.
     */
    private String strGrade = "0";

    /**
     * Obtained in register; unregister uses it, so it depends on register having run first.
     */
    private LocalBroadcastManager broadcastManager;
    StartRequestBroadCast startRequestBroadCast;
    StopRequestBroadCast stopRequestBroadCast;
    TutorBroadCast receiveBroadCast;
    AlertDialog noEnoughDialog;
    ThemeDialog tipDialog, cancelReservationDialog, reservationDialog;

    /**
     * Built in setTeacherAdapter as part of the list header. onResume and onStop start and stop
     * its auto-scroll, so the view setup must have run before the first onResume.
     */
    ConvenientBanner convenientBanner;

    /**
     * Found in the footer inflated by setTeacherAdapter, where it is hidden. Because init calls
     * setTeacherAdapter first, init's null check sees it already set.
     */
    NoTeacherTipView noTeacherTip;
    View rootScheduleView;

    private ReservationHelper mReservationHelper;
    private CancelReservationHelper mCancelReservationHelper;
    /**
     * Last successful banner reply. The network banner's click handler indexes its list by page
     * position.
     */
    private BannerListBean mBannerListBean;

    /**
     * Local banner pages shown until a banner request succeeds.
     */
    private Integer[] defaultImages = {
            R.drawable.banner1,
            R.drawable.banner2
    };

    /**
     * Consecutive empty online replies. It resets to 0 on a non-empty reply and again once it
     * reaches EMPTY_SUM.
     */
    private int resultEmptyCount = 0;
    /**
     * elapsedRealtime of the last poor-network toast from handleRequestResult. Starting at 0 lets
     * the first toast through.
     */
    long lastShowTipTime = 0;

    /**
     * MyHandler keeps only a weak reference to the fragment. All polling steps and view updates
     * are routed through it, and onDestroy removes every pending message and runnable.
     */
    Handler handler = new MyHandler(this);

    public static FamousTeacherClassFragment newInstance() {
        return new FamousTeacherClassFragment();
    }


    /**
     * The reservation helpers are built here, before any view exists, because onStop and onDestroy
     * call them without null checks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogHelper.LOGD(TAG, "onAttach");
        mReservationHelper = new ReservationHelper(getActivity());
        mCancelReservationHelper = new CancelReservationHelper(getActivity());
    }

    /**
     * Posts a MainActionBarEvent carrying the app name, the sign title and two click handlers,
     * sign-in first and messages second. It is posted again each time the tab becomes visible, so
     * the shared action bar reflects this tab.
     */
    public void setupActionBar() {
        EventBus.getDefault().post(new MainActionBarEvent(getString(com.jit.video.R.string.app_name), getString(R.string.sign_title)
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignIn();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessage();
            }
        }));
    }

    /**
     * Both navigation helpers cast the activity to MainActivity, so the fragment must be hosted
     * there. The null check ignores clicks that arrive after detach.
     */
    private void openMessage() {
        if (getActivity() != null) {
            MainActivityStartHelper.getInstance((MainActivity)
                    getActivity()).startMessageActivity();
        }
    }

    private void openSignIn() {
        if (getActivity() != null) {
            MainActivityStartHelper.getInstance((MainActivity)
                    getActivity()).startSignActivity();
        }
    }

    /**
     * Counts refetches triggered by image-load errors. requestPrepare toasts and resets it when it
     * reaches 3, and a successful full fetch also resets it.
     */
    private int getAllTeacherFailCount = 0;
    /**
     * Latch that blocks a second lesson or detail screen. startWhiteBoardActivity clears it;
     * onResume, onHiddenChanged and startTutor set it again.
     */
    private boolean isAllowTutor = true;
    private boolean isPrepared;
    /**
     * isRequestingTeachers is true from requestPrepare until the pass ends or fails.
     * showOffLineToastFlag keeps the offline toast to one showing until a reservation succeeds
     * again.
     */
    boolean isRequestingTeachers, showOffLineToastFlag;
    /**
     * Set by stopRequestOnlineTeacher. Every place that queues the next step 1 checks it, and
     * onResume restarts polling only when it is set.
     */
    boolean isStopRequestTeacher = false;
    /**
     * Set when the detail screen opens so the following onPause leaves polling running. onPause
     * then clears it.
     */
    boolean isEnterDeTailView = false;
    /**
     * True only while startTutor runs. It lets connClickListener skip the busy and tutoring checks
     * and the audio-mode dialog.
     */
    private boolean isInvokeExternal;
    private boolean needUpdateTeachers; // 是否需要更新老师数据

    /**
     * Marks the fragment prepared for lazyLoad. View binding happens later, in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.LOGD(TAG, "onCreateView");
        isPrepared = true;
        return inflater.inflate(R.layout.fragment_famous_teacher_class, container, false);
    }


    /**
     * The order matters. inject must come before init, because setTeacherAdapter and
     * setupSwipeRefreshLayout use the bound views. init must build the adapter and banner before
     * lazyLoad can start polling, and the receivers are registered last. The isRegistered check
     * avoids a double EventBus registration if the view is created again.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogHelper.LOGD(TAG, "onViewCreated");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ButterKnife.inject(this, view);
        setupActionBar();
        init();
        lazyLoad();
        register();
    }

    /**
     * Proceeds only when the view exists, the tab is visible and an activity is attached. It
     * refreshes the coin balance if the application asks for it, then starts polling.
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (MainApplication.isIsNeedCoinUpdate()) {
            AppUtils.sendCoinRequest();
        }
        startRequestOnlineTeacher();
    }

    /**
     * Stops polling unless this pause was caused by opening the teacher detail screen, in which
     * case polling keeps running. The flag is cleared either way, so the next pause stops polling.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogHelper.LOGD(TAG, "onPause");
        if (!isEnterDeTailView) {
            stopRequestOnlineTeacher();
        }
        isEnterDeTailView = false;
    }

    /**
     * Polling restarts here only if it had been stopped. The banner list is requested on every
     * resume. 5000 is the banner's auto-turn interval in milliseconds.
     */
    @Override
    public void onResume() {
        super.onResume();
        // start auto play
        convenientBanner.startTurning(5000);
        LogHelper.LOGD(TAG, "onResume");
        if (isStopRequestTeacher) {
            startRequestOnlineTeacher();
        }
        isAllowTutor = true;
        requestBannerList();
    }

    @Override
    public void onStop() {
        super.onStop();
        //stop auto play
        convenientBanner.stopTurning();
        mReservationHelper.cancelYourTurnTipDialog();
    }

    /**
     * Teardown: unbinds views, leaves EventBus, clears the shared image cache, cancels the open
     * reservations, drops all queued handler work and unregisters the receivers.
     * clearReservationData runs before mCancelReservationHelper.destroy because it sends its
     * cancels through that helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.LOGD(TAG, "onDestroy");
        ButterKnife.reset(this);
        EventBus.getDefault().unregister(this);

        // The image loader is static on the adapter class, so its cache would otherwise outlive
        // this fragment.
        if (FamousTeachersAdapter.imageLoaderForOnlineTeacher != null) {
            FamousTeachersAdapter.imageLoaderForOnlineTeacher.clearCache();
        }
        clearReservationData();

        handler.removeCallbacksAndMessages(null);
        unregister();
        mReservationHelper.destroy();
        mCancelReservationHelper.destroy();
    }

    /**
     * 清空约课数据，下次预约从首位开始，且取消原先预约
     */
    private void clearReservationData() {
        // Sends one cancel per reserved teacher id, then empties the map. Because reservationMap
        // is static, the clear is visible to every instance.
        if (reservationMap.size() > 0) {
            for (String teacherid : reservationMap.keySet()) {
                mCancelReservationHelper.doCancelReservation(teacherid);
            }
        }

        reservationMap.clear();
    }

    /**
     * 清除预约事件
     * @param event
     */
    public void onEventMainThread(ClearReserveEvent event) {
        LogHelper.D(TAG, "receive event: " + event.message);
        // Clears only local state, without sending any cancels, then re-sorts the adapter so no
        // teacher stays pinned in the reserved group.
        reservationMap.clear();
        notifyUpdate();
    }

    public void onEventMainThread(TeacherOffEvent event) {
        LogHelper.D(TAG, "receive event: " + event.message);
        ToastUtils.showLong(R.string.teacher_down_tip);
    }

    /**
     * Retry handler for the failure text, wired by the view injector: it hides the text and starts
     * polling again.
     */
    @OnClick(R.id.get_data_fail)
    public void getDataFail() {
        hideGetDataFailView();
        startRequestOnlineTeacher();
    }


    /**
     * Follows tab switches done by hiding fragments. Becoming visible re-runs lazyLoad and
     * reclaims the action bar; being hidden stops polling. isVisible is updated here before
     * lazyLoad reads it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isAllowTutor = true;
        if (!hidden) {
            isVisible = true;
            lazyLoad();
            setupActionBar();
        } else {
            isVisible = false;
            stopRequestOnlineTeacher();
        }
    }

    /**
     * Runs through the handler. The spinner appears only while the adapter is empty, so background
     * polls never cover a list that is already shown.
     */
    public void showLoadingView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnlineTeachersAdapter != null && mOnlineTeachersAdapter.getCount() == 0) {
                    if (loading != null) {
                        loading.setVisibility(View.VISIBLE);
                    }
                    hideGetDataFailView();
                }
            }
        });
    }

    public void hideLoadingView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 停止请求老师数据信息
     */
    public void stopRequestOnlineTeacher() {
        // Only a queued step 1 is removed. A pass already past step 1 runs to its end, and the
        // flag then stops it from queuing the next one.
        isStopRequestTeacher = true;
        handler.removeMessages(MSG_STEP1_REQUEST_TEACHER_PREPARE);
    }


    /**
     * 开始请求老师数据信息
     */
    public void startRequestOnlineTeacher() {
        // The stop flag is cleared before doResume so that the pass it starts is allowed to
        // reschedule itself.
        isStopRequestTeacher = false;
        doResume();
    }

    /**
     * Queues step 1 after 300 ms unless a pass is already in flight or the tab is hidden. With the
     * stop flag clear, the loop then keeps itself going.
     */
    public void doResume() {
        if (!isRequestingTeachers && isVisible) {
            handler.sendEmptyMessageDelayed(MSG_STEP1_REQUEST_TEACHER_PREPARE, 300);
        }
    }


    /**
     * 设置上课所需金币钻石数量
     */
    public void setPayCoin() {
        // Read once from CacheUtils during init. connClickListener compares the user's coin
        // balance against this cost before starting a lesson.
        payCoin = CacheUtils.getPayCoin(getActivity());
    }

    /**
     * 判断会员是否可以进入上课
     *
     * @param v 点击上课的view
     */
    public void enterTutor(View v) {
        // Reuses the avatar click path, so the view's tag must hold the TeacherBean; startTutor
        // sets it up that way.
        connClickListener.onClick(v);
    }


    /**
     * Builds a new RequestHelper on every call. Only MSG_SUCCESS changes the banner; both error
     * states are just logged, so the current pages stay. The headers are built from a fixed client
     * name and the result of MD5.getMessageDigest on its bytes.
     */
    protected void requestBannerList() {
        RequestHelper mRequestHelper = new RequestHelper(getActivity());
        mRequestHelper.setOnRequestStateChangedListener(new RequestHelper.onRequestStateChanged() {
            @Override
            public void startRequest(int requestType) {

            }

            @Override
            public void endRequest(String message, int requestType, int state, Object object) {
                if (state == RequestHelper.MSG_SUCCESS) {
                    LogHelper.LOGD(TAG, "requestBannerList=state=success=" + object);
                    requestSuccessDeal((BannerListBean) object);
                } else if (state == RequestHelper.MSG_ERROR) {
                    LogHelper.LOGD(TAG, "requestBannerList= state == RequestHelper.MSG_ERROR");
                    LogHelper.LOGD(TAG, "error-->" + object);
                } else if (state == RequestHelper.MSG_REQUEST_ERROR) {
                    LogHelper.LOGD(TAG, "requestBannerList= state == RequestHelper.MSG_REQUEST_ERROR");
                    LogHelper.LOGD(TAG, "error-->" + object);
                }
            }

            @Override
            public void cancelRequest(String message) {

            }
        });
        HashMap<String, String> headers = NetHelper.getNormalHeaders("cn.dorvemex.android.fullMark.Client",
                MD5.getMessageDigest("cn.dorvemex.android.fullMark.Client".getBytes()));
        mRequestHelper.startRequest(ServerAddressFactory.getBuilder().getBannerListAddress(), headers,
                null, RequestHelper.TYPE_BANNER_LIST);
    }

    /**
     * The bean is stored even when its list is empty. The banner switches to network images only
     * when there is at least one entry, keeping list order so page positions match the click
     * handler's indexes.
     */
    private void requestSuccessDeal(BannerListBean bean) {
        this.mBannerListBean = bean;
        if (!AppUtils.ListIsEmpty(bean.getmList())) {
            List<String> images = new ArrayList<>();
            for (int i = 0; i < bean.getmList().size(); i++) {
                images.add(bean.getmList().get(i).getImageUri());
            }
            setNetImageHolder(images);
        }
    }

    /**
     * 将老师数据保存至数据库
     *
     * @param list
     */
    private void cacheData(ArrayList<TeacherBean> list) {
        // Saves the list under the max teacher version and then calls updateTeacherVersion.
        // getTeachersListData later reads the database by the current version.
        if (getActivity() != null) {

            DatabaseDealHelper.getInstance()
                    .saveTeachers(list, CacheUtils.getMaxTeacherVersion(getActivity()) + ""
                            , FamousTeachersAdapter.imageLoaderForOnlineTeacher);
            CacheUtils.updateTeacherVersion(getActivity());
        }
    }

    /**
     * 开始请求所有老师数据
     */
    private void startRequestTeachers() {
        getAllTeacher();
    }

    private boolean ensureAttachToActivity() {
        return getActivity() != null;
    }

    /**
     * 开启教师详情界面
     */
    private void startTeacherDetailActivity(TeacherBean bean) {
        if (getActivity() == null) {
            LogHelper.LOGE(TAG, "start activity is null");
        } else {
            // Set before launching so the onPause that follows keeps polling.
            isEnterDeTailView = true;
            Intent intent = new Intent(getActivity(), TeacherDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("teacherBean", bean);
            intent.putExtras(bundle);
            TransitionAnimUtil.startActivityWithAnimation(this, intent);
        }

    }

    /**
     * setPayCoin and setTeacherAdapter run first; setTeacherAdapter creates noTeacherTip, so the
     * casual-look listener below does get attached.
     */
    private void init() {
        setPayCoin();
        setTeacherAdapter();
        if (noTeacherTip != null) {
            noTeacherTip.setCasualLookListener(new NoTeacherTipView.CasualLookListener() {
                @Override
                public void onClick() {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).loadWonderfulReviewExternal();
                    }
                }
            });
        }
        setupSwipeRefreshLayout();
    }

    /**
     * 检查登录状态，若还没有登录，则跳转到登录页面
     */
    private boolean ensureHadLogin() {
        // Returns false when logged out: it shows a tip if a login is in progress, otherwise it
        // opens the login screen. When the host is not a MainActivity, it returns true without
        // checking.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (!PersonalCenterHelper.isLogin()) {
                if (PersonalCenterHelper.isLogining()) {
                    ToastUtils.showShort(R.string.logining_tip);
                    return false;
                }
                MainActivityStartHelper.getInstance(mainActivity)
                        .startLoginActivity(LoginActivity.MAIN_START);

                return false;
            }
        }
        return true;
    }

    private void showTipDialog(String msg) {
        if (!ensureAttachToActivity()) {
            return;
        }
        tipDialog = new ThemeDialog(getActivity(), R.style.mode_dialog);
        tipDialog.setDialogTitle(getString(R.string.student_DlgDefaultTitle)).setDialogInfo(msg)
                .setCertainBtnListener(getString(android.R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipDialog.dismiss();
                    }
                }).setCancelable(false);
        tipDialog.show();
    }


    /**
     * 点击取消预约后弹出的提示窗口
     *
     * @param teacherid
     */
    private void showCancelReservationDialog(final String teacherid) {
        String msg = getString(R.string.cancel_reservation_tip);
        cancelReservationDialog = new ThemeDialog(getActivity(), R.style.mode_dialog);
        cancelReservationDialog.setDialogTitle(getString(R.string.student_DlgDefaultTitle)).setDialogInfo(msg)
                .setCertainBtnListener(getString(android.R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelReservationDialog.dismiss();
                        // The id is removed locally before the server cancel, so the re-sort right
                        // after moves the teacher out of the reserved group at once.
                        FamousTeacherClassFragment.reservationMap.remove(teacherid);
                        doCancelReservation(teacherid);
                        notifyUpdate();
                    }
                }).setCancelBtnListener(getString(R.string.buyao), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelReservationDialog.dismiss();
            }
        }).setCancelable(false);
        cancelReservationDialog.show();
    }

    /**
     * 点击预约后弹出的提示窗口
     *
     * @param msg
     * @param teacherid
     */
    private void showReservationDialog(String msg, final String teacherid) {
        // Reached only when another teacher is already reserved. Confirming places the new
        // reservation and re-sorts; cancelling changes nothing.
        reservationDialog = new ThemeDialog(getActivity(), R.style.mode_dialog);
        reservationDialog.setDialogTitle(getString(R.string.student_DlgDefaultTitle)).setDialogInfo(msg)
                .setCertainBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reservationDialog.dismiss();
                        doReservation(teacherid);
                        notifyUpdate();
                    }
                }).setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reservationDialog.dismiss();
            }
        }).setCancelable(false);
        reservationDialog.show();
    }

    /**
     * Sets the helper's listener before each cancel. On success the list is re-sorted, and errors
     * are ignored.
     */
    private void doCancelReservation(String teacherId) {
        mCancelReservationHelper.setmRequestListener(new RequestListener() {
            @Override
            public void preStart() {

            }

            @Override
            public void onSuccess() {
                notifyUpdate();
            }

            @Override
            public void onError() {
            }
        });
        mCancelReservationHelper.doCancelReservation(teacherId);
    }


    /**
     * preStart re-sorts immediately so the row reflects the pending request. Success clears
     * showOffLineToastFlag so the offline toast can appear again. The success and error callbacks
     * check attachment first because they may arrive after the fragment has left.
     */
    private void doReservation(String teacherId) {
        mReservationHelper.setmRequestListener(new RequestListener() {
            @Override
            public void preStart() {
                notifyUpdate();
            }

            @Override
            public void onSuccess() {
                if (!ensureAttachToActivity()) {
                    return;
                }
                showOffLineToastFlag = false;
                notifyUpdate();
            }

            @Override
            public void onError() {
                if (!ensureAttachToActivity()) {
                    return;
                }
                notifyUpdate();
            }
        });
        mReservationHelper.doReservation(teacherId);
    }

    /**
     * Copies the adapter's list, refreshes each bean's cached score, lesson count and duration,
     * re-sorts by status and reservationMap, and resets the adapter. The copy means
     * processTeachersData works on a separate list object rather than the one the adapter holds.
     */
    private void notifyUpdate() {
        if (mOnlineTeachersAdapter != null && mOnlineTeachersAdapter.getData() != null) {
            List<TeacherBean> beans = new ArrayList<>();
            beans.addAll(mOnlineTeachersAdapter.getData());
            mOnlineTeachersAdapter.setData(processTeachersData(beans));
            mOnlineTeachersAdapter.notifyDataSetChanged();
        }
    }

    private void showScreenSizeNotEnoughDialog(String msg) {
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setTitle(R.string.lib_fac_deer_tip)
                .setMessage(msg)
                .setNegativeButton("确定", null).setCancelable(false);
        noEnoughDialog = build.create();
        Utils.setDialogAnimations(noEnoughDialog);
        noEnoughDialog.show();
    }

    /**
     * A pull does not fetch at once; it replaces any queued step 1 with one four seconds later.
     * Nothing is queued while polling is stopped or a pass is in flight. refreshComplete at the
     * end of a step 4 pass hides the spinner.
     */
    private void setupSwipeRefreshLayout() {
        swipeRefreshLayout.setColorSchemeResources(com.dralatro.login.R.color.theme_green, R.color.theme_origin, R.color.theme_blue);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isStopRequestTeacher || isRequestingTeachers) {
                    return;
                }
                handler.removeMessages(MSG_STEP1_REQUEST_TEACHER_PREPARE);
                handler.sendEmptyMessageDelayed(MSG_STEP1_REQUEST_TEACHER_PREPARE, 4 * 1000);
            }
        });
    }

    private void refreshComplete() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * imageLoaderForOnlineTeacher is static on the adapter. Its error callback sets
     * needUpdateTeachers for any non-empty URL, which later lets requestPrepare refetch the full
     * list, and with it fresh image URLs.
     */
    private void setTeacherAdapter() {
        mOnlineTeachersAdapter = new FamousTeachersAdapter(getActivity());

        FamousTeachersAdapter.imageLoaderForOnlineTeacher.setImageLoadListener(new ImageLoader.ImageLoadListener() {
            @Override
            public Type getType() {
                return Type.OnlineTeacher;
            }

            @Override
            public void saveNewUri(String oldUrl, String newUrl) {

            }

            @Override
            public String loadError(String url) {
                if (!TextUtils.isEmpty(url)) {
                    // 图片加载出错时标记需要重新获取老师数据
                    needUpdateTeachers = true;
                }
                return null;
            }
        });


        mOnlineTeachersAdapter.setConnClickListener(connClickListener);
        mOnlineTeachersAdapter.setResvClickListener(resvClickListener);
        mOnlineTeachersAdapter.setItemvClickListener(itemClickListener);

        // The banner is a list header, so it scrolls with the rows. While the list is at the top,
        // child 0 is this header and child 1 is the first teacher row.
        View headView = View.inflate(getActivity(), R.layout.banner, null);
        convenientBanner = (ConvenientBanner) headView.findViewById(R.id.convenientBanner);
        setLocalImageHolder();
        mTeacherListView.addHeaderView(headView);

        // The footer holds the no-teacher tip and the schedule container. showOnlineTeacherWindow
        // and showNoTeacherTipWindow do nothing unless rootScheduleView was found here.
        View footView = View.inflate(getActivity(), R.layout.teacher_work_schedule, null);
        noTeacherTip = (NoTeacherTipView) footView.findViewById(R.id.no_teacher_tip_root);
        noTeacherTip.setVisibility(View.GONE);
        rootScheduleView = footView.findViewById(R.id.schedule_root_container);
        mTeacherListView.addFooterView(footView);

        Utils.setAbsListViewAnimations(mTeacherListView, mOnlineTeachersAdapter);
    }

    /**
     * 老师头像点击事件，用于上课
     */
    final View.OnClickListener connClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Checks run in a fixed order: screen width of at least 720, the tutor latch, the
            // global click throttle, the tag, the teacher's status, login, coins, and finally the
            // first-time audio-mode prompt. Any failing check returns without starting a lesson.
            if (AppConfig.screenWidth < 720) {
                showScreenSizeNotEnoughDialog(getString(R.string.student_screen_not_enough_tip));
                return;
            }

            if (!isAllowTutor) {
                LogHelper.LOGW(TAG, "isAllowTutor is false");
                return;
            }

            if (!AppConfig.getApConfig().isClickAble()) {
                LogHelper.LOGW(TAG, "cannot click too fast");
                return;
            }

            final TeacherBean info = (TeacherBean) v.getTag();
            if (info == null) {
                showToast(getString(R.string.student_get_teacherinfo_fail));
                return;
            }


            // Teaching status 2 and 1 are refused for user taps. A broadcast-started lesson
            // (isInvokeExternal) skips both checks.
            if (!isInvokeExternal && info.getTeachingStatus() == 2) {
                ToastUtils.showShort(R.string.tip_teacher_busy);
                return;
            }

            if (!isInvokeExternal && info.getTeachingStatus() == 1) {
                ToastUtils.showShort(R.string.tip_teacher_tutoring);
                return;
            }


            // 每次点击都需要判断用户是否已经登录
            if (!ensureHadLogin()) {
                return;
            }

            // The balance arrives as a string, and a value that does not parse aborts the tap with
            // no message. Example: balance "5" with payCoin 10 shows the not-enough toast.
            try {
                if (Integer.parseInt(PersonalCenterHelper.getCoin()) < payCoin) {
                    //判断金币是否足够
                    showToast(getString(R.string.student_coin_not_enough));
                    return;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }

            // 首次上课需要让用户选择设置音频模式
            if (!CacheUtils.getIsHadSetAudioMode(getActivity())) {
                // On the first lesson, a user tap gets a dialog offering the audio-mode screen or
                // starting now. The flag is saved as soon as the dialog shows, so the prompt
                // appears once whichever button is pressed. An external start skips the prompt and
                // leaves the flag unset.
                if (!isInvokeExternal) {
                    final ThemeDialog setupAuidoModeDialog = new ThemeDialog(getActivity(), R.style.mode_dialog);
                    setupAuidoModeDialog.setDialogTitle(getString(R.string.lib_fac_deer_tip)).setDialogInfo(getString(R
                            .string.tip_set_audio_mode)).
                            setCertainBtnListener(getString(R.string.go_now), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //关闭音频模式选择dialog，进入音频模式设置界面
                                    setupAuidoModeDialog.dismiss();
                                    Intent intent = new Intent(getActivity(), AudioModeActivity.class);
                                    TransitionAnimUtil.startActivityWithAnimation(getActivity(), intent);
                                }
                            }).setCancelBtnListener(getString(R.string.set_later), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 跳转至准备上课
                            setupAuidoModeDialog.dismiss();
                            startWhiteBoardActivity(TUTOR_REQUEST, info);
                        }
                    }).setCancelable(false);
                    setupAuidoModeDialog.show();
                    //写入本地，会员已经设置过音频模式
                    CacheUtils.saveIsHadSetAudioMode(getActivity(), true);
                } else {
                    startWhiteBoardActivity(TUTOR_REQUEST, info);
                }
            } else {
                startWhiteBoardActivity(TUTOR_REQUEST, info);
            }

        }
    };

    /**
     * 老师条目点击事件，用于打开教师详情界面
     */
    final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the same throttle and tutor latch as the lesson path, so the detail screen
            // cannot open while a lesson is starting.
            if (!AppConfig.getApConfig().isClickAble()) {
                LogHelper.LOGE(TAG, "open detail activity error, click too fast");
                return;
            }

            if (!isAllowTutor) {
                LogHelper.LOGE(TAG, "open detail activity error, isAllowTutor is false");
                return;
            }

            TeacherBean info = (TeacherBean) v.getTag();
            if (info == null) {
                LogHelper.LOGE(TAG, "open detail activity error, TeacherInfo is null");
                return;
            }

            startTeacherDetailActivity(info);
        }
    };

    /**
     * 预约按钮点击事件
     */
    final View.OnClickListener resvClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppConfig.getApConfig().isClickAble()) {
                return;
            }

            TeacherBean info = (TeacherBean) v.getTag();
            if (info == null) {
                showToast(getString(R.string.student_get_teacherinfo_fail));
                return;
            }

            if (!ensureHadLogin()) {
                return;
            }

            // Tapping an already reserved teacher offers to cancel. A new reservation goes
            // straight through when the map is empty, and asks for confirmation when another
            // teacher is already reserved.
            if (reservationMap.containsKey(info.getTeacher_id())) {
                showCancelReservationDialog(info.getTeacher_id());
            } else {
                if (reservationMap.keySet().size() > 0) {
                    showReservationDialog(getString(R.string.reservation_tip), info.getTeacher_id());
                } else {
                    doReservation(info.getTeacher_id());
                }
            }
        }
    };

    /**
     * Closes the tutor latch before launching; onResume or onHiddenChanged reopens it. The extras
     * carry the avatar URL, teacher id and name, and the result comes back under TUTOR_REQUEST.
     */
    private void startWhiteBoardActivity(int requestCode, TeacherBean info) {
        isAllowTutor = false;

        Intent intent = new Intent();
        intent.setClass(getActivity(), WhiteBoardActivity.class);
        intent.putExtra("headImgUrl", info.getHeader_img_url());
        intent.putExtra("teacherID", info.getTeacher_id());
        intent.putExtra("teacherName", info.getReal_name());

        startActivityForResult(intent, requestCode);
    }

    /**
     * Only makes the list visible, and only after both the list and the footer container exist.
     */
    private void showOnlineTeacherWindow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mTeacherListView != null && rootScheduleView != null) {
                    mTeacherListView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 处理数据接收
     */
    private void handleRequestResult(Message msg) {
        // Step 3, on the handler's thread. Each early return clears isRequestingTeachers, because
        // no step 4 will follow to clear it.
        if (!ensureAttachToActivity()) {
            isRequestingTeachers = false;
            return;
        }

        if (msg.obj == null) {
            isRequestingTeachers = false;
            return;
        }

        // msg.obj is the {grade, reply} pair built in requestTeacher; any other shape ends the
        // pass.
        String[] ary = (String[]) msg.obj;
        if (ary.length != 2) {
            isRequestingTeachers = false;
            return;
        }

        String grade = ary[0];
        String resultStr = ary[1];

        // Only a reply whose grade equals the current strGrade is handled.
        if (grade.equals(strGrade)) {
            OnlineTeachersBean infos = new OnlineTeachersBean();
            // Empty reply while the tab is shown: the first two only retry step 1 after four
            // seconds. The third (EMPTY_SUM) resets the count and publishes an empty
            // OnlineTeachersBean, toasting at most once per 60 s. Example: three consecutive polls
            // come back empty, so the third goes to step 4 and toasts if the last toast is over a
            // minute old.
            if (TextUtils.isEmpty(resultStr) && !this.isHidden()) {
                LogHelper.LOGE(TAG, "resultStr is Empty, count:" + resultEmptyCount);
                resultEmptyCount++;
                if (resultEmptyCount >= EMPTY_SUM) {
                    long curTime = SystemClock.elapsedRealtime();
                    if (Math.abs(curTime - lastShowTipTime) > 60 * 1000) {
                        if (this.isAdded())
                            showToast(getString(R.string.student_poor_network));
                        lastShowTipTime = curTime;
                    }

                    resultEmptyCount = 0;
                    handler.obtainMessage(MSG_STEP4_UPDATE_ONLINE_TEACHER, Integer.parseInt(strGrade), 0, infos)
                            .sendToTarget();
                } else {
                    isRequestingTeachers = false;
                    if (!isStopRequestTeacher) {
                        handler.removeMessages(MSG_STEP1_REQUEST_TEACHER_PREPARE);
                        handler.sendEmptyMessageDelayed(MSG_STEP1_REQUEST_TEACHER_PREPARE, 4 * 1000);
                    }
                }
            } else {
                // A non-empty reply, or an empty one while hidden, is parsed. A syntax error
                // leaves infos as the empty bean created above, so step 4 still runs and
                // reschedules.
                resultEmptyCount = 0;
                try {
                    infos = new Gson().fromJson(resultStr, OnlineTeachersBean.class);
                } catch (JsonSyntaxException e) {
                    LogHelper.LOGE(TAG, "online teacher resultStr is :" + resultStr);
                    e.printStackTrace();
                }
                handler.obtainMessage(MSG_STEP4_UPDATE_ONLINE_TEACHER, Integer.parseInt(strGrade), 0, infos)
                        .sendToTarget();
            }
        }
    }

    /**
     * 开始处理收到的老师数据
     */
    private synchronized void updateOnlineTeacher(Message msg) {
        // Step 4 clears the in-flight flag, then works in an AsyncTask. msg.obj is an
        // OnlineTeachersBean from steps 2 or 3, or a TeachersBean from getAllTeacher; anything
        // else only reschedules.
        isRequestingTeachers = false;
        Object dataObj = msg.obj;

        AsyncTask<Object, Void, Void> asyncTask = new AsyncTask<Object, Void, Void>() {

            @Override
            protected Void doInBackground(Object... params) {
                if (!ensureAttachToActivity()) {
                    return null;
                }

                Object obj = params[0];
                if (obj != null && obj instanceof OnlineTeachersBean) {
                    OnlineTeachersBean bean = ((OnlineTeachersBean) obj);

                    // A non-zero version from the server is saved as the max. If CacheUtils then
                    // reports that the teachers need updating, step 1 is sent at once to run a
                    // full fetch, and this pass returns without rescheduling.
                    if (bean.getTeacherVersion() != 0) {
                        CacheUtils.saveMaxTeacherVersion(getActivity(), bean.getTeacherVersion());
                    }

                    if (CacheUtils.isNeedUpdateTeachers(getActivity()) && !isStopRequestTeacher) {
                        // 版本号不一致需要更新老师数据
                        handler.sendEmptyMessage(MSG_STEP1_REQUEST_TEACHER_PREPARE);
                        return null;
                    }

                    // Evaluated before onlineTeachers is overwritten, because isNeedUpdate
                    // compares the new list against it.
                    boolean isNeedUpdate = isNeedUpdate(bean.getList());
                    // An empty or missing list swaps in a new empty onlineTeachers.
                    // processOnlineData then returns the database list without overlaying any
                    // online status.
                    if (onlineTeachers != null && !AppUtils.ListIsEmpty(bean.getList())) {
                        onlineTeachers.clear();
                        onlineTeachers.addAll(bean.getList());
                        cacheDynamicData(bean.getList());
                    } else {
                        onlineTeachers = new ArrayList<>();
                    }

                    // Reservations are reconciled on the handler's thread against a copy of the
                    // updated online list.
                    final List<OnlineTeacherBean> reservationSource = new ArrayList<>(onlineTeachers);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cacheReservationData(reservationSource);
                        }
                    });

                    // Only a changed list is re-sorted from the database and pushed to the
                    // adapter. An unchanged poll just ends the spinner and the loading view.
                    if (isNeedUpdate) {
                        // 判断数据有更改
                        ArrayList<TeacherBean> sortTeacher = processOnlineData();
                        updateTeacherData(sortTeacher);
                    }

                    refreshComplete();
                    if (!onlineTeachers.isEmpty()) {
                        showOnlineTeacherWindow();
                    } else {
                        showNoTeacherTipWindow();
                    }
                    hideLoadingView();

                } else if (obj != null && obj instanceof TeachersBean) {
                    /** --->>> 获取老师数据成功<<<--- */

                    ArrayList<TeacherBean> sortTeacher = processTeachersData(((TeachersBean) obj).getList());
                    updateTeacherData(sortTeacher);

                    refreshComplete();
                    // After a full fetch, the first row decides the view. processTeachersData puts
                    // every online teacher ahead of the offline ones, so a first row with online
                    // status 1 means at least one teacher is online.
                    if (sortTeacher != null && sortTeacher.size() > 0) {
                        if (sortTeacher.get(0).getOnlineStatus() == 1) {
                            showOnlineTeacherWindow();
                        } else {
                            showNoTeacherTipWindow();
                        }
                    }

                    hideLoadingView();

                }

                // Each completed pass queues the next poll four seconds later unless polling was
                // stopped meanwhile. removeMessages first leaves at most one step 1 pending.
                if (!isStopRequestTeacher) {
                    handler.removeMessages(MSG_STEP1_REQUEST_TEACHER_PREPARE);
                    handler.sendEmptyMessageDelayed(MSG_STEP1_REQUEST_TEACHER_PREPARE, 4 * 1000);
                }
                return null;
            }
        };
        TaskUtils.executeAsyncTask(asyncTask, dataObj);
    }

    /**
     * Runs on the handler's thread with a copy of the online list. For each reserved id it takes
     * the server's count if the teacher is listed, drops the entry if that count is negative, and
     * toasts if the id is not listed. Example: map {A}, list [B, C]: no match by the last index,
     * so the toast fires and A is kept. An empty list skips the inner loop, so only the check
     * above can toast.
     */
    private void cacheReservationData(List<OnlineTeacherBean> list) {
        if (AppUtils.ListIsEmpty(list)) {
            if (reservationMap.size() > 0) {
                showOffLineToast();
            }
        }

        // 遍历副本，循环中会移除预约
        for (String teacherid : new ArrayList<>(reservationMap.keySet())) {
            for (int i = 0; i < list.size(); i++) {
                if (teacherid.equals(list.get(i).getTeacherId())) {
                    if (list.get(i).getReservationNum() < 0) {
                        // 约课数量不合法，直接移除
                        reservationMap.remove(teacherid);
                    } else {
                        reservationMap.put(teacherid, list.get(i).getReservationNum());
                    }
                    break;
                } else if (i == list.size() - 1) {
                    showOffLineToast();
                }
            }
        }
    }

    /**
     * Shows the offline toast once, until a successful reservation clears showOffLineToastFlag.
     */
    private void showOffLineToast() {
        if (!showOffLineToastFlag) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showOffLineToastFlag = true;
                    ToastUtils.showLong("预约的老师已下线，但是预约还会保留");
                }
            });
        }
    }


    /**
     * 老师数据处理
     *
     * @param allTeacher
     * @return
     */
    private ArrayList<TeacherBean> processTeachersData(List<TeacherBean> allTeacher) {
        // Refreshes cached score, lesson count and duration, then buckets teachers in this order:
        // reserved, free, tutoring (status 1), busy (any other status), offline. Input order is
        // kept within a bucket. A teacher is pinned as reserved only while tutoring or busy, and
        // only if its stored count is not -1. Example: [offline X, free Y, busy reserved Z]
        // becomes [Z, Y, X].
        readDynamicData(allTeacher);

        List<TeacherBean> onlineHadReservationTeacher = new ArrayList<>(); // 被预约占据上课的老师
        List<TeacherBean> onlineFreeTeacher = new ArrayList<>(); // 在线空闲老师
        List<TeacherBean> onlineBusyTeacher = new ArrayList<>(); // 在线繁忙老师
        List<TeacherBean> onlineTutorTeacher = new ArrayList<>(); // 在线上课老师
        List<TeacherBean> noOnlineTeacher = new ArrayList<>(); // 离线老师
        ArrayList<TeacherBean> sortTeacher = new ArrayList<>(); // 老师排序
        // A null input yields an empty list.
        if (allTeacher != null) {
            for (int i = 0; i < allTeacher.size(); i++) {
                TeacherBean tmp = allTeacher.get(i);

                if (tmp.getOnlineStatus() == 1) {
                    if (tmp.getTeachingStatus() == 0) {
                        onlineFreeTeacher.add(tmp);
                    } else if (tmp.getTeachingStatus() == 1) {
                        // 在线上课
                        if (reservationMap.containsKey(tmp.getTeacher_id()) && reservationMap.get(tmp.getTeacher_id
                                ()) != -1) {
                            onlineHadReservationTeacher.add(tmp);
                        } else {
                            onlineTutorTeacher.add(tmp);
                        }
                    } else {
                        if (reservationMap.containsKey(tmp.getTeacher_id()) && reservationMap.get(tmp.getTeacher_id
                                ()) != -1) {
                            onlineHadReservationTeacher.add(tmp);
                        } else {
                            onlineBusyTeacher.add(tmp);
                        }
                    }
                } else {
                    noOnlineTeacher.add(tmp);
                }
            }
        }

        sortTeacher.addAll(onlineHadReservationTeacher);
        sortTeacher.addAll(onlineFreeTeacher);
        sortTeacher.addAll(onlineTutorTeacher);
        sortTeacher.addAll(onlineBusyTeacher);
        sortTeacher.addAll(noOnlineTeacher);

        return sortTeacher;
    }

    /**
     * 老师数据处理
     *
     * @return
     */
    private ArrayList<TeacherBean> processOnlineData() {
        // Starts from the database list for the current version and overlays onlineTeachers,
        // setting online status 1 and the teaching status on each match. Here any reservationMap
        // entry pins the teacher, whatever its count. Teachers with no match go last, and their
        // stored online status is left as it was.
        List<TeacherBean> allTeacher = getTeachersListData();
        readDynamicData(allTeacher);

        List<TeacherBean> onlineHadReservationTeacher = new ArrayList<>(); // 被预约占据上课的老师
        List<TeacherBean> onlineFreeTeacher = new ArrayList<>(); // 在线空闲老师
        List<TeacherBean> onlineBusyTeacher = new ArrayList<>(); // 在线繁忙老师
        List<TeacherBean> onlineTutorTeacher = new ArrayList<>(); // 在线上课老师
        List<TeacherBean> noOnlineTeacher = new ArrayList<>(); // 离线老师
        ArrayList<TeacherBean> sortTeacher = new ArrayList<>(); // 老师排序

        // With no online teachers, the database list is returned in its stored order.
        if (AppUtils.ListIsEmpty(onlineTeachers)) {
            sortTeacher.addAll(allTeacher);
        } else {
            for (int i = 0; i < allTeacher.size(); i++) {
                TeacherBean tmp = allTeacher.get(i);
                int j = 0;
                for (; j < onlineTeachers.size(); j++) {
                    if (allTeacher.get(i).getTeacher_id().equals(onlineTeachers.get(j).getTeacherId())) {
                        tmp.setOnlineStatus(1);
                        tmp.setTeachingStatus(onlineTeachers.get(j).getTeacherTeachingStatus());
                        if (tmp.getTeachingStatus() == 0) {
                            onlineFreeTeacher.add(tmp);
                        } else if (tmp.getTeachingStatus() == 1) {
                            // 在线上课
                            if (reservationMap.containsKey(tmp.getTeacher_id())) {
                                onlineHadReservationTeacher.add(tmp);
                            } else {
                                onlineTutorTeacher.add(tmp);
                            }
                        } else {
                            if (reservationMap.containsKey(tmp.getTeacher_id())) {
                                onlineHadReservationTeacher.add(tmp);
                            } else {
                                onlineBusyTeacher.add(tmp);
                            }
                        }
                        break;
                    } else {
                        // Reached only when the last online entry fails to match, so each teacher
                        // lands in exactly one bucket.
                        if (j == onlineTeachers.size() - 1) {
                            noOnlineTeacher.add(tmp);
                        }
                    }
                }

            }

            sortTeacher.addAll(onlineHadReservationTeacher);
            sortTeacher.addAll(onlineFreeTeacher);
            sortTeacher.addAll(onlineTutorTeacher);
            sortTeacher.addAll(onlineBusyTeacher);
            sortTeacher.addAll(noOnlineTeacher);
        }
        return sortTeacher;
    }

    /**
     * 判断获取的老师信息是否有所改变
     *
     * @param list
     * @return
     */
    private boolean isNeedUpdate(List<OnlineTeacherBean> list) {
        // Reports a change if the adapter is empty, either list is missing, the sizes differ, or
        // any position differs in id, teaching status, score, lesson time, lesson count or
        // reservation count. The comparison is by position, so the same teachers in a new order
        // count as a change.
        if (mOnlineTeachersAdapter != null && AppUtils.ListIsEmpty(mOnlineTeachersAdapter.getData())) {
            return true;
        } else if (onlineTeachers == null || list == null) {
            return true;
        }

        if (onlineTeachers.size() != list.size()) {
            return true;
        }

        for (int i = 0; i < list.size(); i++) {
            try {
                if (!onlineTeachers.get(i).getTeacherId().equals(list.get(i).getTeacherId())) {
                    // 判断老师ID是否相同
                    return true;
                } else if (onlineTeachers.get(i).getTeacherTeachingStatus() != list.get(i).getTeacherTeachingStatus()) {
                    // 判断老师状态是否相同
                    return true;
                } else if (onlineTeachers.get(i).getScore() != list.get(i).getScore()) {
                    // 判断老师分数是否相同
                    return true;
                } else if (onlineTeachers.get(i).getTeachingTimeDuration() != list.get(i).getTeachingTimeDuration()) {
                    // 判断老师上课时长是否相同
                    return true;
                } else if (onlineTeachers.get(i).getTeachingTimes() != list.get(i).getTeachingTimes()) {
                    // 判断老师上课次数是否相同
                    return true;
                } else if (onlineTeachers.get(i).getReservationNum() != list.get(i).getReservationNum()) {
                    // 判断老师预约数量是否相同
                    return true;
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 获取本地数据库的老师数据
     *
     * @return
     */
    private List<TeacherBean> getTeachersListData() {
        // Queries the database with the current teacher version converted to a string.
        ArrayList<TeacherBean> list = DatabaseDealHelper.getInstance()
                .getTeachers(CacheUtils.getCurrentTeacherVersion(getActivity()) + "");
        return list;
    }

    /**
     * 请求老师数据
     */
    private synchronized void requestTeacher() {
        // Step 2 captures strGrade now so the reply stays tagged with the grade it asked for, then
        // does the work on an executor thread. With no network it skips the socket and sends step
        // 4 an empty bean, which ends the pass and reschedules.
        if (!ensureAttachToActivity()) {
            isRequestingTeachers = false;
            return;
        }

        final String grade = strGrade;
        /** --->>> 断网状态下不发送老师请求消息<<<--- */
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    isRequestingTeachers = false;
                    return;
                }

                if (AppUtils.getNetWorkStatus(getActivity())) {
                    if (getActivity() != null) {
                        // The socket call returns its reply directly on this worker thread. The
                        // reply, possibly null or empty, goes back to the handler as step 3.
                        String result = UserSocketManager.getInstance().getOnlineTeachers();
                        handler.obtainMessage(MSG_STEP3_HANDLER_RESULT, new String[]{grade, result}).sendToTarget();
                    } else {
                        isRequestingTeachers = false;
                    }
                } else {
                    handler.obtainMessage(MSG_STEP4_UPDATE_ONLINE_TEACHER, Integer.parseInt(grade), 0,
                            new OnlineTeachersBean()).sendToTarget();
                }
            }
        });
    }

    /**
     * Lesson requested by the tutor broadcast. It tags a throwaway view with the TeacherBean and
     * runs connClickListener with isInvokeExternal set and the latch open. The flag can be cleared
     * right afterwards because the click runs synchronously.
     */
    private void startTutor(Message msg) {
        if (!ensureAttachToActivity()) {
            return;
        }

        isInvokeExternal = true;
        isAllowTutor = true;
        // 进入上课
        View v = new View(getActivity());
        v.setTag(msg.obj);
        enterTutor(v);
        isInvokeExternal = false;
    }

    /**
     * 加载老师数据
     *
     * @param list
     */
    private void updateTeacherData(final List<TeacherBean> list) {
        // Sets the adapter on the handler's thread. If the reservation guide was never shown, the
        // list is disabled until a runnable 300 ms later places the guide and re-enables it, by
        // which time the rows are laid out for measuring.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnlineTeachersAdapter != null) {
                    mOnlineTeachersAdapter.setData(list);
                    if (!CacheUtils.getHadShowReservationGuide(getActivity())) {
                        // 避免新手引导出错，暂时禁止mTeacherListView响应点击
                        mTeacherListView.setEnabled(false);
                    }
                }
            }
        });

        // 延迟加载新手引导
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadReservationGuideFragment();
                if (mTeacherListView != null) {
                    mTeacherListView.setEnabled(true);
                }
            }
        }, 300);
    }

    /**
     * Messages that arrive after the fragment has been collected are ignored. Step 1 also removes
     * any other pending step 1 so only one pass starts, and an unknown code throws.
     */
    private static class MyHandler extends Handler {

        private WeakReference<FamousTeacherClassFragment> mFragment;

        public MyHandler(FamousTeacherClassFragment onlineTeacherFragment) {
            mFragment = new WeakReference<>(onlineTeacherFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mFragment != null && mFragment.get() != null) {
                switch (msg.what) {
                    case MSG_STEP1_REQUEST_TEACHER_PREPARE:
                        removeMessages(MSG_STEP1_REQUEST_TEACHER_PREPARE);
                        mFragment.get().requestPrepare();
                        break;
                    case MSG_STEP2_REQUEST_TEACHER:
                        mFragment.get().requestTeacher();
                        break;
                    case MSG_STEP3_HANDLER_RESULT:
                        mFragment.get().handleRequestResult(msg);
                        break;
                    case MSG_STEP4_UPDATE_ONLINE_TEACHER:
                        mFragment.get().updateOnlineTeacher(msg);
                        break;
                    case MSG_START_TUTOR:
                        mFragment.get().startTutor(msg);
                        break;
                    default:
                        throw new IllegalStateException("unknown msg");
                }
            }
        }
    }

    void showNoTeacherTipWindow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rootScheduleView == null) {
                    Log.e("FamousTeacherFragment", "showNoTeacherTipWindow error ,rootScheduleView is null");
                    return;
                }

                if (mTeacherListView == null) {
                    Log.e("FamousTeacherFragment", "showNoTeacherTipWindow error ,mTeacherListView is null");
                    return;
                }
                mTeacherListView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Three local broadcasts drive the fragment: "tutor" starts a lesson, while "start request"
     * and "stop request" resume and pause polling.
     */
    private void register() {
        receiveBroadCast = new TutorBroadCast();
        startRequestBroadCast = new StartRequestBroadCast();
        stopRequestBroadCast = new StopRequestBroadCast();

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(receiveBroadCast, new IntentFilter("tutor"));
        broadcastManager.registerReceiver(startRequestBroadCast, new IntentFilter("start request"));
        broadcastManager.registerReceiver(stopRequestBroadCast, new IntentFilter("stop request"));
    }

    private void unregister() {
        if (receiveBroadCast != null) {
            broadcastManager.unregisterReceiver(receiveBroadCast);
        }
        if (startRequestBroadCast != null) {
            broadcastManager.unregisterReceiver(startRequestBroadCast);
        }
        if (stopRequestBroadCast != null) {
            broadcastManager.unregisterReceiver(stopRequestBroadCast);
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

    class StopRequestBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopRequestOnlineTeacher();
        }
    }

    class StartRequestBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            startRequestOnlineTeacher();
        }
    }

    class TutorBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogManager.e(TAG, "tutor call happen!");
            // The extra is keyed by TeacherBean's simple class name. The bean goes through the
            // handler, so startTutor runs on the handler's thread.
            TeacherBean bean = intent.getParcelableExtra(TeacherBean.class.getSimpleName());
            handler.obtainMessage(MSG_START_TUTOR, bean).sendToTarget();
        }
    }

    /**
     * 请求老师基本数据前准备
     */
    private void requestPrepare() {
        // Step 1 chooses between a full fetch and an online-only poll. The online-only poll is
        // used when the version is current, all three dynamic caches exist and they belong to the
        // current user, unless an image failed and the last full fetch is more than an hour old.
        // Example: version current, caches for this user, no image errors, so step 2 is sent.
        if (!ensureAttachToActivity()) {
            return;
        }

        isRequestingTeachers = true;

        showLoadingView();
        if (!CacheUtils.isNeedUpdateTeachers(getActivity()) && isHadDynamicData() && !isGetDataUserDiff()) {
            // 版本号一致且有缓存数据且取动态数据是同一个用户
            if (needUpdateTeachers && Math.abs(SystemClock.elapsedRealtime() - lastUpdateTeacherTime) > 60 * 60 *
                    1000) {
                // 老师图片加载出错且距上次更新老师信息超过1小时，重新更新老师数据
                getAllTeacherFailCount++;
                // Every third image-driven refetch shows the poor-network toast and restarts the
                // count.
                if (getAllTeacherFailCount == 3) {
                    showToast(getString(R.string.student_poor_network));
                    getAllTeacherFailCount = 0;
                }
                startRequestTeachers();
                LogHelper.LOGI(TAG, "pic url need update");
            } else {
                // 老师版本没有改变，也不需要更新老师数据，直接请求在线老师
                LogHelper.LOGI(TAG, "send step2 msg");
                handler.sendEmptyMessage(MSG_STEP2_REQUEST_TEACHER);
            }

        } else {
            startRequestTeachers();
            LogHelper.LOGI(TAG, "teacher version need update");
        }
    }

    /**
     * 判断是否有老师动态数据缓存
     *
     * @return
     */
    private boolean isHadDynamicData() {
        return CacheUtils.getIsHadFlowerData(getActivity()) && CacheUtils.getIsHadTeachingTimeData(getActivity()) &&
                CacheUtils.getIsHadTeachingDurationData(getActivity());
    }

    /**
     * 当前老师动态数据是否是同一个用户
     *
     * @return
     */
    private boolean isGetDataUserDiff() {
        // True when the cached dynamic data belongs to a different user. When logged in, they
        // differ if the stored uid is empty but the user id is not, or if the two are unequal.
        // When logged out, they differ whenever a non-empty uid is stored.
        String curTeachersDataUid = CacheUtils.getCurTeacherDataUid(getActivity());
        if (PersonalCenterHelper.isLogin()) {
            // 已经登录
            if (TextUtils.isEmpty(curTeachersDataUid)) {
                if (!TextUtils.isEmpty(PersonalCenterHelper.getUserid())) {
                    // 两个id不同状态
                    LogHelper.LOGD(TAG, "isGetDataUserDiff");
                    return true;
                }
            } else {
                if (!curTeachersDataUid.equals(PersonalCenterHelper.getUserid())) {
                    // 两个Id不同状态
                    LogHelper.LOGD(TAG, "isGetDataUserDiff");
                    return true;
                }
            }

        } else {
            // 当前用户未登录
            if (!TextUtils.isEmpty(curTeachersDataUid)) {
                // 当前用户id和存储的老师动态数据id不同
                return true;
            }
            // 当前用户id和存储的老师动态数据id相同
            return false;
        }
        // 当前用户id和存储的老师动态数据id相同
        return false;
    }

    /**
     * 获取所有老师
     */
    private void getAllTeacher() {
        // Full fetch: the background step reads all teachers over the socket and parses them. On
        // success it stores the max version, the fetch time, the dynamic data with its uid and the
        // database copy, then rebuilds onlineTeachers. onPostExecute passes success to step 4; on
        // failure it ends the pass.
        AsyncTask<Void, Void, TeachersBean> asyncTask = new AsyncTask<Void, Void, TeachersBean>() {
            String uid;

            @Override
            protected TeachersBean doInBackground(Void... params) {
                // The uid is read before the fetch, so the cached data is tagged with the user who
                // was logged in when it was requested.
                uid = null;
                if (PersonalCenterHelper.isLogin()) {
                    uid = PersonalCenterHelper.getUserid();
                }

                String teachersJson = UserSocketManager.getInstance().getAllTeachers();
                LogHelper.LOGD(TAG, "getAllTeachers success:" + (teachersJson != null));
                if (!ensureAttachToActivity() || teachersJson == null) {
                    return null;
                }

                TeachersBean teachersBean = null;
                try {
                    teachersBean = new Gson().fromJson(teachersJson, TeachersBean.class);
                    LogHelper.LOGD(TAG, "all teachers:" + teachersBean);

                    if (!ensureAttachToActivity()) {
                        return null;
                    }

                    if (teachersBean != null && teachersBean.isSuccess()) {
                        /** --->>> 获取老师数据成功<<<--- */
                        CacheUtils.saveMaxTeacherVersion(getActivity(), teachersBean.getTeacherVersion());
                        lastUpdateTeacherTime = SystemClock.elapsedRealtime();
                        needUpdateTeachers = false;

                        // 重置获取老师数据失败次数
                        getAllTeacherFailCount = 0;

                        ArrayList<TeacherBean> list = teachersBean.getList();
                        // 缓存老师动态数据（花朵，上课次数，上课时长等）
                        cacheDynamicData(list);
                        CacheUtils.saveCurTeacherDataUid(getActivity(), uid);

                        // 将老师数据保存至数据库
                        cacheData(list);
                        // Runs here so that onlineTeachers matches the fresh list before step 4
                        // sorts it.
                        switchOnlineTeachers(list);
                        LogHelper.LOGD(TAG, "update count:" + (list != null ? list.size() : 0));
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                return teachersBean;
            }

            @Override
            protected void onPostExecute(TeachersBean bean) {
                if (!ensureAttachToActivity()) {
                    return;
                }

                if (bean != null && bean.isSuccess()) {
                    handler.obtainMessage(MSG_STEP4_UPDATE_ONLINE_TEACHER, bean).sendToTarget();
                } else {
                    hideLoadingView();

                    String tip = getString(R.string.student_load_fail2);
                    // The tip says there is no connection when offline, and reports a generic load
                    // failure otherwise. The retry text appears only over an empty list; otherwise
                    // the current list stays and polling retries after four seconds.
                    if (!AppUtils.getNetWorkStatus(getActivity())) {
                        // 当前断网
                        tip = getString(R.string.student_no_internet);
                    }

                    isRequestingTeachers = false;
                    if (mOnlineTeachersAdapter == null || mOnlineTeachersAdapter.getCount() == 0) {
                        showGetDataFailView(tip + "，" + getString(R.string.student_click_retry));
                    } else {
                        if (!isStopRequestTeacher) {
                            handler.removeMessages(MSG_STEP1_REQUEST_TEACHER_PREPARE);
                            handler.sendEmptyMessageDelayed(MSG_STEP1_REQUEST_TEACHER_PREPARE, 4 * 1000);
                        }
                    }
                }
            }
        };

        TaskUtils.executeAsyncTask(asyncTask);
    }

    /**
     * 标识老师在线
     *
     * @param list
     */
    private void switchOnlineTeachers(ArrayList<TeacherBean> list) {
        // An empty list leaves onlineTeachers unchanged. Otherwise it is rebuilt from id, teaching
        // status and score for each teacher whose online status is 1.
        if (AppUtils.ListIsEmpty(list)) {
            return;
        }

        onlineTeachers.clear();
        for (int i = 0; i < list.size(); i++) {
            TeacherBean bean = list.get(i);
            if (bean.getOnlineStatus() == 1) {
                onlineTeachers.add(new OnlineTeacherBean(bean.getTeacher_id(), bean.getTeachingStatus(), bean.getScore()));
            }
        }
        LogHelper.LOGI(TAG, onlineTeachers.toString());
    }

    /**
     * 读取本地老师动态数据方法统一入口
     *
     * @param allTeacher
     */
    private void readDynamicData(List<TeacherBean> allTeacher) {
        // Overwrites score, lesson count and duration on each bean in place, using the values
        // cached per teacher id.
        readScore(allTeacher);
        readTeachingTimes(allTeacher);
        readTeachingDuration(allTeacher);
    }


    /**
     * 读取本地花朵数据
     *
     * @param allTeacher
     */
    private void readScore(List<TeacherBean> allTeacher) {
        if (AppUtils.ListIsEmpty(allTeacher)) {
            return;
        }

        for (int i = 0; i < allTeacher.size(); i++) {
            TeacherBean bean = allTeacher.get(i);
            bean.setScore(CacheUtils.getTeacherFlowerData(getActivity(), bean.getTeacher_id()));
        }
    }

    /**
     * 读取本地教师上课次数数据
     *
     * @param allTeacher
     */
    private void readTeachingTimes(List<TeacherBean> allTeacher) {
        if (AppUtils.ListIsEmpty(allTeacher)) {
            return;
        }

        for (int i = 0; i < allTeacher.size(); i++) {
            TeacherBean bean = allTeacher.get(i);
            bean.setTeachingTimes(CacheUtils.getTeachingTimeData(getActivity(), bean.getTeacher_id()));
        }
    }

    /**
     * 读取本地教师上课时长数据
     *
     * @param allTeacher
     */
    private void readTeachingDuration(List<TeacherBean> allTeacher) {
        if (AppUtils.ListIsEmpty(allTeacher)) {
            return;
        }

        for (int i = 0; i < allTeacher.size(); i++) {
            TeacherBean bean = allTeacher.get(i);
            bean.setTeachingTimeDuration(CacheUtils.getTeachingDurationData(getActivity(), bean.getTeacher_id()));
        }
    }


    /**
     * 本地存储老师动态数据统一入口
     *
     * @param list
     */
    private void cacheDynamicData(ArrayList<?> list) {
        // Accepts lists of TeacherBean or OnlineTeacherBean. Each helper stores one value per
        // teacher id and casts any element that is not a TeacherBean to OnlineTeacherBean.
        cacheScore(list);
        cacheTeachingTimes(list);
        cacheTeachingDuration(list);
    }

    /**
     * 缓存老师的花朵数据
     *
     * @param list
     */
    private void cacheScore(ArrayList<?> list) {
        if (AppUtils.ListIsEmpty(list)) return;
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i) != null && ( list.get(i) instanceof TeacherBean ) ){
                TeacherBean bean = (TeacherBean) list.get(i);
                CacheUtils.saveTeacherScoreData(getActivity(), bean.getTeacher_id(), bean.getScore());
            }else{
                OnlineTeacherBean bean = (OnlineTeacherBean) list.get(i);
                CacheUtils.saveTeacherScoreData(getActivity(), bean.getTeacherId(), bean.getScore());
            }

        }
    }

    /**
     * 缓存老师的上课次数数据
     *
     * @param list
     */
    private void cacheTeachingTimes(ArrayList<?> list) {
        if (AppUtils.ListIsEmpty(list)) return;
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i) != null && ( list.get(i) instanceof TeacherBean ) ){
                TeacherBean bean = (TeacherBean) list.get(i);
                CacheUtils.saveTeachingTimeData(getActivity(), bean.getTeacher_id(), bean.getTeachingTimes());
            }else{
                OnlineTeacherBean bean = (OnlineTeacherBean) list.get(i);
                CacheUtils.saveTeachingTimeData(getActivity(), bean.getTeacherId(), bean.getTeachingTimes());
            }
        }
    }

    /**
     * 缓存老师的上课时长数据
     *
     * @param list
     */
    private void cacheTeachingDuration(ArrayList<?> list) {
        if (AppUtils.ListIsEmpty(list)) return;
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i) != null && ( list.get(i) instanceof TeacherBean ) ){
                TeacherBean bean = (TeacherBean) list.get(i);
                CacheUtils.saveTeachingDurationData(getActivity(), bean.getTeacher_id(), bean.getTeachingTimeDuration());
            }else{
                OnlineTeacherBean bean = (OnlineTeacherBean) list.get(i);
                CacheUtils.saveTeachingDurationData(getActivity(), bean.getTeacherId(), bean.getTeachingTimeDuration());

            }
        }
    }

    /**
     * 加载预约新手引导界面
     */
    public void loadReservationGuideFragment() {
        // Shows the guide only once, with at least three teachers in the adapter and three rows on
        // screen, when child 1 has a reservation button and at least one row's button is visible.
        if (!CacheUtils.getHadShowReservationGuide(getActivity()) && mOnlineTeachersAdapter.getCount() >= 3) {
            // 判断老师条目数量是否满足条件
            // 判断预约按钮已经显示
            if (mTeacherListView.getChildCount() >= 3 && mTeacherListView.getChildAt(1).findViewById(R.id.reservation) != null) {

                for (int i = 0; i < mTeacherListView.getChildCount(); i++) {
                    // 逐条判断，至少有一个预约按钮可见
                    View reservBtn = mTeacherListView.getChildAt(i).findViewById(R.id.reservation);
                    if (reservBtn != null && reservBtn.getVisibility() == View.VISIBLE) {
                        break;
                    } else if (i == mTeacherListView.getChildCount() - 1) {
                        return;
                    }
                }

                // 计算新手指导引导Fragment的坐标，使指导界面对准预约按钮
                int targetPos = mTeacherListView.getFirstVisiblePosition() + 2;
                // Vertical offset: child 1's top, plus (targetPos minus first visible) row
                // heights, plus the button's y within its row, plus one pixel per divider.
                // targetPos is always first visible + 2, so the offset covers two rows. Example:
                // top 300, height 200, button y 40 gives 300 + 400 + 40 + 2 = 742.
                int y = (int) (mTeacherListView.getChildAt(1).getTop()
                        + (targetPos - mTeacherListView.getFirstVisiblePosition()) * mTeacherListView.getChildAt(1)
                        .getHeight()
                        + mTeacherListView.getChildAt(1).findViewById(R.id.reservation).getY()
                )
                        // 分割线
                        + (targetPos - mTeacherListView.getFirstVisiblePosition()) * 1;

                // commitAllowingStateLoss lets the guide be placed even if the activity has
                // already saved its state, since this runs from a delayed runnable.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // 预约按钮的横坐标 + 分隔线
                ReservationGuideFragment fragment = ReservationGuideFragment.newInstance((int) mTeacherListView
                        .getChildAt(1).findViewById(R.id.reservation).getX() +
                        getResources().getDimensionPixelSize(com.dralatro.login.R.dimen.item_divider), y);

                ft.replace(R.id.reservation_guild_cover, fragment, ReservationGuideFragment.class.getSimpleName());
                ft.commitAllowingStateLoss();

            }
        }
    }

    /**
     * Local pages: tapping page 0 switches MainActivity to the question square tab, and any other
     * page opens the invitation screen.
     */
    private void setLocalImageHolder() {
        //本地图片
        List<Integer> localImages = Arrays.asList(defaultImages);
        convenientBanner.setPages(
                new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, localImages)
                        //设置两个点图片作为翻页指示器
                .setPageIndicator(new int[]{R.drawable.ic_banner_indicator, R.drawable.ic_banner_indicator_focused})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position == 0) {
                            ((MainActivity) getActivity()).setTagCheck(R.id.tab_question_square);
                        } else {
                            // 分享有奖
                            MainActivityStartHelper.getInstance((MainActivity) getActivity()).startInvitationActivity();
                        }
                    }
                });
        convenientBanner.notifyDataSetChanged();
    }

    /**
     * Network pages replace the local ones. A tap passes the matching banner entry to processLink,
     * and positions past the stored list are ignored.
     */
    private void setNetImageHolder(List<String> images) {
        convenientBanner.setPages(
                new CBViewHolderCreator<NetImageHolderView>() {
                    @Override
                    public NetImageHolderView createHolder() {
                        return new NetImageHolderView();
                    }
                }, images)
                        //设置两个点图片作为翻页指示器
                .setPageIndicator(new int[]{R.drawable.ic_banner_indicator, R.drawable.ic_banner_indicator_focused})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (mBannerListBean != null && mBannerListBean.getmList().size() > position) {
                            MainActivityStartHelper.getInstance((MainActivity) getActivity())
                                    .processLink(mBannerListBean.getmList().get(position));
                        }
                    }
                });
        convenientBanner.notifyDataSetChanged();
    }


    /**
     * createView makes one FIT_XY ImageView per page, and UpdateUI loads the URL into it with
     * Glide. Glide uses the application context, caches on disk and shows the default image while
     * loading or on error.
     */
    static class NetImageHolderView implements com.bigkoo.convenientbanner.holder.Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String imageUri) {
            Glide.with(context.getApplicationContext())
                    .load(imageUri).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .animate(com.jit.video.R.anim.abc_fade_in)
                    .error(R.drawable.default_image)
                    .placeholder(R.drawable.default_image)
                    .into(imageView);
        }
    }


    /**
     * Local pages set the drawable resource id on the ImageView directly.
     */
    static class LocalImageHolderView implements com.bigkoo.convenientbanner.holder.Holder<Integer> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Integer data) {
            imageView.setImageResource(data);
        }
    }
}
