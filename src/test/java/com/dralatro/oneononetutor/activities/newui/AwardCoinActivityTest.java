/*
 * Checks that the coin award screen counts up and then closes. The first test goes through the
 * whole push path: MessageActivityTest.start gives a MainActivity, the first seeded user logs in,
 * and the backend pushes a 605 with F_coin 5. The MainActivity must then start AwardCoinActivity
 * and set the system unread flag. The award screen is built from the very intent MainActivity
 * started, and the looper clock is moved so the count ends at balance + 5 and the screen finishes.
 * The second builds the screen directly with equal "from" and "to" extras. @After hands clean-up
 * to MessageActivityTest.stop.
 */
package com.dralatro.oneononetutor.activities.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.util.PersonalCacheUtil;

import cn.dorvemex.android.ShadowSumCheck;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The coin award push (605) animates the count from the balance to balance + award. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class AwardCoinActivityTest {

    @After
    public void logOut() {
        MessageActivityTest.stop();
    }

    @Test
    public void awardPushAnimatesTheCoinCount() throws Exception {
        final MainActivity main = MessageActivityTest.start();
        TestSupport.logIn(main, TestSupport.PHONE, TestSupport.PASSWORD);
        // The balance is read after login and before the push, so before + 5 is the expected end
        // of the count.
        final int before = Integer.parseInt(PersonalCenterHelper.getCoin());
        // The push goes to the logged-in user's id, with the award as the number F_coin.
        TestSupport.backend().push(PersonalCenterHelper.getUserid(), "{\"cmd\":\"605\",\"responseNo\":\"0\",\"F_coin\":5}");
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity
                // below still returns that same intent.
                Intent next = shadowOf(main).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(AwardCoinActivity.class.getName());
            }
        });
        // The 605 push also marks a system message as unread for this user.
        assertTrue(PersonalCacheUtil.getSysUnReadMessageFlag(main, PersonalCenterHelper.getUserid()));
        AwardCoinActivity award = Robolectric.buildActivity(AwardCoinActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("首次提问奖励5个金币", ((TextView) award.findViewById(R.id.coin_award_tip)).getText().toString());
        TextSwitcher switcher = (TextSwitcher) award.findViewById(R.id.switcher);
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        // With a balance of 100, for example, the switcher must show "105" once 4 s of looper time
        // have passed.
        assertEquals(String.valueOf(before + 5), shown(switcher));
        // At 7 s in all, the screen has finished on its own.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(award.isFinishing());
    }

    @Test
    public void awardOfNothingStopsAtTheBalance() {
        // The tip text travels in the extra named "test", next to the starting and ending counts.
        Intent intent = new Intent().putExtra("from", 30).putExtra("to", 30).putExtra("test", "首次提问奖励0个金币");
        AwardCoinActivity award = Robolectric.buildActivity(AwardCoinActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextSwitcher switcher = (TextSwitcher) award.findViewById(R.id.switcher);
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        // With from equal to to the count never moves, and the screen finishes within the 4 s.
        assertEquals("30", shown(switcher));
        assertTrue(award.isFinishing());
    }

    /**
     * The switcher's current view is the one on screen; the other child holds the text being
     * replaced.
     */
    private static String shown(TextSwitcher switcher) {
        return ((TextView) switcher.getCurrentView()).getText().toString();
    }
}
