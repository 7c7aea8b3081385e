/*
 * Opens the main screen's review tab and checks the lesson list that the backend serves from its
 * wonderful mode. openReviewTab waits until the list has rows, the no-data view shows, or the
 * retry text shows. It then lays the list out at 480x800 so that rows exist as children. tapLesson
 * sleeps past the list's 500 ms tap guard before clicking a row and returns the intent it started.
 * After each test, the backend is put back to its default mode, an empty string.
 */
package com.dralatro.oneononetutor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorvemex.android.ShadowSumCheck;

import com.dralatro.casuallook.R;
import com.dralatro.lee.TracesPlayerActivity;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.activities.newui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The "wonderful review" tab: recorded lessons from order/wonderfull, as a user opens the tab on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class CasualLookFragmentTest {

    @After
    public void serveLessons() {
        // Sets the mode back to an empty string, which serves the normal lesson list, so a fail or
        // empty mode cannot leak into the next test.
        TestSupport.backend().wonderful("");
    }

    /** Starts the main screen, taps the review tab and waits until the tab has shown a result. */
    public static View openReviewTab() throws Exception {
        TestSupport.backend();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitForUi(activity);
        activity.findViewById(com.dralatro.oneononetutor.R.id.tab_wonderful_review).performClick();
        // The list's root view is taken as the tab, so the no-data and retry views are found from
        // it as well.
        final View tab = activity.findViewById(R.id.casual_gridView).getRootView();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any of the three outcomes ends the wait; each test then checks which one it
                // expects.
                return list(tab).getCount() > 0 || shown(tab, R.id.no_data_container) || shown(tab, R.id.get_data_fail);
            }
        });
        ListView list = list(tab);
        // ListView creates row views only during layout, so without this, getChildAt returns null
        // for every position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return tab;
    }

    /**
     * Taps a lesson of the tab as a user would, and returns the intent that opens its playback. The list ignores a tap
     * within 500 ms of the one before by the wall clock, which goes on from one test to the next in a JVM.
     */
    public static Intent tapLesson(View tab, int position) throws InterruptedException {
        // 501 ms of real time clears the 500 ms guard even right after another test's tap.
        Thread.sleep(501);
        list(tab).getChildAt(position).findViewById(R.id.press).performClick();
        // The list's context is the MainActivity, so the playback intent is read from its
        // started-activity queue.
        return shadowOf((MainActivity) list(tab).getContext()).getNextStartedActivity();
    }

    static ListView list(View tab) {
        return (ListView) tab.findViewById(R.id.casual_gridView);
    }

    static boolean shown(View tab, int id) {
        return tab.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void reviewTabListsTheLessonsAndATapOpensTheirPlayback() throws Exception {
        View tab = openReviewTab();
        assertEquals(2, list(tab).getCount());
        // The app adds "老师" to the teacher's name itself.
        assertEquals("数学 | 王明老师", ((TextView) list(tab).getChildAt(0).findViewById(R.id.review_item_teacher_name)).getText().toString());
        Intent intent = tapLesson(tab, 0);
        assertEquals(TracesPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The order URL and duration are passed through as extras on the playback intent.
        assertEquals("http://server.example:8046/v1/order/201506010930000001", intent.getStringExtra("orderURL"));
        assertEquals("6000", intent.getStringExtra("duration"));
    }

    @Test
    public void theListIsCachedUntilTheListVersionChanges() throws Exception {
        assertEquals(2, list(openReviewTab()).getCount());
        // In fail mode the tab still shows the two lessons it cached before.
        TestSupport.backend().wonderful("fail");
        assertEquals(2, list(openReviewTab()).getCount());
        // The empty answer replaces the cached list and shows the no-data view.
        TestSupport.backend().wonderful("empty");
        assertTrue(shown(openReviewTab(), R.id.no_data_container));
    }

    @Test
    public void anEmptyListShowsTheNoDataView() throws Exception {
        TestSupport.backend().wonderful("empty");
        View tab = openReviewTab();
        assertTrue(shown(tab, R.id.no_data_container));
        assertEquals(0, list(tab).getCount());
    }

    @Test
    public void aFailedFetchShowsRetryAndATapOnItLoadsTheList() throws Exception {
        // The failure must show the retry text before any tap.
        TestSupport.backend().wonderful("fail");
        final View tab = openReviewTab();
        TextView retry = (TextView) tab.findViewById(R.id.get_data_fail);
        assertTrue(shown(tab, R.id.get_data_fail));
        assertEquals("没有找到内容,点击重试", retry.getText().toString());

        TestSupport.backend().wonderful("");
        // The mode is reset first, so tapping the retry text fetches the full list of two lessons
        // and hides the failure text.
        retry.performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(tab).getCount() == 2;
            }
        });
        assertTrue(!shown(tab, R.id.get_data_fail));
    }
}
