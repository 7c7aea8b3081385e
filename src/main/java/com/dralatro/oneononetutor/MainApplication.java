package com.dralatro.oneononetutor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;
import cn.dorvemex.android.fullmark.libserveraddress.ServerType;

import com.github.gallerio.log4android.LogManager;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.oneononetutor.activities.WhiteBoardActivity;
import com.dralatro.oneononetutor.activities.newui.LoginDialogActivity;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.config.BuildConfig;
import com.dralatro.oneononetutor.heartbeat.HeartBeatReceiver;
import com.dralatro.oneononetutor.heartbeat.SocketHeartBeat;
import com.dralatro.oneononetutor.helper.LoginHelper;
import com.dralatro.oneononetutor.util.AnalysisProcessorUtils;
import com.dralatro.tutor.socket.BaseProcessor;
import com.dralatro.yu.feekbackandcomment.data.App;

/**
 * The application: keeps the application context and the main screen, chooses the servers before
 * any networking class loads, runs the socket heartbeat and the call service's login.
 */
public class MainApplication extends Application {

    private static final String TAG = "MainApplication";

    /** Server types that SettingFragment's hidden row stores under "server". */
    private static final int SERVER_PUBLISH = 1;
    private static final int SERVER_DEVELOP = 2;

    private static Context mContext;
    private static MainActivity mMainActivity;

    /** True while LoginDialogActivity is up; its finish() clears it. */
    public static boolean hasShowLoginDialog = false;

    /** Coins are asked for until a reply clears this. */
    private static boolean isNeedCoinUpdate = true;

    private static SocketHeartBeat mSocketHeartBeat;
    private static LoginHelper mLoginHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        initBuildConfig();
        App.setContext(mContext);
        WhiteBoardActivity.init(mContext);
    }

    /**
     * Fills config.BuildConfig from the generated BuildConfig and points ServerAddressFactory at
     * the stored server type (Publish unless the hidden setting chose Develop). login's AppConfig
     * reads serverType when its class loads, so this runs first.
     */
    private void initBuildConfig() {
        BuildConfig.DEBUG = com.dralatro.justalkstudent.BuildConfig.DEBUG;
        BuildConfig.APPLICATION_ID = com.dralatro.justalkstudent.BuildConfig.APPLICATION_ID;
        BuildConfig.BUILD_TYPE = com.dralatro.justalkstudent.BuildConfig.BUILD_TYPE;
        BuildConfig.FLAVOR = com.dralatro.justalkstudent.BuildConfig.FLAVOR;
        BuildConfig.VERSION_CODE = com.dralatro.justalkstudent.BuildConfig.VERSION_CODE;
        BuildConfig.VERSION_NAME = com.dralatro.justalkstudent.BuildConfig.VERSION_NAME;
        BuildConfig.CHANNEL = com.dralatro.justalkstudent.BuildConfig.CHANNEL;

        int serverType = getSharedPreferences("ServerType", MODE_PRIVATE).getInt("server", SERVER_PUBLISH);
        ServerAddressFactory.SetEnvironmentType(serverType == SERVER_DEVELOP ? ServerType.Develop : ServerType.Publish);
        BuildConfig.serverType = serverType;
        AppConfig.serverType = serverType;
        LogManager.i(TAG, "server type:" + serverType);
    }

    public static Context getContext() {
        return mContext;
    }

    public static MainActivity getmMainActivity() {
        return mMainActivity;
    }

    public static void setmMainActivity(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    public static boolean isIsNeedCoinUpdate() {
        return isNeedCoinUpdate;
    }

    public static void setIsNeedCoinUpdate(boolean needCoinUpdate) {
        isNeedCoinUpdate = needCoinUpdate;
    }

    /**
     * Starts the 5 s heartbeat once; HeartBeatReceiver sends socket 101 on each beat. The
     * broadcast is the app's own, so the receiver is registered here and not exported.
     */
    public static synchronized void initSocketHeart() {
        if (mSocketHeartBeat != null) {
            return;
        }
        IntentFilter filter = new IntentFilter(SocketHeartBeat.ACTION_HEARTBEAT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(new HeartBeatReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(new HeartBeatReceiver(), filter);
        }
        mSocketHeartBeat = new SocketHeartBeat(mContext);
    }

    /**
     * True when the socket says this account logged in elsewhere ("-110"); the first time, the
     * repeat-login dialog comes up over whatever is showing.
     */
    public static boolean isAccountRepeatLogin(BaseProcessor processor) {
        boolean repeat = AnalysisProcessorUtils.isAccountRepeatLogin(processor);
        if (repeat && !hasShowLoginDialog) {
            hasShowLoginDialog = true;
            Intent intent = new Intent(mContext, LoginDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        return repeat;
    }

    /**
     * Logs in to the call service with the account's call name and code.
     */
    public static void loginCyvabex() {
        getLoginHelper().LoginCyvabex(PersonalCenterHelper.getJusLoginName(),
                PersonalCenterHelper.getJusValidCode());
    }

    public static void logoutCyvabex() {
        getLoginHelper().loginOut();
    }

    /**
     * Drops the call-login receivers (the service logged the account out); the next login
     * registers them again.
     */
    public static synchronized void unregisterLoginBroadcast() {
        if (mLoginHelper != null) {
            mLoginHelper.unregisterReceivers();
            mLoginHelper = null;
        }
    }

    private static synchronized LoginHelper getLoginHelper() {
        if (mLoginHelper == null) {
            mLoginHelper = new LoginHelper(mContext);
            mLoginHelper.registerReceivers();
            mLoginHelper.setLoginListener(new LoginHelper.SimpleLoginListener());
        }
        return mLoginHelper;
    }
}
