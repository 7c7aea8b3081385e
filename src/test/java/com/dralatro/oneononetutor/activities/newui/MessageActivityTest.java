/*
 * Robolectric tests of the message screen opened from the bell, covering both the logged-in and
 * the logged-out user. The logged-in test seeds 21 messages on the backend and waits for the red
 * point and the stored unread total. It then loads the first page and the next one, opens a row,
 * checks that the question tab reloads on resume, and expects the total to drop after leaving. The
 * logged-out test opens a public message's page and the login offer. start and stop are static and
 * share running with HelpActivityTest, so the tests in both files begin from a fresh process with
 * the app's task in front. row and items read list rows without counting header and footer views.
 */
package com.dralatro.oneononetutor.activities.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.bean.BaseMessageDetailBean;
import com.dralatro.oneononetutor.fragment.QAMsgFragment;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.oneononetutor.util.PersonalCacheUtil;

import cn.dorvemex.android.ShadowSumCheck;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The bell's message screen, its paging, opening and read marks, the unread counts and red point. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class MessageActivityTest {

    /**
     * Static, so HelpActivityTest's start and stop use the same controller as these tests.
     */
    static ActivityController<MainActivity> running;

    @After
    public void logOut() {
        stop();
    }

    /** Closes the main screen of a test (its socket listener and events) and logs out. */
    public static void stop() {
        // When no screen is running, stop only logs out.
        if (running != null) {
            running.pause().stop().destroy();
            running = null;
        }
        PersonalCenterHelper.clear();
    }

    @Test
    public void systemMessagesListPageOpenAndTurnRead() throws Exception {
        final MainActivity main = start();
        TestSupport.logIn(main, TestSupport.PHONE, TestSupport.PASSWORD);
        final String uid = PersonalCenterHelper.getUserid();
        // 21 messages are one more than the first page holds, which is 20 as the wait below
        // checks, so a second page is needed.
        for (int i = 0; i < 21; i++) {
            TestSupport.backend().addMessage(uid, 1, "601", "消息" + i);
        }
        // The pushes and the total request light the bell's red point.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits for at least 21 rather than exactly 21, since the stored total
                // can also include messages not seeded here.
                return main.findViewById(R.id.red_point).getVisibility() == View.VISIBLE
                        && PersonalCacheUtil.getSysUnReadMessageTotal(main, uid) >= 21;
            }
        });
        // Saved so that, after leaving, the test can require exactly one fewer.
        final int unread = PersonalCacheUtil.getSysUnReadMessageTotal(main, uid);

        main.findViewById(R.id.main_alarm).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        final ListView list = (ListView) c.get().findViewById(com.jit.video.R.id.listView);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first page shows exactly 20 items.
                return items(list) == 20;
            }
        });
        // The first page is full: scrolling to its end fetches the rest (the one left and the public ones).
        list.setSelection(list.getCount() - 1);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric does not scroll by itself, so the idle scroll state 0 is passed to
                // the listener on every poll. The count of 23 is 20 plus the one personal message
                // left plus at least two public ones.
                shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
                return items(list) >= 23;
            }
        });
        // Newest first: the personal messages, then the public ones; the oldest one carries a page.
        View plain = row(list, 0);
        // Each row's tag holds its bean. Seeded as 消息0 to 消息20, the newest is 消息20.
        BaseMessageDetailBean first = (BaseMessageDetailBean) plain.getTag();
        assertEquals("消息20", first.getMessageText());
        assertTrue(first.getUrl().isEmpty());
        // If this click started a screen, the pop below would return it instead of the page, and
        // its checks would fail.
        plain.performClick();
        BaseMessageDetailBean paged = (BaseMessageDetailBean) row(list, items(list) - 1).getTag();
        assertFalse(paged.getUrl().isEmpty());
        row(list, items(list) - 1).performClick();
        Intent open = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MessageContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(paged.getUrl(), open.getStringExtra("url"));

        // The question tab lists its messages; coming back to the screen loads them again onto the recycled rows.
        TestSupport.backend().addMessage(uid, 2, "503", "问答消息1");
        c.get().findViewById(R.id.tab_qa_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The question tab's fragment is found by its simple class name, and its list inside its
        // view.
        final ListView qa = (ListView) c.get().getSupportFragmentManager()
                .findFragmentByTag(QAMsgFragment.class.getSimpleName()).getView().findViewById(com.jit.video.R.id.listView);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(qa) == 1;
            }
        });
        TestSupport.backend().addMessage(uid, 2, "503", "问答消息2");
        // Pausing and resuming the screen makes it load the question messages again.
        c.pause().resume();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(qa) == 2;
            }
        });

        // Leaving the screen asks for the totals again: one message less is unread.
        c.pause().stop().destroy();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PersonalCacheUtil.getSysUnReadMessageTotal(main, uid) == unread - 1;
            }
        });
    }

    @Test
    public void loggedOutListShowsThePublicMessagesAndTheirPage() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.main_alarm).performClick();
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        final ListView list = (ListView) c.get().findViewById(com.jit.video.R.id.listView);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Logged out, the list shows only public messages; at least two are expected.
                return items(list) >= 2;
            }
        });
        // The last row is the one with a page URL, and the test reads that URL from the row's tag.
        View paged = row(list, items(list) - 1);
        String url = ((BaseMessageDetailBean) paged.getTag()).getUrl();
        paged.performClick();
        Intent open = shadowOf(c.get()).getNextStartedActivity();
        MessageContentActivity page = Robolectric.buildActivity(MessageContentActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page's title goes to the action bar.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "签到活动");
        assertEquals("签到活动", ((TextView) page.findViewById(com.dralatro.libshare.R.id.title)).getText().toString());

        // The question messages need a login: the tab offers it and goes on to them afterwards.
        c.get().findViewById(R.id.tab_qa_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View qa = c.get().getSupportFragmentManager().findFragmentByTag(QAMsgFragment.class.getSimpleName()).getView();
        assertEquals(View.VISIBLE, qa.findViewById(R.id.no_login_view).getVisibility());
        qa.findViewById(R.id.login_now).performClick();
        Intent login = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login is started with a different after_login_start value than the one the help
        // screen uses.
        assertEquals(17489, login.getIntExtra("after_login_start", 0));
    }

    /** The app in front, as Android reports its own task, so that socket pushes are handled. */
    public static MainActivity start() throws Exception {
        // Resets process-wide state before the screen is built.
        TestSupport.freshProcess();
        TestSupport.backend();
        TestSupport.runningTask(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Stored so that stop can later destroy this screen.
        running = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = running.get();
        TestSupport.waitForUi(main);
        // First run: the coin guide covers the tabs until "I see" is tapped.
        if (main.findViewById(R.id.coin_guide_i_see) != null) {
            main.findViewById(R.id.coin_guide_i_see).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Adapter positions count header rows, so i is shifted past them. A new row view is built with
     * no recycled view, and its item_parent, the view that carries the bean as its tag, is
     * returned.
     */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list).findViewById(R.id.item_parent);
    }

    static int items(ListView list) {
        ListAdapter a = list.getAdapter();
        // The count leaves out header and footer views. A list without an adapter counts as 0, so
        // polls can run before the list is loaded.
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
