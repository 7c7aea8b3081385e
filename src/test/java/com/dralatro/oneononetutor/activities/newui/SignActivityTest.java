/*
 * Covers the daily sign-in screen, the raffle reached from its ticket grid, and the me tab's coin
 * total. Each test logs in through loggedIn, which waits until the action button has a click
 * listener. Before signing, it moves the backend forward with shiftDays, so a sign made by an
 * earlier test never blocks today's. SignActivity copies are built through loaded, which waits for
 * the main layout. Coin changes are measured as differences between backend readings taken before
 * and after each action.
 */
package com.dralatro.oneononetutor.activities.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.util.CacheUtils;

import cn.dorvemex.android.ShadowSumCheck;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The daily sign-in from the online tab, the raffle with its tickets, and the coin total across the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class SignActivityTest {

    /**
     * Clears the session after each test, so the next loggedIn starts from a fresh login.
     */
    @After
    public void logOut() {
        PersonalCenterHelper.clear();
    }

    @Test
    public void signsOnceADayAndASecondSignIsRefused() throws Exception {
        MainActivity main = loggedIn(TestSupport.PHONE);
        // Moving the backend one day on makes today unsigned even if an earlier test signed the
        // same account.
        TestSupport.backend().shiftDays(1);
        String uid = PersonalCenterHelper.getUserid();
        int coins = TestSupport.backend().coins(uid);
        // The online tab's action button opens the sign-in screen; a second copy stays open unsigned.
        main.findViewById(R.id.right_action).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), intent.getComponent().getClassName());
        SignActivity sign = loaded(intent);
        // Both copies load before any sign, so the second still shows an enabled button; its tap
        // can only be refused by the server.
        SignActivity second = loaded(intent);
        final Button btn = (Button) sign.findViewById(R.id.btn_sign);
        assertTrue(btn.isEnabled());

        btn.performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !btn.isEnabled();
            }
        });
        assertEquals("已签到", btn.getText().toString());
        // Only a positive gain is required; the exact amount is left to the backend.
        int gained = TestSupport.backend().coins(uid) - coins;
        assertTrue(gained > 0);

        // The second copy's tap must bring the already-signed toast, and the total must stay at
        // coins plus the single gain.
        second.findViewById(R.id.btn_sign).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(coins + gained, TestSupport.backend().coins(uid));
    }

    @Test
    public void aTicketFromSigningDrawsThePrizeAndListsTheWinner() throws Exception {
        MainActivity main = loggedIn(TestSupport.PHONE);
        String uid = PersonalCenterHelper.getUserid();
        main.findViewById(R.id.right_action).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Signing on following days brings a raffle ticket (the stand-in gives one on the 3rd and 7th day).
        SignActivity sign = null;
        // Signs on up to seven following days, opening a new screen each day, and stops on the
        // first day the ticket grid shows.
        for (int day = 0; day < 7; day++) {
            TestSupport.backend().shiftDays(1);
            sign = loaded(intent);
            final Button btn = (Button) sign.findViewById(R.id.btn_sign);
            btn.performClick();
            TestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !btn.isEnabled();
                }
            });
            if (sign.findViewById(R.id.grid_ticket_container).getVisibility() == View.VISIBLE) {
                break;
            }
        }
        // If no day showed tickets, sign is the seventh day's screen; the tickets > 0 check then
        // fails.
        GridView grid = (GridView) sign.findViewById(R.id.grid_ticket);
        int tickets = grid.getAdapter().getCount();
        assertTrue(tickets > 0);
        // Clicks item 0 through the grid's item-click path, which is expected to start the raffle
        // screen.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent luck = shadowOf(sign).getNextStartedActivity();
        assertEquals(LuckDownActivity.class.getName(), luck.getComponent().getClassName());

        final LuckDownActivity raffle = Robolectric.buildActivity(LuckDownActivity.class, luck).setup().get();
        final TextView ticketNum = (TextView) raffle.findViewById(R.id.luck_ticket_num);
        // The expected count is one below the grid's count, because the draw uses a ticket: with 2
        // tickets, the text must show 1 after the draw.
        final String left = raffle.getString(R.string.sign_my_raffle_ticket, tickets - 1);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ticketNum.getText().length() > 0;
            }
        });
        // Coins are read after the raffle screen has loaded its ticket count, so the difference
        // taken below comes only from this draw.
        int coins = TestSupport.backend().coins(uid);
        raffle.findViewById(R.id.luck_start).performClick();
        final DialogFragment[] result = new DialogFragment[1];
        // spin is used instead of TestSupport.waitFor so that the wheel's timed animations move
        // forward on the main looper; the result dialog is found by the tag "LuckDownActivity".
        spin(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                result[0] = (DialogFragment) raffle.getFragmentManager().findFragmentByTag("LuckDownActivity");
                return result[0] != null;
            }
        });
        assertEquals(left, ticketNum.getText().toString());
        int prize = TestSupport.backend().coins(uid) - coins;
        String shown = ((TextView) result[0].getDialog().findViewById(R.id.text_result_coin)).getText().toString();
        // A prize of 0 is accepted without checking the dialog text; otherwise the text must
        // contain the amount, and on failure it is printed as the message.
        assertTrue(shown, prize == 0 || shown.contains(String.valueOf(prize)));
        final ListView winners = (ListView) raffle.findViewById(R.id.luck_winning_list);
        // The winner line is formatted from the user's nickname and the measured prize, and must
        // be the list's first item.
        final String line = raffle.getString(R.string.luck_down_winner, PersonalCenterHelper.getNickname(), prize);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return winners.getCount() > 0 && line.equals(winners.getAdapter().getItem(0));
            }
        });
        final TextView signers = (TextView) raffle.findViewById(R.id.luck_last_signers);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signers.getText().toString().contains(PersonalCenterHelper.getNickname());
            }
        });
    }

    @Test
    public void theMeTabShowsTheCoinsASignBrings() throws Exception {
        // Uses a second account, so its coin total is separate from the one the other two tests
        // sign with.
        final MainActivity main = loggedIn("13900000002");
        TestSupport.backend().shiftDays(1);
        main.findViewById(R.id.tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView coin = (TextView) main.findViewById(R.id.personal_coin);
        final String before = coin.getText().toString();
        // Built straight from an intent, so the me tab stays the visible tab in main while the
        // sign happens.
        SignActivity sign = loaded(new Intent(main, SignActivity.class));
        sign.findViewById(R.id.btn_sign).performClick();
        final String uid = PersonalCenterHelper.getUserid();
        // The sign asks for the coins again (socket 103); the change event refreshes the me tab.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold: the me tab equals the backend's new total and differs
                // from the text before, so a refresh with the old value does not pass.
                return coin.getText().toString().equals(String.valueOf(TestSupport.backend().coins(uid)))
                        && !coin.getText().toString().equals(before);
            }
        });
    }

    private static MainActivity loggedIn(String phone) throws Exception {
        TestSupport.backend();
        // Not the first run, so the tabs show instead of the coin guide.
        CacheUtils.saveIsFirstEnterApp(RuntimeEnvironment.getApplication(), false);
        // Built with setup(), so the activity is created, started and resumed before logging in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app in front, as Android reports its own task, so that socket answers are handled.
        TestSupport.runningTask(main.getComponentName());
        TestSupport.logIn(main, phone, TestSupport.PASSWORD);
        // A null user id means the login failed; the test stops here rather than at a later, less
        // clear step.
        assertFalse(PersonalCenterHelper.getUserid() == null);
        final View action = main.findViewById(R.id.right_action);
        // The action button gets its listener only after the login has been handled, so tapping it
        // earlier would do nothing.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return action.hasOnClickListeners();
            }
        });
        return main;
    }

    private static SignActivity loaded(Intent intent) throws Exception {
        final SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The main sign layout becomes visible only once the screen has loaded its data,
                // so buttons read after this show loaded state.
                return sign.findViewById(R.id.layout_sign_main).getVisibility() == View.VISIBLE;
            }
        });
        return sign;
    }

    /** Lets the wheel's animations run on the main looper's clock until the condition holds. */
    private static void spin(Callable<Boolean> condition) throws Exception {
        // Runs up to 200 rounds of 100 ms looper time plus a 20 ms real sleep, about 20 s of
        // animation; the sleep gives background threads time to answer. The final assertion fails
        // if the condition never held.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
