/*
 * Opens ReservationActivity directly with a teacher name, a teacher id and reservation id 77, and
 * checks each way the screen ends: accept, countdown expiry, a cancel event, and a missing
 * teacher. Setup and teardown reuse FamousTeacherClassFragmentTest through an instance of it. The
 * static WhiteBoardActivity.strReservationId is cleared on both sides, so a value left by one
 * accept cannot satisfy another test's assertion.
 */
package com.dralatro.oneononetutor.activities.newui;

import static com.dralatro.oneononetutor.fragment.FamousTeacherClassFragmentTest.openTeachersTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dralatro.oneononetutor.R;
import com.dralatro.oneononetutor.activities.WhiteBoardActivity;
import com.dralatro.oneononetutor.event.CancelReserveEvent;
import com.dralatro.oneononetutor.fragment.FamousTeacherClassFragmentTest;

import cn.dorvemex.android.ShadowSumCheck;
import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The "your teacher is free" screen that the 403 push opens, with the teacher list cached. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class ReservationActivityTest {
    /**
     * Needed as an instance because the borrowed setUp and tearDown are instance methods; this
     * test class holds no other state.
     */
    private final FamousTeacherClassFragmentTest tab = new FamousTeacherClassFragmentTest();

    @Before
    public void setUp() throws Exception {
        tab.setUp();
        WhiteBoardActivity.strReservationId = null;
    }

    @After
    public void tearDown() {
        tab.tearDown();
        WhiteBoardActivity.strReservationId = null;
    }

    private static ReservationActivity open(String teacherId) throws Exception {
        // An empty id skips opening the teachers tab, so the teacher list is not cached and the
        // screen has nothing to match.
        if (!teacherId.isEmpty()) {
            openTeachersTab();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReservationActivity.class);
        intent.putExtra(ReservationActivity.PARA_TEACHER_NAME, "李老师");
        intent.putExtra(ReservationActivity.PARA_TEACHER_ID, teacherId);
        // The reservation id is carried as the string "77", which accept must copy into
        // WhiteBoardActivity's static field.
        intent.putExtra(ReservationActivity.PARA_RESERVATION_ID, "77");
        return Robolectric.buildActivity(ReservationActivity.class, intent).setup().get();
    }

    @Test
    public void acceptStartsTheWhiteBoardWithTheReservation() throws Exception {
        ReservationActivity screen = open("1000000000002");
        screen.findViewById(com.jit.video.R.id.btn_certain).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WhiteBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1000000000002", next.getStringExtra(ReservationActivity.PARA_TEACHER_ID));
        assertEquals("77", WhiteBoardActivity.strReservationId);
        // After accepting, the reservation screen closes itself once the whiteboard is started.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCountdownDeclinesAfter90Seconds() throws Exception {
        ReservationActivity screen = open("1000000000002");
        // 85 s and then 6 s make 91 s in all, one on each side of the 90 s countdown, so an early
        // or late decline fails one of the two checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(85));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCancelledReservationClosesTheScreen() throws Exception {
        ReservationActivity screen = open("1000000000002");
        // The event goes to the default EventBus; the idle below delivers it on the main looper
        // before finishing is checked.
        EventBus.getDefault().post(new CancelReserveEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPushWithoutATeacherIsRefused() throws Exception {
        ReservationActivity screen = open("");
        assertTrue(screen.isFinishing());
        // An empty teacher id closes the screen at once and shows the connection-failed toast.
        assertEquals(screen.getString(R.string.student_ConnectFailed), ShadowToast.getTextOfLatestToast());
    }
}
