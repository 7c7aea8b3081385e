/*
 * Robolectric tests of the launcher screen: the first-run coin guide, tab switching and the action
 * bar that follows the shown tab. They also cover exiting on a second back press, guarded by held
 * reservations, and what happens to teacher pushes on the socket in the foreground, in the
 * background and on a tablet. Each test builds MainActivity through start, which records the
 * controller in started. The @After method destroys every recorded controller and clears the
 * static reservation map and the login, since these outlive a single test. Socket tests first set
 * the task and process state that Android reports, then log in and push a frame through
 * logInAndPush.
 */
package com.dralatro.oneononetutor.activities.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.dorvemex.android.ShadowSumCheck;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.fragment.CasualLookFragment;
import com.dralatro.oneononetutor.fragment.FamousTeacherClassFragment;
import com.dralatro.oneononetutor.fragment.MyFragment;
import com.dralatro.oneononetutor.fragment.about.CoinGuideFragment;
import com.dralatro.oneononetutor.square.fragment.QuestionSquareFragment;
import com.dralatro.oneononetutor.util.CacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The main screen behind the authenticity check: guide, tabs, action bar, back-twice exit, socket pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class MainActivityTest {

    /**
     * Every controller built by a test goes in here so tearDown can destroy it. A test that
     * destroys one itself must remove it first.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @After
    public void tearDown() {
        // The lifecycle is run in the order Android uses: pause, then stop, then destroy.
        for (ActivityController<MainActivity> c : started) {
            c.pause().stop().destroy();
        }
        // The map is static, so an entry from one test would otherwise still hold a reservation in
        // the next.
        FamousTeacherClassFragment.reservationMap.clear();
        PersonalCenterHelper.clear();
    }

    /** Starts the launcher as Android does and waits for the start sequence to load the UI. */
    private MainActivity start(boolean firstRun) throws Exception {
        // Called only for its effect, before the activity is built; the returned backend is not
        // used here.
        TestSupport.backend();
        // The first-run flag decides whether the coin guide covers the tabs when the screen
        // starts.
        CacheUtils.saveIsFirstEnterApp(RuntimeEnvironment.getApplication(), firstRun);
        // setup takes the activity through create, start and resume.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        MainActivity activity = c.get();
        TestSupport.waitForUi(activity);
        return activity;
    }

    private static void tap(MainActivity activity, int tabId) {
        activity.findViewById(tabId).performClick();
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void coinGuideShowsOnFirstRunOnlyAndISeeOpensTheTabs() throws Exception {
        MainActivity first = start(true);
        // On first run the guide fills its container and no tab fragment is shown yet.
        assertTrue(first.getSupportFragmentManager().findFragmentById(R.id.guide_container) instanceof CoinGuideFragment);
        assertNull(first.getUiFragment());

        // The button removes the guide, shows the first tab and clears the first-run flag.
        first.findViewById(R.id.coin_guide_i_see).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(first.getSupportFragmentManager().findFragmentById(R.id.guide_container));
        assertTrue(first.getUiFragment() instanceof FamousTeacherClassFragment);
        assertFalse(CacheUtils.getIsFirstEnterApp(first));

        // Removed from started before it is destroyed, so tearDown does not destroy it a second
        // time.
        started.remove(0).pause().stop().destroy();
        // Built directly rather than through start, so the flag stays false, as the guide left it.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(again);
        final MainActivity second = again.get();
        // Waits for the first tab to appear, without the guide this time.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.getUiFragment() != null;
            }
        });
        assertNull(second.getSupportFragmentManager().findFragmentById(R.id.guide_container));
        assertTrue(second.getUiFragment() instanceof FamousTeacherClassFragment);
    }

    @Test
    public void tabsSwitchAddingEachFragmentOnceAndHidingTheOthers() throws Exception {
        MainActivity activity = start(false);
        // Kept so the test can check that the same instance comes back rather than a new one.
        Fragment online = activity.getUiFragment();
        assertTrue(online instanceof FamousTeacherClassFragment);

        tap(activity, R.id.tab_wonderful_review);
        assertTrue(activity.getUiFragment() instanceof CasualLookFragment);
        // Switching hides the previous tab; it does not remove it.
        assertTrue(online.isHidden());
        tap(activity, R.id.tab_question_square);
        assertTrue(activity.getUiFragment() instanceof QuestionSquareFragment);
        tap(activity, R.id.tab_me);
        assertTrue(activity.getUiFragment() instanceof MyFragment);
        // Tab fragments are looked up by their simple class name.
        assertTrue(activity.getTabFragment(QuestionSquareFragment.class.getSimpleName()).isHidden());

        tap(activity, R.id.tab_online_teacher);
        assertSame(online, activity.getUiFragment());
        // After visiting all four tabs and returning to the first, there are exactly four tab
        // fragments: none was added twice.
        assertEquals(4, countTabFragments(activity));

        // Opened from elsewhere (the online tab's "go to casual look"), the review tab is marked,
        // so tapping "online" afterwards switches back.
        activity.loadWonderfulReviewExternal();
        assertTrue(activity.getUiFragment() instanceof CasualLookFragment);
        tap(activity, R.id.tab_online_teacher);
        assertSame(online, activity.getUiFragment());
    }

    /**
     * Counts only fragments of the four tab classes. Any other fragment in the manager, such as
     * the guide, is ignored.
     */
    private static int countTabFragments(MainActivity activity) {
        int n = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FamousTeacherClassFragment || f instanceof CasualLookFragment
                    || f instanceof QuestionSquareFragment || f instanceof MyFragment) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void actionBarFollowsTheShownTab() throws Exception {
        MainActivity activity = start(false);
        // The online tab shows the app name as its title, the sign action on the right and the
        // bell.
        assertEquals(activity.getString(com.jit.video.R.string.app_name), title(activity));
        TextView action = (TextView) activity.findViewById(R.id.right_action);
        assertEquals(activity.getString(R.string.sign_title), action.getText().toString());
        assertTrue(activity.findViewById(R.id.main_alarm).isShown());

        tap(activity, R.id.tab_me);
        // Bar updates are posted, so the looper is idled before each read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.student_my), title(activity));
        assertEquals(activity.getString(R.string.student_recharge), action.getText().toString());
        // The review tab has its own bar, with no action, on its first show and when shown again.
        tap(activity, R.id.tab_wonderful_review);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("精彩回放", title(activity));
        // isShown is false when the view or any ancestor is not visible.
        assertFalse(action.isShown());

        tap(activity, R.id.tab_question_square);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.question_square), title(activity));

        tap(activity, R.id.tab_online_teacher);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.sign_title), action.getText().toString());
        tap(activity, R.id.tab_wonderful_review);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("精彩回放", title(activity));
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsAndAsksFirstWhenReservationsAreHeld() throws Exception {
        MainActivity activity = start(false);
        // The first press only shows the toast asking for a second press.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.student_repress_back_button_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        FamousTeacherClassFragment.reservationMap.put("t1", 1);
        // No simulated time passes between presses, so this one falls within two seconds of the
        // first. A held reservation makes it open the confirmation dialog instead of exiting.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(activity.exitEnsureReservation.isShowing());

        FamousTeacherClassFragment.reservationMap.clear();
        // With the map empty, another press in time finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Logs the seeded user in, then pushes the frame (again, until the socket knows the user) until done holds. */
    private static void logInAndPush(MainActivity activity, String json, final Callable<Boolean> done) throws Exception {
        TestSupport.logIn(activity, TestSupport.PHONE, TestSupport.PASSWORD);
        // The backend's id for the seeded phone, which replaces the UID placeholder in the frame.
        final String uid = TestSupport.backend().uid(TestSupport.PHONE);
        final String frame = json.replace("UID", uid);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The frame is sent again on every poll, because a push sent before the socket
                // knows the user is lost. The 100 ms sleep gives the socket's thread time to
                // deliver it, and idle runs the main-thread handlers before done is checked.
                TestSupport.backend().push(uid, frame);
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                return done.call();
            }
        });
    }

    @Test
    public void reservationAnswerPushedOnTheSocketOpensTheReservationScreen() throws Exception {
        // The app's own task is reported in front, so the app counts as foreground and the push
        // opens a screen.
        TestSupport.runningTask(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainActivity activity = start(false);
        final ShadowActivity shadow = shadowOf(activity);
        final Intent[] next = new Intent[1];
        logInAndPush(activity, "{\"cmd\":\"403\",\"F_studentId\":\"UID\",\"F_teacherId\":\"t1\","
                + "\"F_teacherRealName\":\"王老师\",\"F_bespeakId\":\"9\"}", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A one-element array holds the intent, because the anonymous class cannot assign
                // a local variable. Taking the intent also removes it from the queue.
                next[0] = shadow.getNextStartedActivity();
                return next[0] != null;
            }
        });
        // The extras carry the frame's teacher name and reservation id.
        assertEquals(ReservationActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("王老师", next[0].getStringExtra("teacherName"));
        assertEquals("9", next[0].getStringExtra("reservationId"));
    }

    @Test
    @Config(qualifiers = "large")
    public void reservationAnswerOnATabletStaysAsANotification() throws Exception {
        // The launcher is reported in front, so the app is in the background.
        TestSupport.runningTask(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
        MainActivity activity = start(false);
        final NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        logInAndPush(activity, "{\"cmd\":\"403\",\"F_studentId\":\"UID\",\"F_teacherId\":\"t1\","
                + "\"F_teacherRealName\":\"王老师\",\"F_bespeakId\":\"9\"}", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits for notification 18, then also expects notification 17 and no
                // started screen.
                return shadowOf(nm).getNotification(18) != null;
            }
        });
        assertNotNull(shadowOf(nm).getNotification(17));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void teacherNotificationInTheBackgroundPostsASystemNotification() throws Exception {
        // Another app (the home screen) is in front: the app is in the background.
        TestSupport.runningTask(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
        teacherCallIsASystemNotification();
    }

    @Test
    public void teacherNotificationWithTheAppsOwnTaskInTheBackgroundPostsASystemNotification() throws Exception {
        // Since API 21 the task list shows the app's own task even in the background; its process is then cached.
        TestSupport.runningTask(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The process is reported as cached, which places the app in the background even though
        // its own task is listed in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(process));
        teacherCallIsASystemNotification();
    }

    /** Starts the main screen, logs in, pushes a teacher's call (402) and expects it as system notification 16. */
    private void teacherCallIsASystemNotification() throws Exception {
        MainActivity activity = start(false);
        final NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        logInAndPush(activity, "{\"cmd\":\"402\",\"F_teacherId\":\"t1\",\"F_teacherRealName\":\"王老师\"}",
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // The test waits for any notification, then requires that the one posted
                        // has id 16.
                        return !shadowOf(nm).getAllNotifications().isEmpty();
                    }
                });
        assertNotNull(shadowOf(nm).getNotification(16));
    }
}
