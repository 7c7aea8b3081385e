/*
 * Hosts the student app's main screen: a bottom tab bar that swaps four content fragments in one
 * container, plus an action-bar fragment, along with the background work tied to the login
 * session. onCreate runs the SumCheck gate and starts an update check. It then initialises app
 * state on an executor thread and posts START_HEARTBEAT and START_LOAD_UI to the weak-referenced
 * handler, which also runs the login, coin, pay-coin and casual-look-version requests on the main
 * thread. A socket process listener turns reservation payloads into notices, events or a
 * ReservationActivity launch, and EventBus subscriptions refresh red points and message counts.
 * Login state lives in the static PersonalCenterHelper and tipInfo, which onResume reads and
 * exitCurrentAccount resets.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.dorvemex.android.SumCheck;
import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.baidu.mobstat.StatService;
import com.dream.appupdate.AppUpdate.ApUpdateFactory;
import com.dream.appupdate.AppUpdate.CheckImpl;
import com.github.gallerio.libDroid.util.MiscUtils;
import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dralatro.casuallook.util.CasualCacheUtils;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcommon.Utils;
import com.dralatro.login.about.helper.UpdateHelper;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.activities.WhiteBoardActivity;
import com.dralatro.oneononetutor.bean.CoinsBean;
import com.dralatro.oneononetutor.bean.LoginInfoBean;
import com.dralatro.oneononetutor.bean.PayCoinBean;
import com.dralatro.oneononetutor.bean.QAStatisticBean;
import com.dralatro.oneononetutor.bean.TeacherBean;
import com.dralatro.oneononetutor.bean.WonderVersionBean;
import com.dralatro.oneononetutor.data.AppEn;
import com.dralatro.oneononetutor.event.AppNotifyEvent;
import com.dralatro.oneononetutor.event.CancelReserveEvent;
import com.dralatro.oneononetutor.event.CancelTeacherOffNotify;
import com.dralatro.oneononetutor.event.CancelYourTurnNotify;
import com.dralatro.oneononetutor.event.CoinHadChangeEvent;
import com.dralatro.oneononetutor.event.CoinRequestEvent;
import com.dralatro.oneononetutor.event.SendMessageStatisticRequestEvent;
import com.dralatro.oneononetutor.event.TeacherOffEvent;
import com.dralatro.oneononetutor.event.UpdateMessageTipNumEvent;
import com.dralatro.oneononetutor.fragment.CasualLookFragment;
import com.dralatro.oneononetutor.fragment.FamousTeacherClassFragment;
import com.dralatro.oneononetutor.fragment.MainActionBarFragment;
import com.dralatro.oneononetutor.fragment.MyFragment;
import com.dralatro.oneononetutor.fragment.about.CoinGuideFragment;
import com.dralatro.oneononetutor.fragment.noview.GetMessageTotalFragment;
import com.dralatro.oneononetutor.fragment.noview.GetQAStatisticFragment;
import com.dralatro.oneononetutor.fragment.noview.InvokeLoginFragment;
import com.dralatro.oneononetutor.helper.DatabaseDealHelper;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.MainActivityStartHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.helper.RequestHelper;
import com.dralatro.oneononetutor.helper.SimpleNotify;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.oneononetutor.socket.UserSocketManager;
import com.dralatro.oneononetutor.square.fragment.QuestionSquareFragment;
import com.dralatro.oneononetutor.util.AnalysisProcessorUtils;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.CacheUtils;
import com.dralatro.oneononetutor.util.PersonalCacheUtil;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.util.UserInfoCacheUtils;
import com.dralatro.oneononetutor.view.MyCheckableButton;
import com.dralatro.oneononetutor.view.NavigateTabView;
import com.dralatro.oneononetutor.view.ThemeDialog;
import com.dralatro.tutor.socket.BaseProcessor;
import com.dralatro.tutor.socket.IProcessListener;
import com.dralatro.tutor.socket.SimpleProcessListener;
import com.dralatro.yu.feekbackandcomment.activity.ActivityMoreNotAnim;
import com.dralatro.yu.feekbackandcomment.bean.ParamsInfo;
import com.dralatro.yu.feekbackandcomment.fragment.info.MsgFragment;
import com.dralatro.yu.feekbackandcomment.helper.AllCheckerHelper;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateDialogActivity;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.simcpux.MD5;
import net.sourceforge.simcpux.TaskUtils;

public class MainActivity extends BaseActivity {
    private final static String TAG = "MainActivity";
    /**
     * Filled by ButterKnife.inject in initView. Changes to its checked id decide which content
     * fragment is shown.
     */
    @InjectView(R.id.navigate_tab_view)
    NavigateTabView mNavigateTabView;

    @InjectView(R.id.tab_online_teacher)
    MyCheckableButton tagOnlineTeacher;

    @InjectView(R.id.tab_question_square)
    MyCheckableButton tabQuestionSquare;

    //need show updated red point if had update
    @InjectView(R.id.tab_me)
    MyCheckableButton tagMe;

    /**
     * MainActivity start someactivity result code
     */
    public static final String RESULT_EXTRA_DATA = "resultDate";
    /**
     * Extra read in onActivityResult after a login result. A non-zero value picks which screen
     * MainActivityStartHelper opens next, while 0 or a missing value opens nothing.
     */
    public static final String BUNDLE_KEY_START_ACTIVITY = "after_login_start";

    /**
     * Request codes for activity results. Of these, only REQUEST_CODE_LOGIN and
     * REQUEST_CODE_SETTING are acted on in onActivityResult.
     */
    public static final int REQUEST_CODE_LOGIN = 1;
    public static final int REQUEST_CODE_REGISTER = 2;
    public static final int REQUEST_CODE_ME = 3;
    public static final int REQUEST_CODE_SETTING = 4;
    /**
     * These are the what codes for handler messages, dispatched in MyHandler.handleMessage. They
     * must stay distinct, because both the switch and removeMessages(GET_COIN_REQUEST) match on
     * the value alone.
     */
    private static final int CASUALLOOK_VERSION_REQUEST = 259;
    private static final int START_HEARTBEAT = 265;
    private static final int START_LOAD_UI = 272;
    private static final int LOGIN_REQUEST = 257;
    private static final int GET_COIN_REQUEST = 256;
    private static final int GET_PAY_COIN = 263;
    public static final int REQUEST_FINISH = 2;
    public static final int REQUEST_FAIL = 3;
    public static final int REQUEST_START = 1;

    // current login status text, passed on to the settings screen
    public static String tipInfo = "";

    boolean hasUpdate = false;

    /**
     * Set in onCreate and cleared on the first onResume, so the casual-look version is requested
     * once per creation rather than on every resume.
     */
    private boolean isFirstEnter;
    /**
     * Created in onCreate after releasing any earlier instance, and released again in onDestroy.
     */
    private CheckImpl mCheckImpl;

    /**
     * Created with the activity, so it runs on the main thread. As a static nested class that
     * holds only a weak reference, pending messages do not keep a destroyed activity reachable.
     */
    private final Handler handler = new MyHandler(this);

    /**
     * Time of the last back press that showed the exit toast. A second press must come within 2000
     * ms of it to leave.
     */
    private long lastExitTime;
    /**
     * The non-cancelable dialog shown when SumCheck fails.
     */
    AlertDialog forceCloseDialog;

    /**
     * Routes each what code to the matching MainActivity method. Messages that arrive after the
     * activity has been collected are dropped, because the weak reference then yields null.
     */
    private static class MyHandler extends Handler {

        WeakReference<MainActivity> iMainActivity = null;

        public MyHandler(MainActivity mainActivity) {
            iMainActivity = new WeakReference<MainActivity>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (iMainActivity != null && iMainActivity.get() != null) {
                switch (msg.what) {
                    case LOGIN_REQUEST:
                        iMainActivity.get().startUserLogin();
                        break;
                    case GET_COIN_REQUEST:
                        iMainActivity.get().startGetCoins();
                        break;
                    case CASUALLOOK_VERSION_REQUEST:
                        iMainActivity.get().startCasualLookVersion();
                        break;
                    case GET_PAY_COIN:
                        iMainActivity.get().startGetPayCoin();
                        break;
                    // START_HEARTBEAT needs no activity, since it calls the static
                    // MainApplication.initSocketHeart. It is still skipped once the reference has
                    // been cleared.
                    case START_HEARTBEAT:
                        MainApplication.initSocketHeart();
                        break;
                    case START_LOAD_UI:
                        iMainActivity.get().loadUiView();
                        break;
                    // Any other what value is logged as an error and otherwise ignored.
                    default:
                        LogHelper.LOGE(TAG, "Illegal handler msg");
                        break;
                }
            }
        }
    }

    /**
     * Becomes true once the update check reports any result other than 4. Read through
     * isCheckFinish.
     */
    private boolean checkFinish = false;

    /**
     * Added to UserSocketManager on the executor thread in onCreate and removed on it in
     * onDestroy. For each finished processor it first calls MainApplication.isAccountRepeatLogin,
     * then handles the teacher-off, reservation and cancellation payloads in that order, and
     * finally delegates to the base listener.
     */
    private final IProcessListener listener = new SimpleProcessListener() {
        @Override
        public void onProcessFinished(BaseProcessor processor, boolean result) {
            MainApplication.isAccountRepeatLogin(processor);

            if (AnalysisProcessorUtils.isTeachercommingOff(processor)) {
                EventBus.getDefault().post(new TeacherOffEvent());
            }

            // The branches below test each bean against null independently, so one processor can
            // trigger several of them.
            TeacherBean notifyBean = AnalysisProcessorUtils.getTeacherNotificationBean(processor);
            TeacherBean answerBean = AnalysisProcessorUtils.getTeacherNotificationAnswerBean(processor);
            TeacherBean cancelBean = AnalysisProcessorUtils.getCancelReservationBean(processor);

            // A reservation notice is posted only while the app is not in the foreground. When the
            // app is in the foreground, the next block cancels any reservation or whiteboard
            // notice still showing.
            if (notifyBean != null && !isRunningForeground(getApplicationContext())) {
                showReservationNotify(notifyBean);
            }

            if(isRunningForeground(getApplicationContext())) {
                cancelNotify(reservationNotify);
                cancelNotify(reservationWhiteBoard);
            }

            // An answer bean opens ReservationActivity directly on phones, even in the background.
            // Tablets instead get a notice that opens the same screen. In the background, both
            // phones and tablets also get the whiteboard notice.
            if (answerBean != null) {

                if (!isRunningForeground(getApplicationContext())) {
                    showReservationWhiteBoardNotify(answerBean);
                }

                if (!Utils.isTablet(getApplication())) {
                    Intent intent = new Intent(MainActivity.this, ReservationActivity.class);
                    intent.putExtra("teacherName", answerBean.getReal_name());
                    intent.putExtra("teacherID", answerBean.getTeacher_id());
                    intent.putExtra("reservationId", answerBean.getReservationId());
                    startActivity(intent);
                } else {
                    showReservationAnswerNotify(answerBean);
                }
            }

            // reservationAnswerNotify holds the last notice built by showReservationAnswerNotify.
            // It is cancelled whenever a processor finishes while the app is in the foreground.
            if(isRunningForeground(getApplicationContext()) && reservationAnswerNotify != null) {
                reservationAnswerNotify.cancelNotify();
            }

            // A cancelled reservation is only logged and posted as CancelReserveEvent; no notice
            // is shown for it.
            if (cancelBean != null) {
                LogManager.e(TAG, cancelBean.toString());
                EventBus.getDefault().post(new CancelReserveEvent());
            }
            super.onProcessFinished(processor, result);
        }
    };

    //show update state on tab my button
    private void updateTabMyRedPointStatus() {
        // The Me tab shows its red point if any of these is true for the current user:
        // PersonalCacheUtil.isHadNewUnAgree, CacheDataUtils.getNeedCommentUpdate or
        // CacheUtils.getIsHadAppUpdate. Otherwise the red point is hidden.
        if (PersonalCacheUtil.isHadNewUnAgree(this, PersonalCenterHelper.getUserid())
                || CacheDataUtils.getNeedCommentUpdate(this)
                || CacheUtils.getIsHadAppUpdate(this)) {
            tagMe.showRedPoint();
        } else {
            tagMe.hideRedPoint();
        }

        // getMyFragment returns null until loadMy has added the Me fragment, so the fragment
        // refresh is skipped before then.
        MyFragment fragment = getMyFragment();
        if (fragment != null) {
            fragment.updateRedPointStatus();
        }
    }

    /**
     * Logs two fixed tags and the device line from getMcInfo at info level. It is called before
     * super.onCreate.
     */
    void configLog() {
        LogManager.i(TAG, "git rev:328136c");

        LogManager.i(TAG, "360:3702:3.1.0");

        String machineModel = getMcInfo();
        LogManager.i(TAG, machineModel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.getScreenInfo(this);
        configLog();

        logLifeStatus("onCreate savedInstanceState is NULL = " + (savedInstanceState == null));

        initSystemBar(this);
        super.onCreate(savedInstanceState);
        MainApplication.setmMainActivity(this);
        LogHelper.LOGD(TAG, "activity oncreate");
        // The layout must be inflated before initView, where ButterKnife.inject looks up the tab
        // views. It must also come before initActionBar, which replaces the action_bar container
        // inside it.
        setContentView(R.layout.activity_main);
        initView();
        initActionBar();
        // When SumCheck fails, only the force-close dialog appears. No update check, executor
        // initialisation, socket listener or EventBus registration happens, and no tab content is
        // ever loaded.
        if (!SumCheck.GetCheckResult(this.getApplication())) {
            showForceCloseDialog(getString(R.string.student_use_offerical_app_tip));
        } else {
            // clear and setAccount run before onResume, which reads getPass and isLogin to decide
            // whether to log in.
            PersonalCenterHelper.clear();
            PersonalCenterHelper.setAccount();
            isFirstEnter = true;
            if (mCheckImpl != null) {
                mCheckImpl.releaseUpdate();
            }
            mCheckImpl = new ApUpdateFactory().createDefaultCheck();
            mCheckImpl.setOnCheckListener(new CheckImpl.OnCheckListener() {
                @Override
                public void onCheckFinish(int checkResult) {
                    Log.i(TAG, "check finish:" + checkResult);
                    // Any result other than 4 marks the check finished and starts the automatic
                    // update check, whose results reach updateListener. A result of 4 leaves
                    // checkFinish false.
                    if (4 != checkResult) {
                        checkFinish = true;
                        UpdateHelper.getInstance().setUpdateListener(updateListener);
                        UpdateHelper.getInstance().autoCheckUpdate(MainActivity.this);
                    }
                }
            });
            mCheckImpl.startCheck(this);
            // An empty stored password sets isNotLoginPC, which stops onResume from queuing
            // LOGIN_REQUEST.
            if (TextUtils.isEmpty(PersonalCenterHelper.getPass())) {
                isNotLoginPC = true;
            }

            // Initialisation runs on a shared executor thread and reaches the UI only through
            // handler. On success, START_HEARTBEAT is queued ahead of START_LOAD_UI, so the
            // heartbeat starts before the tab content loads, and the socket listener is added
            // last.
            MiscUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    AppEn.initMicroHelper(getApplicationContext());
                    AppEn.netIsAvailable = AppEn.getNetWorkStatus(MainActivity.this);
                    if (DatabaseDealHelper.getInstance().isInitFailed()) {//初始化数据库失败
                        // The toast is posted through handler because this code runs off the main
                        // thread. The activity then finishes without loading any tab or adding the
                        // socket listener.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showLong(R.string.student_loading_fail);
                            }
                        });
                        finish();
                    } else {
                        handler.sendEmptyMessage(START_HEARTBEAT);
                        handler.sendEmptyMessage(START_LOAD_UI);
                        UserSocketManager.getInstance().addProcessListener(listener);
                    }
                }
            });

            // From here until unregister in onDestroy, the onEventMainThread methods below receive
            // EventBus events.
            register();
        }
    }


    /**
     * Shows a themed dialog after 3000 ms. Its confirm button dismisses the dialog and schedules
     * it again, so it keeps reappearing until cancel is pressed.
     */
    private void test() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ThemeDialog dialog = new ThemeDialog(MainActivity.this, R.style.mode_dialog);
                        dialog.setDialogInfo("Information");
                        dialog.setDialogTitle("test Title");
                        dialog.setCertainBtnListener("Again", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                test();
                            }
                        });
                        dialog.setCancelBtnListener("cancel", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }, 3000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logLifeStatus("onNewIntent: " + (intent == null ? " empty" : intent.toString()));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        logLifeStatus("onRestart");
    }

    /**
     * All lifecycle traces go through LogManager.e under one fixed tag, so every transition can be
     * filtered together.
     */
    private void logLifeStatus(String status) {
        LogManager.e("--------------lifeStatus", "MainActivity :" + status);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both red points are recomputed from cached state on every resume.
        updateRedPointVisibility();
        updateTabMyRedPointStatus();
        StatService.onResume(this);
        MobclickAgent.onResume(this);
        logLifeStatus("onResume");

        // Example: with a stored password, isLogin false and isNotLoginPC false, LOGIN_REQUEST is
        // queued. After exitCurrentAccount sets isNotLoginPC, no login is attempted until
        // loginEndSuccessDeal clears it.
        if (TextUtils.isEmpty(PersonalCenterHelper.getPass())) {
            isNotLoginPC = true;
        } else if (!PersonalCenterHelper.isLogin() && !isNotLoginPC) {
            loginRequest();
        }
        if (isFirstEnter) {
            getCasualLookVersionRequest();
            isFirstEnter = false;
        }
        // startGetCoins checks the same flag again and skips while a coin request is running, so
        // repeated resumes do not stack requests.
        if (MainApplication.isIsNeedCoinUpdate()) {
            startGetCoins();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        logLifeStatus("onPause");
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        logLifeStatus("onStop");
    }

    /**
     * when process this activity again should recycle assets
     */
    @Override
    protected void onDestroy() {
        // The socket listener is removed on the executor, the same thread it was added on. The
        // rest of teardown runs synchronously on the main thread.
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                UserSocketManager.getInstance().removeProcessListener(listener);
            }
        });

        super.onDestroy();
        logLifeStatus("onDestroy");
        MainApplication.setmMainActivity(null);
        logoutJF();
        //finish should destroy check version
        if (mCheckImpl != null) {
            mCheckImpl.releaseUpdate();
        }
        DatabaseDealHelper.getInstance().recycle();
        // Drops every pending handler message, including a coin retry still waiting out its 3000
        // ms delay.
        handler.removeCallbacksAndMessages(null);
        if (mRequestHelper != null) {
            mRequestHelper.cancelRequest(this);
        }
        if(allCheckerHelper != null) {
            allCheckerHelper.stopCheckUpdate();
        }
        unregister();
        // PersonalCenterHelper is cleared last, after logoutJF has already read its login status.
        PersonalCenterHelper.clear();
    }

    @Override
    protected void onStart() {
        super.onStart();
        logLifeStatus("onStart");
    }

    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastExitTime > 2000) { // 判断最后两次点击屏幕的时间差
            showExitTipToast();
            lastExitTime = System.currentTimeMillis();
        } else {
            // A second press within 2000 ms exits, unless
            // FamousTeacherClassFragment.reservationMap holds any key, in which case a
            // confirmation dialog is shown first. Example: presses at 0 ms and 1500 ms exit, while
            // presses at 0 ms and 2500 ms just show the toast again.
            if(FamousTeacherClassFragment.reservationMap.keySet().size() > 0) {
                showReservationEnsureDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are routed by request code here. The settings check below is
        // keyed on result code 256 instead.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    if (data != null && data.getExtras() != null) {
                        data.getExtras().get(RESULT_EXTRA_DATA);
                        // A non-zero BUNDLE_KEY_START_ACTIVITY picks the screen opened after
                        // login. Values with no matching case open nothing.
                        if (data.getExtras().getInt(BUNDLE_KEY_START_ACTIVITY, 0) != 0) {
                            switch (data.getExtras().getInt(BUNDLE_KEY_START_ACTIVITY)) {
                                case LoginActivity.RECHARGE_START:
                                    MainActivityStartHelper.getInstance(this).startRechargeActivity();
                                    break;
                                case LoginActivity.HISTORY_BILL_START:
                                    MainActivityStartHelper.getInstance(this).startHistoryBillActivity();
                                    break;
                                case LoginActivity.INVITATION_START:
                                    MainActivityStartHelper.getInstance(this).startInvitationActivity();
                                    break;
                                case LoginActivity.SIGN_START:
                                    MainActivityStartHelper.getInstance(this).startSignActivity();
                                    break;
                                case LoginActivity.USER_INFO_ME_START:
                                    MainActivityStartHelper.getInstance(this).startPersonalInfoActivity();
                                    break;
                            }
                            break;
                        } else {
                            break;
                        }
                    }
            }
        }
        // Result code 256 from the settings screen logs the account out through
        // exitCurrentAccount.
        if (requestCode == REQUEST_CODE_SETTING && resultCode == 256) {
            exitCurrentAccount();
        }
    }

    /**
     * receiver coin change event
     *
     * @param event receive coin change event
     */
    public void onEventMainThread(CoinRequestEvent event) {
        // EventBus delivers onEventMainThread methods on the main thread. This one queues a coin
        // request with no delay and replaces any request already pending.
        LogHelper.D(TAG, "receive event: " + event.message);
        getCoinRequestDelay(0);
    }

    public void onEventMainThread(UpdateMessageTipNumEvent event) {
        LogHelper.D(TAG, "receive event: " + event.message);
        updateRedPointVisibility();
    }

    public void onEventMainThread(AppNotifyEvent event) {
        LogHelper.D(TAG, "receive event: " + event.message);
        processNotify(event);
    }

    public void onEventMainThread(SendMessageStatisticRequestEvent event) {
        LogHelper.D(TAG, "receive event: " + event.message);
        startGetMessageTotal();
    }

    /**
     * 上麦事件监听
     * @param event
     */
    public void onEventMainThread(CancelYourTurnNotify event) {
        // Cancels the whiteboard notice, if one has been posted.
        LogHelper.D(TAG, "receive event: " + event.message);
        cancelNotify(reservationWhiteBoard);

    }

    /**
     * 老师下麦事件监听
     * @param event
     */
    public void onEventMainThread(CancelTeacherOffNotify event) {
        LogHelper.D(TAG, "receive event: " + event.message);
        cancelNotify(reservationNotify);
    }

    public void loadUiView() {
        // On the first app launch, the coin guide is shown in guide_container and the tabs are set
        // up only after its button is pressed. Later launches set up the tabs at once.
        if (CacheUtils.getIsFirstEnterApp(this)) {
            loadCoinGuideFragment();
        } else {
            setupFragment();
        }
    }

    public void setupFragment() {
        // tags must be filled before the first tab is checked, because hideOtherFragment and
        // getUiFragment iterate over it.
        addTag();
        setTagCheck(R.id.tab_online_teacher);
    }

    public void loadFamousTeacher() {
        // Each load method builds a new fragment, but loadContentFragment shows an already-added
        // fragment with the same class-name tag instead. So after the first load, the new instance
        // is never added.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        loadContentFragment(ft, FamousTeacherClassFragment.newInstance(), false);
    }

    public void loadWonderfulReview() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        CasualLookFragment fragment = CasualLookFragment.newInstance();
        // The famous-teacher fragment is the only tab loaded without setUserVisibleHint(true). It
        // and this casual-look fragment are added without the open transition.
        fragment.setUserVisibleHint(true);
        loadContentFragment(ft, fragment, false);
    }

    public void loadQuestionSquare() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        QuestionSquareFragment fragment = new QuestionSquareFragment();
        fragment.setUserVisibleHint(true);
        loadContentFragment(ft, fragment, true);
    }

    public void loadMy() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        MyFragment fragment = MyFragment.newInstance();
        fragment.setUserVisibleHint(true);
        loadContentFragment(ft, fragment, true);
    }

    public void openSetting(){
        // The settings screen receives the current tipInfo as loginStatus. Its result comes back
        // to onActivityResult with REQUEST_CODE_SETTING.
        Intent intent = new Intent(this, SettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("loginStatus", tipInfo);
        intent.putExtras(bundle);
        startActivityForResultWithAnimation(intent, REQUEST_CODE_SETTING);
    }

    /**
     * Fragments are keyed by their simple class name. If one with that tag is already added, it is
     * shown; otherwise the given instance is added to R.id.content, with the open transition when
     * addAnim is set. Every other fragment named in tags is hidden. executePendingTransactions
     * applies the commit at once, so getUiFragment and the lookup helpers see the new state right
     * after.
     */
    public void loadContentFragment(FragmentTransaction ft, Fragment fragment, boolean addAnim) {
        String myTag = fragment.getClass().getSimpleName();
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(myTag);
        if (fragmentByTag != null && fragmentByTag.isAdded()) {
            ft.show(fragmentByTag);
        } else {
            addFragment(ft, fragment);
            if (addAnim) {
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
        }
        hideOtherFragment(ft, myTag);

        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Simple class names of the four tab fragments, filled by addTag. The list stays empty until
     * setupFragment runs, so before then getUiFragment returns null and nothing is hidden.
     */
    List<String> tags = new ArrayList<String>();

    private void addFragment(FragmentTransaction ft, Fragment fragment) {
        ft.add(R.id.content, fragment, fragment.getClass().getSimpleName());
    }

    private void addTag() {
        if (tags != null) {
            tags.clear();
            tags.add(FamousTeacherClassFragment.class.getSimpleName());
            tags.add(CasualLookFragment.class.getSimpleName());
            tags.add(QuestionSquareFragment.class.getSimpleName());
            tags.add(MyFragment.class.getSimpleName());
        }
    }

    /**
     * Hides each tagged fragment other than myTag that exists in the fragment manager. Tabs never
     * opened have no fragment and are skipped.
     */
    private void hideOtherFragment(FragmentTransaction ft, String myTag) {
        for (int i = 0; i < tags.size(); i++) {
            if (!tags.get(i).equals(myTag)) {
                Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(tags.get(i));
                if (fragmentByTag != null) {
                    ft.hide(fragmentByTag);
                }
            }
        }
    }

    /**
     * Checks the tab with id tab_wonderful_review, which the listener set in initView maps to
     * loadWonderfulReview.
     */
    public void loadWonderfulReviewExternal() {
        setTagCheck(R.id.tab_wonderful_review);
    }

    /**
     * Scans in tags order and returns the first fragment found that is not hidden. Because
     * loadContentFragment hides all the others, this is the current tab.
     */
    public Fragment getUiFragment() {
        Fragment fragment;
        for (int i = 0; i < tags.size(); i++) {
            fragment = getSupportFragmentManager().findFragmentByTag(tags.get(i));
            if (fragment != null && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    public Fragment getTabFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public void showDetailContent() {
        MyFragment myFragment = getMyFragment();
        if (myFragment != null) {
            myFragment.reload();
        }
    }

    /**
     * True when no login should be attempted. It is set on an empty stored password or by
     * exitCurrentAccount, and cleared by loginEndSuccessDeal.
     */
    private boolean isNotLoginPC;

    public boolean isNotLoginPC() {
        return isNotLoginPC;
    }

    public void setIsNotLoginPC(boolean isNotLoginPC) {
        this.isNotLoginPC = isNotLoginPC;
    }

    public boolean isCheckFinish() {
        return checkFinish;
    }

    public void loginRequest() {
        handler.sendEmptyMessage(LOGIN_REQUEST);
    }

    /**
     * Removing any queued GET_COIN_REQUEST first keeps at most one pending. The delay is in
     * milliseconds: 0 from CoinRequestEvent and 3000 for retries after a failure.
     */
    public void getCoinRequestDelay(int delay) {
        handler.removeMessages(GET_COIN_REQUEST);
        handler.sendEmptyMessageDelayed(GET_COIN_REQUEST, delay);
    }

    public void getPayCoinRequest() {
        handler.sendEmptyMessage(GET_PAY_COIN);
    }

    public void getCasualLookVersionRequest() {
        handler.sendEmptyMessage(CASUALLOOK_VERSION_REQUEST);
    }

    /**
     * startLogin sets tipInfo to the logging-in text. It stays that way until loginEndSuccessDeal,
     * requestLoginError or reSetData replaces it.
     */
    public boolean isLogining() {
        return getString(R.string.student_logining).equals(tipInfo);
    }

    /**
     * Returns null when the Me tab has not been added yet or its tag holds a different type.
     */
    private MyFragment getMyFragment() {
        Fragment fragment = getTabFragment(MyFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof MyFragment) {
            return (MyFragment) fragment;
        }
        return null;
    }

    private FamousTeacherClassFragment getFamousTeacherClassFragment() {
        Fragment fragment = getTabFragment(FamousTeacherClassFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof FamousTeacherClassFragment) {
            return (FamousTeacherClassFragment) fragment;
        }
        return null;
    }

    private CasualLookFragment getCasualLookFragment() {
        Fragment fragment = getTabFragment(CasualLookFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof CasualLookFragment) {
            return (CasualLookFragment) fragment;
        }
        return null;
    }

    private QuestionSquareFragment getQuestionSquareFragment() {
        Fragment fragment = getTabFragment(QuestionSquareFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof QuestionSquareFragment) {
            return (QuestionSquareFragment) fragment;
        }
        return null;
    }

    /**
     * The dialog is non-cancelable, so back or an outside tap cannot dismiss it. Its only button
     * finishes the activity.
     */
    private void showForceCloseDialog(String msg) {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(R.string.lib_fac_deer_tip)
                .setMessage(msg)
                .setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                }).setCancelable(false);
        forceCloseDialog = build.create();
        Utils.setDialogAnimations(forceCloseDialog);
        forceCloseDialog.show();
    }

    private void showExitTipToast() {
        ToastUtils.showShort(R.string.student_repress_back_button_exit);
    }

    private void saveCasualLookVersion(int wonderful_max_version_id) {
        CasualCacheUtils.saveMaxCasualLookVersion(this, wonderful_max_version_id);
    }

    /**
     * Sets tipInfo to the login-failed text and shows it with a suffix in a long toast. The object
     * argument is not read.
     */
    private void requestLoginError(Object object) {
        tipInfo = getString(R.string.student_login_fail);
        ToastUtils.showLong(tipInfo + "请重新登录");
    }

    /**
     * Only a CoinsBean is accepted. Its coin string is stored in PersonalCenterHelper, the update
     * flag is cleared so onResume and startGetCoins stop requesting, and CoinHadChangeEvent is
     * posted to subscribers.
     */
    private void requestCoinSuccess(Object object) {
        if (object instanceof CoinsBean) {
            String coin = ((CoinsBean) object).getCoin();
            MainApplication.setIsNeedCoinUpdate(false);
            PersonalCenterHelper.setCoin(coin);
            EventBus.getDefault().post(new CoinHadChangeEvent());
        }
    }

    /**
     * Failures retry through the handler after 3000 ms, and the retry runs only while
     * MainApplication.isIsNeedCoinUpdate is still true. object must not be null here, since
     * toString is called on it.
     */
    private void requestCoinError(Object object) {
        LogHelper.LOGE(TAG, object.toString());
        getCoinRequestDelay(3000);
    }

    /**
     * Sends the logout request only when logged in, using the current user id and token. The
     * response is only logged in requestStateChanged. exitCurrentAccount calls this before
     * reSetData clears the cached user info.
     */
    public void startUserLogout() {
        if (PersonalCenterHelper.isLogin()) {
            initRequestHelper();
            mRequestHelper.startRequest(ServerAddressFactory.getBuilder().getLogOut(
                    PersonalCenterHelper.getUserid()), NetHelper.getNormalHeaders(
                    DATA_PKG, PersonalCenterHelper.getToken())
                    , null, RequestHelper.TYPE_LOGOUT);
        }
    }

    private void logoutJF() {
        if (PersonalCenterHelper.getJusLoginStatus() == PersonalCenterHelper.LoginStatus.loginned) {
            MainApplication.logoutCyvabex();
        }
    }

    /**
     * Destroys the socket manager on the executor, off the main thread.
     */
    private void closeSocket() {
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                UserSocketManager.getInstance().destroy();
            }
        });
    }

    /**
     * Resets account state: account type 0, cached user info cleared, tipInfo and coin blanked.
     * Every pending handler message is dropped, so queued login or coin requests do not run
     * afterwards.
     */
    private void reSetData() {
        AppConfig.accountType = 0;
        UserInfoCacheUtils.clear(this);
        PersonalCenterHelper.setAccount();
        tipInfo = "";
        PersonalCenterHelper.setCoin("");
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Adds a view-less InvokeLoginFragment with the stored user name and password under tag
     * MainActivity. Each call adds another such fragment. The success callback here does nothing.
     */
    private void startUserLogin() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        InvokeLoginFragment fragment = InvokeLoginFragment.newInstance(PersonalCenterHelper.getUserName(),
                PersonalCenterHelper.getPass());
        fragment.setOnLoginStateChangeListener(new InvokeLoginFragment.OnLoginStateChangeListener() {
            @Override
            public void startLogin() {
                // Starting a login blanks the coin and sets the logging-in text that isLogining
                // compares against.
                PersonalCenterHelper.setCoin("");
                tipInfo = getString(R.string.student_logining);
            }

            @Override
            public void loginSuccess(LoginInfoBean logInfo) {
            }

            @Override
            public void loginFail(Object object) {
                requestLoginError(object);
            }
        });
        ft.add(fragment, "MainActivity");

        ft.commitAllowingStateLoss();
    }

    /**
     * Joins the model, manufacturer, product and display build fields with semicolons, then
     * appends the screen size from AppConfig. Example result:
     * model;maker;product;display;1080*1920.
     */
    private String getMcInfo() {
        StringBuilder sb = new StringBuilder(Build.MODEL);
        sb.append(";").append(Build.MANUFACTURER)
                .append(";").append(Build.PRODUCT)
                .append(";").append(Build.DISPLAY)
                .append(";").append(AppConfig.screenWidth)
                .append("*").append(AppConfig.screenHeight);
        return sb.toString();
    }

    /**
     * The header passes DATA_PKG and, where logout passes the user token, the MD5 digest of
     * DATA_PKG's bytes. The result reaches requestPayCoinSuccess through requestStateChanged.
     */
    private void startGetPayCoin() {
        initRequestHelper();
        HashMap<String, String> heads = NetHelper.getNormalHeaders(
                DATA_PKG, MD5.getMessageDigest(DATA_PKG.getBytes()));
        mRequestHelper.startRequest(ServerAddressFactory.getBuilder().getPayCoin(),
                heads, null, RequestHelper.TYPE_GET_PAG_COIN);
    }


    /**
     * For a logged-in user only, adds a view-less GetMessageTotalFragment for the user id. Each
     * call adds another instance under the same tag.
     */
    private void startGetMessageTotal() {
        if (PersonalCenterHelper.isLogin()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            GetMessageTotalFragment fragment = GetMessageTotalFragment.newInstance(PersonalCenterHelper.getUserid());
            ft.add(fragment, GetMessageTotalFragment.class.getSimpleName());
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * On success, the bean goes into the static MyFragment.mQaStatisticBean, its answer-agree
     * total is saved for the user, and the Me red point is recomputed. The start and failure
     * callbacks do nothing.
     */
    public void startGetQAStatistic() {
        if (PersonalCenterHelper.isLogin()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            GetQAStatisticFragment fragment = GetQAStatisticFragment.newInstance(PersonalCenterHelper.getUserid());
            fragment.setOnRequestStateChangeListener(new GetQAStatisticFragment.OnRequestStateChangeListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(QAStatisticBean bean) {
                    MyFragment.mQaStatisticBean = bean;
                    PersonalCacheUtil.saveLastAgreedTotal(MainActivity.this,
                            PersonalCenterHelper.getUserid(),
                            bean.getAnswerAgreeTotal());
                    updateTabMyRedPointStatus();
                }

                @Override
                public void onFail(Object obj) {

                }
            });
            ft.add(fragment, GetQAStatisticFragment.class.getSimpleName());
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Acts only when the famous-teacher tab is visible, letting it rebuild its action bar. With
     * any other tab, or none, nothing changes.
     */
    public void updateRedPointVisibility() {
        Fragment fragment = getUiFragment();
        if (fragment != null && fragment instanceof FamousTeacherClassFragment) {
            ((FamousTeacherClassFragment) fragment).setupActionBar();
        }
    }

    /**
     * Fetches the version string from UserSocketManager on the AsyncTask background thread and
     * parses it with Gson. On the main thread it then saves the version and reloads the
     * casual-look fragment if added. A null result or invalid JSON yields null, and nothing is
     * saved.
     */
    public void startCasualLookVersion() {
        AsyncTask<Void, Void, WonderVersionBean> getWonderVersion = new AsyncTask<Void, Void, WonderVersionBean>() {
            @Override
            protected WonderVersionBean doInBackground(Void... params) {
                String result = UserSocketManager.getInstance().getWonderVersion();
                WonderVersionBean bean =  null;
                if(result == null){
                    bean = null;
                }else{
                    bean = null;
                    try {
                        bean = new Gson().fromJson(result, WonderVersionBean.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                return bean;
            }

            @Override
            protected void onPostExecute(WonderVersionBean wonderVersionBean) {
                super.onPostExecute(wonderVersionBean);
                if(wonderVersionBean != null) {
                    requestCasualLookVersionSuccess(wonderVersionBean.getVersion());
                }
            }
        };
        TaskUtils.executeAsyncTask(getWonderVersion);
    }
    private boolean isCoinRequesting;
    /**
     * isCoinRequesting is set on the main thread before execute, so a second call during the
     * request is skipped; onPostExecute clears it. Example: two quick resumes with the update flag
     * true start only one request, and a null or unsuccessful response schedules a retry in 3000
     * ms.
     */
    private void startGetCoins() {
        if(MainApplication.isIsNeedCoinUpdate() && ! isCoinRequesting) {
            AsyncTask<Void, Void, CoinsBean> asyncTask = new AsyncTask<Void, Void, CoinsBean>() {
                @Override
                protected CoinsBean doInBackground(Void... voids) {
                    isCoinRequesting = true;
                    String result = UserSocketManager.getInstance().getCoin();
                    CoinsBean coinsBean = null;
                    // A null or empty result, or JSON that Gson rejects, leaves coinsBean null,
                    // which onPostExecute treats as a failure.
                    if(!TextUtils.isEmpty(result)) {
                        try {
                            coinsBean = ( new Gson()).fromJson(result, CoinsBean.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    LogHelper.LOGD(TAG,"coin:" + (coinsBean != null ? coinsBean.toString() : ""));
                    return coinsBean;
                }

                @Override
                protected void onPostExecute(CoinsBean coinsBean) {
                    super.onPostExecute(coinsBean);
                    isCoinRequesting = false;
                    if(coinsBean != null && coinsBean.isSuccess()) {
                        requestCoinSuccess(coinsBean);
                    } else {
                        requestCoinError("");
                    }
                }
            };
            isCoinRequesting = true;
            TaskUtils.executeAsyncTask(asyncTask);
        }
    }

    /**
     * Creates the RequestHelper on first use and attaches requestStateChanged. onDestroy cancels
     * its requests only if it was ever created.
     */
    private void initRequestHelper(){
        if (mRequestHelper == null) {
            mRequestHelper = new RequestHelper(this);
            mRequestHelper.setOnRequestStateChangedListener(requestStateChanged);
        }
    }
    RequestHelper.onRequestStateChanged requestStateChanged = new RequestHelper.onRequestStateChanged() {
        @Override
        public void startRequest(int type) {
        }

        @Override
        public void endRequest(String msg, int type, int state, Object object) {
            // Results with a null object are ignored for every type. Logout outcomes are only
            // logged. For the pay coin, success goes to requestPayCoinSuccess and errors are
            // logged.
            if (object != null) {
                switch (type) {
                    case RequestHelper.TYPE_LOGOUT: // logout
                        if (state == RequestHelper.MSG_SUCCESS) {
                            LogHelper.LOGD(TAG, "logout= state == RequestHelper.MSG_SUCCESS");
                            LogHelper.LOGD(TAG, object.toString());
                        }
                        if (state == RequestHelper.MSG_ERROR) {
                            LogHelper.LOGD(TAG, "logout= state == RequestHelper.MSG_ERROR");
                            LogHelper.LOGD(TAG, "error-->" + object.toString());
                        }
                        if (state == RequestHelper.MSG_REQUEST_ERROR) {
                            LogHelper.LOGD(TAG, "logout= state == RequestHelper.MSG_REQUEST_ERROR");
                            LogHelper.LOGD(TAG, "logout-->" + object.toString());
                        }
                        break;

                    case RequestHelper.TYPE_GET_PAG_COIN: // pay coin
                        if (state == RequestHelper.MSG_SUCCESS) {
                            requestPayCoinSuccess(object);
                        }
                        if (state == RequestHelper.MSG_ERROR) {
                            LogHelper.LOGD(TAG, "getPayCoin= state == RequestHelper.MSG_ERROR");
                            LogHelper.LOGD(TAG, "error-->" + object.toString());
                        }
                        if (state == RequestHelper.MSG_REQUEST_ERROR) {
                            LogHelper.LOGD(TAG, "getPayCoin= state == RequestHelper.MSG_REQUEST_ERROR");
                            LogHelper.LOGD(TAG, "error-->" + object.toString());
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        @Override
        public void cancelRequest(String msg) {

        }
    };


    /**
     * Saves the pay-coin value to the cache and lets the famous-teacher fragment refresh, if it
     * has been added. Objects that are not a PayCoinBean are ignored.
     */
    private void requestPayCoinSuccess(Object object) {
        if (object instanceof PayCoinBean) {
            int value = ((PayCoinBean) object).getPayCoin();
            LogHelper.LOGD(TAG, "pay Coin:" + value);
            CacheUtils.savePayCoin(MainActivity.this, value);
            FamousTeacherClassFragment fragment = getFamousTeacherClassFragment();
            if (fragment != null) {
                fragment.setPayCoin();
            }
        }
    }

    /**
     * Saves the received version, then asks the casual-look fragment, if added, to reload.
     */
    private void requestCasualLookVersionSuccess(int version) {
        LogHelper.LOGD(TAG, "wonder version:" + version);
        saveCasualLookVersion(version);
        CasualLookFragment fragment = getCasualLookFragment();
        if (fragment != null) {
            fragment.reLoad();
        }
    }

    /**
     * Clears isNotLoginPC so later resumes may log in again, sets the success text and broadcasts
     * the heartbeat intent. It then reloads the Me tab, requests the pay coin, message total and
     * QA statistic, and starts the comment update check, whose result may light the Me red point.
     */
    public void loginEndSuccessDeal() {
        isNotLoginPC = false;
        tipInfo = getString(com.dralatro.login.R.string.login_success);
        LogHelper.LOGI(TAG, "do heart beat after login");
        sendBroadcast(new Intent("com.dralatro.cyvabex.heartbeat"));
        showDetailContent();
        getPayCoinRequest();
        startGetMessageTotal();
        startGetQAStatistic();
        checkOptionUpdate("comment");
    }

    /**
     * The guide's button removes the guide, stores that the first launch is over, and only then
     * sets up the tabs, so the guide appears once.
     */
    private void loadCoinGuideFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        CoinGuideFragment fragment = new CoinGuideFragment();
        fragment.setiSeeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCoinGuideFragment();
                CacheUtils.saveIsFirstEnterApp(MainActivity.this, false);
                setupFragment();
            }
        });

        ft.replace(R.id.guide_container, fragment, CoinGuideFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
    }

    private void removeCoinGuideFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CoinGuideFragment.class.getSimpleName());
        if (fragment != null) {
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    MainActionBarFragment actionBarFragment;
    /**
     * Replaces the action_bar container with a new MainActionBarFragment and runs the transaction
     * at once, before onCreate continues.
     */
    private void initActionBar() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        actionBarFragment = new MainActionBarFragment();
        ft.replace(com.jit.video.R.id.action_bar, actionBarFragment, MainActionBarFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }


    /**
     * Injects the views, then maps each checked tab id to its load method. Ids other than these
     * four are ignored.
     */
    private void initView() {
        ButterKnife.inject(this);
        mNavigateTabView.setTabCheckChange(new NavigateTabView.TabCheckChange() {
            @Override
            public void onChange(int curCheckedId) {
                if (curCheckedId == R.id.tab_online_teacher) {
                    loadFamousTeacher();
                } else if (curCheckedId == R.id.tab_wonderful_review) {
                    loadWonderfulReview();
                } else if (curCheckedId == R.id.tab_question_square) {
                    loadQuestionSquare();
                } else if (curCheckedId == R.id.tab_me) {
                    loadMy();
                }
            }
        });
    }

    /**
     * Switches PersonalCenterHelper to the comment library's account, then opens a container
     * activity holding MsgFragment, passing DATA_PKG.
     */
    public void openMyMsg() {
        PersonalCenterHelper.setLibCommentAccount();
        ArrayList<ParamsInfo> list = new ArrayList<>();
        list.add(new ParamsInfo(MsgFragment.class.getName(), "我的消息"));
        ActivityMoreNotAnim.startActivityMore(this, list, getString(R.string.student_my_message),
                MainActivity.DATA_PKG);
    }

    public void setTagCheck(int checkId) {
        mNavigateTabView.setChecked(checkId);
    }

    AllCheckerHelper allCheckerHelper;
    /**
     * Each call replaces allCheckerHelper, so onDestroy stops only the latest check.
     * CommentUtils.DATA_PKG is set before starting. Only a needed update of type comment
     * recomputes the Me red point.
     */
    public void checkOptionUpdate(String type) {
        allCheckerHelper = new AllCheckerHelper();
        allCheckerHelper.setCheckType(type);
        allCheckerHelper.setAllCheckFinishListener(new AllCheckerHelper.AllCheckFinishListener() {
            @Override
            public void checkFinish(boolean needUpdate, String type) {
                LogHelper.LOGI("update info", "need update:" + needUpdate + "|type:" + type);
                if (needUpdate && type.equals("comment")) {
                    updateTabMyRedPointStatus();
                }
            }
        });
        CommentUtils.DATA_PKG = DATA_PKG;
        allCheckerHelper.startCheckUpdate(this);
    }

    /**
     * Package string sent in request headers, hashed with MD5 for the pay-coin request, and handed
     * to the message screen and the comment checker.
     */
    private static final String DATA_PKG = "cn.dorvemex.android.fullMark.Client";

    private RequestHelper mRequestHelper;

    ThemeDialog exitEnsureReservation;

    /**
     * Handles of the last notice of each kind. Each show method overwrites its handle, so only the
     * latest can be cancelled, and cancelNotify ignores a null handle.
     */
    SimpleNotify reservationNotify, reservationAnswerNotify, reservationWhiteBoard;

    /**
     * The logout request goes first while login data is still present, then the local reset.
     * isNotLoginPC is set last so the next resume does not log in again.
     */
    public void exitCurrentAccount() {
        startUserLogout();
        reSetData();
        isNotLoginPC = true;
    }

    private void register() {
        EventBus.getDefault().register(this);
    }

    private void unregister() {
        EventBus.getDefault().unregister(this);
    }

    // update service notification display update message
    private UmengUpdateListener updateListener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
            switch (updateStatus) {
                case 0: // has update
                    File file = UmengUpdateAgent.downloadedFile(MainActivity.this, updateResponse);
                    showNotifyUpdateMessage(updateResponse, file);
                    hasUpdate = true;
                    CacheUtils.saveIsHadAppUpdate(MainApplication.getContext(), true);
                    break;
                case 1: // has no update
                    CacheUtils.saveIsHadAppUpdate(MainApplication.getContext(), false);
                    break;
                default:
                    break;
            }
            updateTabMyRedPointStatus();
        }
    };

    /**
     * Title, text and ticker are built from app_name and the version, which is empty when missing.
     * A non-empty update log becomes one inbox line per newline-separated part. If the downloaded
     * file exists, the notice opens it with the APK MIME type; otherwise it opens
     * UpdateDialogActivity with the response, a null file and the force flag.
     */
    private void showNotifyUpdateMessage(UpdateResponse updateResponse, File file) {
        String version = updateResponse.version;
        if (TextUtils.isEmpty(version)) {
            version = "";
        }
        String title = getString(com.jit.video.R.string.app_name) + version + "震撼发布";
        String text = "欢迎体验新版" + getString(com.jit.video.R.string.app_name) + "！";
        String ticker = getString(com.jit.video.R.string.app_name) + "更新";

        String updateLog = updateResponse.updateLog;
        NotificationCompat.InboxStyle inboxStyle = null;
        if (!TextUtils.isEmpty(updateLog)) {
            String[] contents = updateLog.split("\n");
            if (contents != null) {
                inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.setBigContentTitle(title);
                for (int i = 0; i < contents.length; i++) {
                    inboxStyle.addLine(contents[i]);
                }
            }
        }

        Intent notificationIntent;

        if (file != null && file.exists()) {
            notificationIntent = new Intent(Intent.ACTION_VIEW);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        } else {
            notificationIntent = new Intent(getApplicationContext(), UpdateDialogActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("response", updateResponse);
            bundle.putString("file", (String) null);
            bundle.putBoolean("force", UpdateConfig.isUpdateForce());
            notificationIntent.putExtras(bundle);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }


        SimpleNotify simpleNotify = new SimpleNotify(this);
        simpleNotify.setStyle(inboxStyle);
        simpleNotify.setIntent(notificationIntent);
        simpleNotify.setDefaults(NotificationCompat.DEFAULT_LIGHTS);

        simpleNotify.setPriority(0);
        simpleNotify.doNotify(ticker, title, text, 0);
    }

    /**
     * Skips the notice when the teacher id or name is empty. Otherwise it posts a sound notice
     * that relaunches the app through its launch intent.
     */
    private void showReservationNotify(TeacherBean bean) {
        String id = bean.getTeacher_id();
        String teacherName = bean.getReal_name();

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(teacherName)) {
            return;
        }
        reservationNotify = new SimpleNotify(this);
        reservationNotify.setDefaults(NotificationCompat.DEFAULT_SOUND);

        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        reservationNotify.setIntent(intent);
        reservationNotify.setPriority(0);

        String content = "预约" + teacherName + "还剩1人,快准备辅导吧！";

        reservationNotify.doNotify(content, "预约", content, 16);
    }

    /**
     * Tapping the notice opens ReservationActivity with the same three extras the phone path in
     * listener passes.
     */
    private void showReservationAnswerNotify(TeacherBean teacherBean) {
        reservationAnswerNotify = new SimpleNotify(this);
        Intent intent = new Intent();
        intent.setClass(this, ReservationActivity.class);
        intent.putExtra("teacherName", teacherBean.getReal_name());
        intent.putExtra("teacherID", teacherBean.getTeacher_id());
        intent.putExtra("reservationId", teacherBean.getReservationId());
        reservationAnswerNotify.setIntent(intent);
        reservationAnswerNotify.setPriority(1);
        reservationAnswerNotify.doNotify("", "预约", "", 17);
    }

    /**
     * The reservation id goes into the static WhiteBoardActivity.strReservationId rather than an
     * extra. It is therefore set before the notice is tapped, and a later notice overwrites it.
     */
    private void showReservationWhiteBoardNotify(TeacherBean teacherBean) {
        reservationWhiteBoard = new SimpleNotify(this);
        Intent intent = new Intent();
        intent.setClass(this, WhiteBoardActivity.class);
        intent.putExtra("teacherName", teacherBean.getReal_name());
        intent.putExtra("teacherID", teacherBean.getTeacher_id());
        WhiteBoardActivity.strReservationId = teacherBean.getReservationId();
        reservationWhiteBoard.setIntent(intent);
        reservationWhiteBoard.setPriority(0);
        reservationWhiteBoard.doNotify("到你辅导了", "预约", "点击开始辅导！", 18);
    }

    private void cancelNotify(SimpleNotify notify) {
        if (notify != null) {
            notify.cancelNotify();
        }
    }

    /**
     * True when the first running task's top activity is this app's and this app's process runs
     * with foreground importance. Since API 21 the task list holds this app's own task even in
     * the background, so there the importance decides.
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // When the task list is null or empty, the result rests on process importance alone.
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName cn = tasks.get(0).topActivity;
            if (cn == null || !getPackageName().equals(cn.getPackageName())) {
                return false;
            }
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && getPackageName().equals(info.processName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The dialog is non-cancelable. Confirm dismisses it and finishes the activity, while cancel
     * only dismisses it.
     */
    private void showReservationEnsureDialog() {
        exitEnsureReservation = new ThemeDialog(this, R.style.mode_dialog);
        exitEnsureReservation.setDialogTitle(getString(R.string.student_DlgDefaultTitle))
                .setDialogInfo(getString(R.string.exit_but_had_reservation))
                .setCertainBtnListener(getString(android.R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitEnsureReservation.dismiss();
                        finish();
                    }
                })
                .setCancelBtnListener(getString(android.R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitEnsureReservation.dismiss();
                    }
                })
                .setCancelable(false);
        exitEnsureReservation.show();
    }

    /**
     * Types 501, 503 and 601 to 604 refresh the message total. Types 502 and 605 to 608 refresh
     * the QA statistic, and 605 to 608 also open the award-coin screen with the event count.
     * Separately, 501 and 503 set the QA unread flag and 601 to 609 set the system unread flag,
     * each followed by a red-point refresh. Example: 609 only sets the system flag, and 502 sets
     * no flag.
     */
    private void processNotify(AppNotifyEvent event) {
        switch (event.type) {
            case 501:
            case 503:
            case 601:
            case 602:
            case 603:
            case 604:
                startGetMessageTotal();
                break;
            case 502:
                startGetQAStatistic();
                break;
            case 605:
            case 606:
            case 607:
            case 608:
                startGetQAStatistic();
                MainActivityStartHelper.getInstance(this).startAwardCoinActivity(event.type, event.count);
                break;
        }

        if (event.type == 501 ||
                event.type == 503) {
            PersonalCacheUtil.saveQAUnreadMessageFlag(this, PersonalCenterHelper.getUserid(), true);
            updateRedPointVisibility();
        } else if (event.type == 601
                || event.type == 602
                || event.type == 603
                || event.type == 604
                || event.type == 605
                || event.type == 606
                || event.type == 607
                || event.type == 608
                || event.type == 609
                ) {
            PersonalCacheUtil.saveSysUnReadMessageFlag(this, PersonalCenterHelper.getUserid(), true);
            updateRedPointVisibility();
        }
    }
}
