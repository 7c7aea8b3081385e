/*
 * Robolectric tests that start the main screen, switch to the me tab and follow its buttons to the
 * help list and a help page, to the feedback chat and to the student discussion. Each test builds
 * the next screen itself from the intent the previous one recorded, using next to take that intent
 * and check its target class. The main screen lives in the controller that
 * MessageActivityTest.start keeps, and the @After method hands it to MessageActivityTest.stop,
 * which destroys it and logs out. meTab resets the click guard before each start. adapter unwraps
 * list adapters so items can be read, and feedbackId asks the feedback service over HTTP for the
 * id the app stored.
 */
package com.dralatro.oneononetutor.activities.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.login.config.AppConfig;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.adapter.CommentChatAdapter;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.yu.feekbackandcomment.activity.SubmitActivity;
import com.dralatro.yu.feekbackandcomment.adapter.FeedbackChatAdapter;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;

import cn.dorvemex.android.ShadowSumCheck;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Help pages, feedback as a chat, and the student discussion, each from the me tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class HelpActivityTest {

    /**
     * Runs after every test, even a failing one, so the next test starts with no main screen and
     * no logged-in user.
     */
    @After
    public void logOut() {
        MessageActivityTest.stop();
    }

    @Test
    public void helpOpensAPage() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.help_and_feedback).performClick();
        // Robolectric only records the intent a click starts, so the help screen is built and set
        // up from that recorded intent.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next(main, HelpActivity.class)).setup().get();
        final ListView list = (ListView) help.findViewById(com.jit.video.R.id.listView);
        // The list is filled asynchronously; waitFor polls this condition until it holds.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // The list has the window below the bar (the bar with its right action keeps its own height).
        assertTrue(list.getHeight() > 0);
        // Tapping the first row records an intent for HelpContentActivity, which next then takes
        // and checks.
        shadowOf(list).performItemClick(0);
        HelpContentActivity page = Robolectric.buildActivity(HelpContentActivity.class,
                next(help, HelpContentActivity.class)).setup().get();
        // Runs the posted main-thread work, including the web view's load, before the loaded URL
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://server.example:8106/v1/helper/page/"));

        // Logged out, feedback asks for the login first.
        help.findViewById(R.id.right_action).performClick();
        // This test never logged in, so the action starts LoginActivity instead of the chat. A
        // missing extra would read as the default 0 and fail the comparison.
        assertEquals(17479, next(help, LoginActivity.class).getIntExtra("after_login_start", 0));
    }

    @Test
    public void feedbackIsSentAndItsReplyShows() throws Exception {
        MainActivity main = meTab();
        // The login screen keeps the phone as the user name before it logs in.
        PersonalCenterHelper.setUsername(TestSupport.PHONE);
        TestSupport.logIn(main, TestSupport.PHONE, TestSupport.PASSWORD);
        main.findViewById(R.id.help_and_feedback).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next(main, HelpActivity.class)).setup().get();
        // Logged in, the same action opens the feedback chat directly.
        help.findViewById(R.id.right_action).performClick();
        // The intent is kept so the chat can be built a second time from it after the reply
        // exists.
        Intent open = next(help, MoreActivity.class);
        Activity chat = Robolectric.buildActivity(MoreActivity.class, open).setup().get();
        EditText input = (EditText) chat.findViewById(com.dralatro.yu.feekbackandcomment.R.id.input_edit);
        Button send = (Button) chat.findViewById(com.dralatro.yu.feekbackandcomment.R.id.send_feedback_btn);
        // Blank feedback cannot be sent.
        input.setText("   ");
        // Three spaces count as blank, so the send button stays disabled.
        assertFalse(send.isEnabled());
        input.setText("老师讲得太快了");
        send.performClick();
        // Read only after logIn, since the service lists feedback per user id.
        final String uid = PersonalCenterHelper.getUserid();
        // Sending runs in the background; the service lists no id for this user until the post has
        // arrived.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return feedbackId(uid) != null;
            }
        });
        // The id comes back as a digit string from the regex, so it is parsed before the backend
        // replies to it.
        TestSupport.backend().replyFeedback(Integer.parseInt(feedbackId(uid)), "已经转告老师");

        // Opened again, the chat shows the question and, below it, the reply.
        final Activity again = Robolectric.buildActivity(MoreActivity.class, open).setup().get();
        final ListView list = (ListView) again.findViewById(com.dralatro.yu.feekbackandcomment.R.id.feedback_list);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The chat asks the server 300 ms after it shows what it stored.
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                // The type check guards the cast below. A count of 2 is the question plus the
                // reply.
                return adapter(list) instanceof FeedbackChatAdapter && adapter(list).getCount() == 2;
            }
        });
        FeedbackChatAdapter chatAdapter = (FeedbackChatAdapter) adapter(list);
        // Item 0 is the question and item 1 is the reply, which matches the order shown in the
        // chat.
        assertEquals("老师讲得太快了", chatAdapter.getItem(0).getSendContent());
        assertEquals("已经转告老师", chatAdapter.getItem(1).getSendContent());
    }

    @Test
    public void commentIsWrittenAndAppearsInTheDiscussion() throws Exception {
        MainActivity main = meTab();
        TestSupport.logIn(main, TestSupport.PHONE, TestSupport.PASSWORD);
        // The discussion opens MoreActivity as well, the same class as the feedback chat, started
        // with a different intent.
        main.findViewById(R.id.discuss).performClick();
        Activity discuss = Robolectric.buildActivity(MoreActivity.class, next(main, MoreActivity.class)).setup().get();
        // Lets the discussion screen finish its posted setup before its add button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        discuss.findViewById(R.id.comment_add).performClick();
        // Kept so the same intent can be passed to receiveResult later, as the request this result
        // answers.
        Intent write = next(discuss, SubmitActivity.class);
        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class, write).setup().get();
        EditText edit = (EditText) submit.findViewById(com.dralatro.yu.feekbackandcomment.R.id.comment_edit);
        // The soft keyboard types text into it only with the text class set.
        assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType() & InputType.TYPE_MASK_CLASS);
        edit.setText("大家好，我是新同学");
        submit.findViewById(com.dralatro.yu.feekbackandcomment.R.id.submit_comment).performClick();
        final SubmitActivity s = submit;
        // The submit screen finishes only once the post is done, so the test polls isFinishing
        // instead of checking once.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return s.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
        // Robolectric does not pass results back between screens built separately, so the
        // discussion gets the RESULT_OK here by hand.
        shadowOf(discuss).receiveResult(write, Activity.RESULT_OK, null);
        final ListView list = (ListView) discuss.findViewById(R.id.comment_list);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The new comment is expected as the last item, after any comments that were
                // already there.
                CommentChatAdapter a = (CommentChatAdapter) adapter(list);
                return a != null && a.getCount() > 0
                        && a.getData().get(a.getCount() - 1).getContent().equals("大家好，我是新同学");
            }
        });
    }

    /** The main screen on the me tab. */
    static MainActivity meTab() throws Exception {
        // The taps' 180 ms guard keeps its last time across tests, while each test's clock starts anew.
        Field last = AppConfig.class.getDeclaredField("mLastClickTime");
        // The field is private, so access is opened first. It is set on the instance that
        // getApConfig returns.
        last.setAccessible(true);
        // A last time of -1000000 ms puts any click at least 1000000 ms after it, which is far
        // past the 180 ms guard.
        last.setLong(AppConfig.getApConfig(), -1000000L);
        // start keeps the controller in MessageActivityTest.running, so the @After method can stop
        // it.
        MainActivity main = MessageActivityTest.start();
        main.findViewById(R.id.tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call returns the following
     * one. If nothing was started, the intent is null and getComponent throws, which fails the
     * test.
     */
    static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * A list with headers or footers wraps its adapter in a HeaderViewListAdapter. The loop then
     * removes any number of BaseAdapterDecorator layers to reach the adapter that holds the data.
     * A list with no adapter yields null.
     */
    static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        while (a instanceof BaseAdapterDecorator) {
            a = ((BaseAdapterDecorator) a).getDecoratedBaseAdapter();
        }
        return a;
    }

    /** The id of the user's newest feedback on the service, or null. */
    static String feedbackId(String uid) throws Exception {
        // The user is picked by the uid request header rather than by the URL.
        HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/api/Feedback/feedbacks/dream").openConnection();
        c.setRequestProperty("uid", uid);
        InputStream in = c.getInputStream();
        // The delimiter \A matches only at the start of input, so next() returns the whole body.
        // An empty body makes next() throw.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // Every "id":digits match is visited and the last one wins. The method returns null when
        // the body has no match.
        Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(body);
        String id = null;
        while (m.find()) {
            id = m.group(1);
        }
        return id;
    }
}
