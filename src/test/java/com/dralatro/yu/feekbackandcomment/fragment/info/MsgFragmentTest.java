/*
 * Checks the personal-message screen that MainActivity.openMyMsg leads to. After logging in and
 * adding one message for the logged-in user on the backend, it follows each started Intent by
 * building the target activity with Robolectric. It first waits for the list adapter to fill and
 * then for the WebView in MsgInfoActivity to receive content.
 */
package com.dralatro.yu.feekbackandcomment.fragment.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.activities.newui.MessageActivityTest;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.activity.ActivityMoreNotAnim;
import com.dralatro.yu.feekbackandcomment.activity.MsgInfoActivity;
import com.dralatro.yu.feekbackandcomment.adapter.MsgAdapter;

import cn.dorvemex.android.ShadowSumCheck;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The library's "my messages" screen as MainActivity.openMyMsg opens it: list from the server, then a message's body. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class MsgFragmentTest {

    @After
    public void logOut() {
        // Undoes MessageActivityTest.start after every test.
        MessageActivityTest.stop();
    }

    @Test
    public void myMessagesListAndOpen() throws Exception {
        MainActivity main = MessageActivityTest.start();
        // The log-in must come first, because the message is addressed to
        // PersonalCenterHelper.getUserid(), the id of the logged-in user.
        TestSupport.logIn(main, TestSupport.PHONE, TestSupport.PASSWORD);
        TestSupport.backend().addMessage(PersonalCenterHelper.getUserid(), 1, "601", "作业提醒");
        main.openMyMsg();
        // Under Robolectric the activity is not launched. The Intent is only recorded, so the test
        // takes it and builds the target itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMoreNotAnim.class.getName(), intent.getComponent().getClassName());
        // Built from the same Intent, so every extra openMyMsg set reaches ActivityMoreNotAnim.
        final ActivityMoreNotAnim more = Robolectric.buildActivity(ActivityMoreNotAnim.class, intent).setup().get();
        final ListView list = (ListView) more.findViewById(R.id.listView);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list fills asynchronously, so the wait covers both a missing adapter and an
                // empty one.
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        MsgAdapter adapter = (MsgAdapter) list.getAdapter();
        assertEquals("作业提醒", adapter.getData().get(0).getTitle());

        // Clicking row 0 must start MsgInfoActivity for that message.
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(more).getNextStartedActivity();
        assertEquals(MsgInfoActivity.class.getName(), open.getComponent().getClassName());
        final MsgInfoActivity info = Robolectric.buildActivity(MsgInfoActivity.class, open).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the WebView has been given HTML through loadDataWithBaseURL.
                return shadowOf((android.webkit.WebView) info.findViewById(R.id.lib_fac_webView)).getLastLoadDataWithBaseURL() != null;
            }
        });
        assertTrue(shadowOf((android.webkit.WebView) info.findViewById(R.id.lib_fac_webView)).getLastLoadDataWithBaseURL().data.contains("作业提醒"));
    }
}
