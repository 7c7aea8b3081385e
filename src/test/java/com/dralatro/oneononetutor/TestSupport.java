package com.dralatro.oneononetutor;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.android.volley.toolbox.Volley;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.fragment.noview.InvokeLoginFragment;
import com.dralatro.yu.feekbackandcomment.data.RequestManager;

import net.sourceforge.simcpux.Util;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Shared by the tests: the backend stand-in, a bounded wait that lets the main looper run while answers arrive from
 * the network, and a seeded user of the stand-in logged in through the app's own headless login fragment.
 */
public final class TestSupport {
    public static final String PHONE = "13900000001";
    public static final String PASSWORD = "abc123";

    private TestSupport() {
    }

    public static standin.Backend backend() {
        return standin.Backend.start();
    }

    /**
     * Starts a test as a new process would: the click throttle, the heartbeat static and the one Volley queue (whose
     * staged requests outlive a test's looper) are fresh.
     */
    public static void freshProcess() throws Exception {
        Field last = com.dralatro.login.config.AppConfig.getApConfig().getClass().getDeclaredField("mLastClickTime");
        last.setAccessible(true);
        last.setLong(com.dralatro.login.config.AppConfig.getApConfig(), 0);
        Field beat = MainApplication.class.getDeclaredField("mSocketHeartBeat");
        beat.setAccessible(true);
        beat.set(null, null);
        RequestManager.mRequestQueue.stop();
        RequestManager.mRequestQueue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, its clock moving with the wait, until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10);
    }

    /** As waitFor, failing after the given seconds. */
    public static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + seconds + " s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the start to load the UI, which MainActivity posts from its background setup: the tabs, or on a first
     * run the coin guide over them. Until then a tap on a tab or a look for the guide races the start.
     */
    public static void waitForUi(final MainActivity main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentById(R.id.guide_container) != null
                        || main.getUiFragment() != null;
            }
        });
    }

    /** Makes top the top activity of the task a device lists first, which the socket's push and answer handlers read. */
    public static void runningTask(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Logs the user in as LoginActivity does (SHA-1 password, InvokeLoginFragment) and waits for the answer. */
    public static void logIn(FragmentActivity host, String phone, String password) throws Exception {
        backend();
        host.getSupportFragmentManager().beginTransaction()
                .add(InvokeLoginFragment.newInstance(phone, Util.sha1(password)), "login").commitAllowingStateLoss();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PersonalCenterHelper.getLoginStatus() == PersonalCenterHelper.LoginStatus.loginned
                        || PersonalCenterHelper.getLoginStatus() == PersonalCenterHelper.LoginStatus.loginFailed;
            }
        });
    }
}
