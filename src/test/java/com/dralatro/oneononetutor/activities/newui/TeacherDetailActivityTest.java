/*
 * Opens TeacherDetailActivity by tapping the teacher row named 王明 on the teachers tab. It reuses
 * FamousTeacherClassFragmentTest's setup, teardown and helpers for opening the tab, tapping,
 * reading texts and waiting. The tests check the intro and video playback, the tutoring call that
 * reaches the whiteboard after the audio-mode dialog, and the screen closing when no password is
 * stored.
 */
package com.dralatro.oneononetutor.activities.newui;

import static com.dralatro.oneononetutor.fragment.FamousTeacherClassFragmentTest.dialogText;
import static com.dralatro.oneononetutor.fragment.FamousTeacherClassFragmentTest.openTeachersTab;
import static com.dralatro.oneononetutor.fragment.FamousTeacherClassFragmentTest.row;
import static com.dralatro.oneononetutor.fragment.FamousTeacherClassFragmentTest.tap;
import static com.dralatro.oneononetutor.fragment.FamousTeacherClassFragmentTest.texts;
import static com.dralatro.oneononetutor.fragment.FamousTeacherClassFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.oneononetutor.R;
import com.dralatro.oneononetutor.activities.WhiteBoardActivity;
import com.dralatro.oneononetutor.fragment.FamousTeacherClassFragmentTest;
import com.jit.video.PlayActivity;

import cn.dorvemex.android.ShadowSumCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The teacher detail screen as a teacher row opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class TeacherDetailActivityTest {
    /**
     * Held as an instance so its instance setUp and tearDown can run around each test here.
     */
    private final FamousTeacherClassFragmentTest tab = new FamousTeacherClassFragmentTest();

    @Before
    public void setUp() throws Exception {
        tab.setUp();
    }

    @After
    public void tearDown() {
        tab.tearDown();
    }

    private static TeacherDetailActivity openDetail(MainActivity main) {
        // Taps the row's item_parent view, since that view starts the detail screen; the started
        // intent is then popped from main.
        tap(row(main, "王明").findViewById(R.id.item_parent));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup().get();
    }

    @Test
    public void detailShowsTheIntroAndAShowVideoPlays() throws Exception {
        TeacherDetailActivity detail = openDetail(openTeachersTab());
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("王明") && shown.contains("高中数学教师"));

        tap(detail.findViewById(R.id.teacher_show_btn));
        final TeacherDetailActivity screen = detail;
        // Waits until the show list exists, has exactly two items and has bound its first holder;
        // clicking before the holder exists would hit a null.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) screen.findViewById(R.id.teacher_show_list);
                return list != null && list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.teacher_show_list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_img).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
        // findVideo searches the player's window for its VideoView; the shadow reports the URI it
        // was given, which must be an http address.
        assertTrue(shadowOf(findVideo(player.getWindow().getDecorView())).getVideoURIString().startsWith("http://"));
    }

    /**
     * Depth-first search that returns the first VideoView found, or null if the tree has none.
     */
    private static VideoView findVideo(android.view.View v) {
        if (v instanceof VideoView) {
            return (VideoView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                VideoView found = findVideo(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs with a landscape 800x480 dp configuration.
     */
    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void wantTutoringGoesThroughTheTabsCallChecksToTheWhiteBoard() throws Exception {
        MainActivity main = openTeachersTab();
        FamousTeacherClassFragmentTest.logIn(main);
        TeacherDetailActivity detail = openDetail(main);
        tap(detail.findViewById(R.id.dialog_start_tutor_btn));
        // The tutoring tap must first show the audio-mode tip dialog.
        assertTrue(dialogText().contains(detail.getString(R.string.tip_set_audio_mode)));
        // Cancelling the audio-mode dialog still lets the call go on; after idling, the whiteboard
        // is started from main, not from the detail screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WhiteBoardActivity.class.getName(), next.getComponent().getClassName());
        // The teacherID extra must carry the tapped teacher's id.
        assertEquals("1000000000001", next.getStringExtra("teacherID"));
    }

    @Test
    public void wantTutoringWithoutAStoredPasswordJustCloses() throws Exception {
        TeacherDetailActivity detail = openDetail(openTeachersTab());
        // Cleared after the detail has opened, so only the tutoring tap meets the missing
        // password.
        PersonalCenterHelper.clear();
        tap(detail.findViewById(R.id.dialog_start_tutor_btn));
        assertTrue(detail.isFinishing());
    }
}
