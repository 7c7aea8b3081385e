/*
 * Drives MainActivity under Robolectric with the ShadowSumCheck shadow and checks the
 * online-teachers tab: its rows, their local cache, the banner, row taps, the call button and the
 * reservation button. openTeachersTab calls TestSupport.backend() and keeps the activity
 * controller in the static main field. tearDown reads that field to remove the tab fragment, then
 * clears the login helper and FamousTeacherClassFragment.reservationMap. The public static helpers
 * (openTeachersTab, waitFor, logIn, tap, row, dialogText, texts) are the building blocks of each
 * test. row rebuilds a row view from the adapter on every call, so a tap acts on a view bound to
 * the list's current data.
 */
package com.dralatro.oneononetutor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.oneononetutor.R;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.activities.WhiteBoardActivity;
import com.dralatro.oneononetutor.activities.newui.BannerContentActivity;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.activities.newui.ReservationActivity;
import com.dralatro.oneononetutor.activities.newui.TeacherDetailActivity;
import com.dralatro.oneononetutor.bean.TeacherBean;
import com.dralatro.oneononetutor.helper.DatabaseDealHelper;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.oneononetutor.util.CacheUtils;

import cn.dorvemex.android.ShadowSumCheck;
import net.sourceforge.simcpux.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The online teachers tab as the main screen shows it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class FamousTeacherClassFragmentTest {

    /** The click guard keeps its last click time across tests while the looper clock starts again. */
    @Before
    public void setUp() throws Exception {
        // The field is private and static, so reflection is needed to reach it, and set(null,
        // null) passes no instance and writes null as the value.
        Field config = com.dralatro.login.config.AppConfig.class.getDeclaredField("apConfig");
        config.setAccessible(true);
        config.set(null, null);
    }

    /**
     * Static so that the static openTeachersTab can record the controller and tearDown can reach
     * it. It is reset to null after each test, so a test that never opened the tab skips the
     * fragment cleanup.
     */
    private static ActivityController<MainActivity> main;

    /** The tab is removed again, so it stops polling and drops its local receivers ("tutor") before the next test. */
    @After
    public void tearDown() {
        if (main != null) {
            // The tab is looked up by its simple class name used as the tag. If MainActivity added
            // no fragment under that tag, nothing is removed.
            android.support.v4.app.Fragment tab = main.get().getSupportFragmentManager()
                    .findFragmentByTag(FamousTeacherClassFragment.class.getSimpleName());
            if (tab != null) {
                // commitNowAllowingStateLoss runs the removal at once instead of on a later looper
                // pass, and does not throw if the activity has already saved its state.
                main.get().getSupportFragmentManager().beginTransaction().remove(tab).commitNowAllowingStateLoss();
            }
            main = null;
        }
        // Both are statics that outlive the test. A leftover reservationMap entry would make
        // waitReserved in a later test return at once.
        PersonalCenterHelper.clear();
        FamousTeacherClassFragment.reservationMap.clear();
    }

    /** Starts the app, taps the first-run coin guide away and waits for the teacher rows. */
    public static MainActivity openTeachersTab() throws Exception {
        // The backend is prepared before the activity is built, so the requests MainActivity makes
        // while starting find it in place.
        TestSupport.backend();
        // A device lists the app's own task first; the push listener reads it.
        TestSupport.runningTask(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        // setup() takes the activity through create, start, resume and visible before the UI wait.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = main.get();
        TestSupport.waitForUi(activity);
        View guide = activity.findViewById(R.id.coin_guide_i_see);
        // The coin guide button is only looked for, not required, so the helper also works when
        // the guide is not shown.
        if (guide != null) {
            guide.performClick();
        }
        // Polls with the 30 s limit until the adapter holds the named teacher, so the list has
        // been filled before any test goes on.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(activity, "王明") != null;
            }
        });
        return activity;
    }

    /** As TestSupport.waitFor, for 30 s, as a lost socket reply costs the app a 10 s wait. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The second argument is the limit in seconds passed on to TestSupport.waitFor.
        TestSupport.waitFor(condition, 30);
    }

    /** Logs the seeded user in as LoginActivity does (the password kept first) and waits for the coins (103). */
    public static void logIn(MainActivity activity) throws Exception {
        // Util.sha1 hashes the same TestSupport.PASSWORD that TestSupport.logIn is given next, so
        // the stored hash and the login attempt agree.
        PersonalCenterHelper.setPass(Util.sha1(TestSupport.PASSWORD));
        TestSupport.logIn(activity, TestSupport.PHONE, TestSupport.PASSWORD);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only when the coin, turned into a string, is one or more digits.
                // An empty string fails the regex, and a null becomes "null", which fails it too,
                // so both keep the wait going.
                return String.valueOf(PersonalCenterHelper.getCoin()).matches("[0-9]+");
            }
        });
    }

    /** A user's tap: the app ignores taps less than 180 ms apart. */
    public static void tap(View view) {
        // 200 ms of looper time is more than the 180 ms gap, so two tap calls in a row are never
        // dropped by that guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        view.performClick();
    }

    /** The row the list's adapter makes for the teacher with that name, or null while the list does not hold it. */
    public static View row(MainActivity activity, String name) {
        // The list or its adapter can still be missing while the tab is being built. Returning
        // null lets a polling caller simply try again.
        ListView list = (ListView) activity.findViewById(R.id.teacher_online_list);
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items are matched by real name, and only TeacherBean items count. The first match
            // wins, so a duplicate name resolves to its earliest position.
            if (item instanceof TeacherBean && name.equals(((TeacherBean) item).getReal_name())) {
                // Passing null as convertView makes the adapter build a fresh view for that
                // position instead of reusing one, so the result is not the view shown on screen.
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /**
     * Returns "" when no dialog exists or the latest one is no longer showing, so a contains check
     * then fails instead of throwing.
     */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first and adds "|" plus the text of each TextView, buttons included.
     * For example, a title "A" above a button "B" gives "|A|B".
     */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append('|').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void teachersTabListsTheSocketTeachersAndCachesThem() throws Exception {
        MainActivity activity = openTeachersTab();
        // The second teacher must be in the same list as the first one, which openTeachersTab
        // already waited for.
        assertNotNull(row(activity, "李娜"));
        // First use: the reservation guide covers the list.
        final MainActivity main = activity;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The guide is found only through its fragment tag. Polling lets it be added some
                // time after the rows appear.
                return main.getSupportFragmentManager().findFragmentByTag("ReservationGuideFragment") != null;
            }
        });
        // The cache is keyed by the current teacher version turned into a string. An empty result
        // would mean nothing was stored under that version.
        assertFalse(DatabaseDealHelper.getInstance()
                .getTeachers(CacheUtils.getCurrentTeacherVersion(activity) + "").isEmpty());
    }

    @Test
    public void bannerShowsTheServerListAndATapFollowsItsLink() throws Exception {
        final MainActivity activity = openTeachersTab();
        // The pager is taken as the first child of the banner's first child. Any change to the
        // banner's view nesting breaks this cast.
        final ViewPager pager = (ViewPager) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.convenientBanner)).getChildAt(0)).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the adapter reports three pages. This is the count the test expects
                // from the server's banner list.
                return pager.getAdapter().getCount() == 3;
            }
        });
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Every attached page child is clicked, since the pager keeps neighbouring pages attached
        // too. The assertion reads the first activity that any of these clicks started.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BannerContentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rowTapOpensTheTeacherDetail() throws Exception {
        MainActivity activity = openTeachersTab();
        // The click goes to the row's item_parent view, not to the row root that getView returned.
        tap(row(activity, "王明").findViewById(R.id.item_parent));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void narrowScreenRefusesTheCall() throws Exception {
        MainActivity activity = openTeachersTab();
        // This test runs with the default qualifiers, unlike the wide-screen tests below, and the
        // call button then brings up the screen-too-small text.
        tap(row(activity, "王明").findViewById(R.id.connect_status));
        assertTrue(dialogText().contains(activity.getString(R.string.student_screen_not_enough_tip)));
        // A null intent means the refused call started no screen at all.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void wideScreenCallAsksForTheAudioModeOnceThenStartsTheWhiteBoard() throws Exception {
        MainActivity activity = openTeachersTab();
        // logIn waits for the coins, so the call below already runs with a logged-in user.
        logIn(activity);
        tap(row(activity, "王明").findViewById(R.id.connect_status));
        assertTrue(dialogText().contains(activity.getString(R.string.tip_set_audio_mode)));
        // Choosing cancel in the audio-mode dialog still goes on to start the whiteboard, as the
        // next assertions show.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WhiteBoardActivity.class.getName(), next.getComponent().getClassName());
        // The whiteboard receives, in its teacherID extra, the id of the teacher whose row was
        // tapped.
        assertEquals("1000000000001", next.getStringExtra("teacherID"));
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void aCallWhileLoggedOutAsksForTheLogin() throws Exception {
        MainActivity activity = openTeachersTab();
        // With no login first, the call button starts LoginActivity with an after_login_start
        // code, and that code is checked below.
        tap(row(activity, "王明").findViewById(R.id.connect_status));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(17475, next.getIntExtra("after_login_start", 0));
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void busyTeacherIsNotCalled() throws Exception {
        MainActivity activity = openTeachersTab();
        // TestSupport.logIn is called without the coin wait that the local logIn helper adds.
        TestSupport.logIn(activity, TestSupport.PHONE, TestSupport.PASSWORD);
        View button = row(activity, "李娜").findViewById(R.id.connect_status);
        // A plain performClick, with no looper idle before it, is enough here because only one
        // click is made.
        button.performClick();
        // The busy teacher gives only a toast, and the next assertion shows no screen starts.
        assertEquals(activity.getString(R.string.tip_teacher_tutoring), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Teacher ids that the reservation tests look for as keys of reservationMap and in the
     * reservation screen's extra.
     */
    private static final String LI = "1000000000002", ZHAO = "1000000000004";

    private static void waitReserved(final String teacherId) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Integer n = FamousTeacherClassFragment.reservationMap.get(teacherId);
                // A missing entry or a negative value keeps the wait going. Only a value of zero
                // or more counts as reserved.
                return n != null && n >= 0;
            }
        });
    }

    @Test
    public void reservationQueuesAndTheTeacherFreeingOpensTheReservationScreen() throws Exception {
        final MainActivity activity = openTeachersTab();
        TestSupport.logIn(activity, TestSupport.PHONE, TestSupport.PASSWORD);
        tap(row(activity, "李娜").findViewById(R.id.reservation));
        waitReserved(LI);
        // dialogText reads the latest dialog, and right after the reservation it must show the
        // success text.
        assertTrue(dialogText().contains("预约成功"));
        try {
            // The teacher's state is changed on the backend, and the finally block puts it back,
            // so a failed wait does not leave it changed for later tests.
            TestSupport.backend().setTeacher(LI, true, 0);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity
                    // below still receives it.
                    return shadowOf(activity).peekNextStartedActivity() != null;
                }
            });
        } finally {
            TestSupport.backend().setTeacher(LI, true, 1);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReservationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LI, next.getStringExtra(ReservationActivity.PARA_TEACHER_ID));
        // Only the presence of a reservation id is checked, not its value.
        assertNotNull(next.getStringExtra(ReservationActivity.PARA_RESERVATION_ID));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void reservingAnotherTeacherAsksFirstAndACancelIsConfirmed() throws Exception {
        MainActivity activity = openTeachersTab();
        // This test logs in as a different seeded phone from the other tests, with the same
        // password.
        TestSupport.logIn(activity, "13900000002", TestSupport.PASSWORD);
        tap(row(activity, "李娜").findViewById(R.id.reservation));
        waitReserved(LI);
        // Dismissing the success dialog stops it from still showing when the next dialog is read.
        ShadowDialog.getLatestDialog().dismiss();

        tap(row(activity, "赵强").findViewById(R.id.reservation));
        // Reserving a second teacher while the first is held shows a confirmation first. Its
        // confirm button, btn_certain, comes from the com.jit.video library's R class.
        assertTrue(dialogText().contains(activity.getString(R.string.reservation_tip)));
        ShadowDialog.getLatestDialog().findViewById(com.jit.video.R.id.btn_certain).performClick();
        waitReserved(ZHAO);
        ShadowDialog.getLatestDialog().dismiss();

        // A tap on the reservation button of an already reserved teacher asks to cancel instead of
        // reserving again.
        tap(row(activity, "赵强").findViewById(R.id.reservation));
        assertTrue(dialogText().contains(activity.getString(R.string.cancel_reservation_tip)));
        ShadowDialog.getLatestDialog().findViewById(com.jit.video.R.id.btn_certain).performClick();
        // The map is checked right after the click, with no wait, so the cancel must empty it on
        // the click path itself.
        assertTrue(FamousTeacherClassFragment.reservationMap.isEmpty());
    }
}
