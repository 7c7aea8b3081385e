/*
 * Drives the recharge screen, its two payment routes and the bill list through Robolectric
 * activities, each built by hand from the intent the previous screen started. The loggedIn helper
 * signs in on the main screen and switches to the me tab. The recharge helper opens the recharge
 * screen and waits for its three-pack goods grid, and the bill helper opens the bill list and
 * waits for it to load. Each payment test first records the backend's coin count and the cached
 * coin string, then checks that both are unchanged after an unpaid order. Static tap and config
 * state is reset before each test, and the login is cleared after it.
 */
package com.dralatro.oneononetutor.activities.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.util.CacheUtils;

import cn.dorvemex.android.ShadowSumCheck;
import cn.dorvemex.android.fullMark.Client.wxapi.WXPayEntryActivity;

import net.sourceforge.simcpux.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The recharge screen (goods, Alipay, WeChat Pay, the order-status query) and the bill. Nothing is paid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class RechargeActivityTest {

    /** The app's tap gates keep the last tap's time in statics, while each test's clock starts over. */
    @Before
    public void forgetEarlierTaps() throws Exception {
        // The field is static, so null is passed as the receiver; setting it to 0 makes the first
        // tap of this test look far from any earlier one, whatever the restarted clock reads.
        Field last = com.dralatro.casuallook.util.Utils.class.getDeclaredField("lastClick");
        last.setAccessible(true);
        last.setLong(null, 0);
        // The static AppConfig.apConfig is set back to null, so nothing an earlier test left there
        // carries into this one.
        Field config = com.dralatro.login.config.AppConfig.class.getDeclaredField("apConfig");
        config.setAccessible(true);
        config.set(null, null);
    }

    @After
    public void logOut() {
        // Clears the stored session, so the next test starts logged out and cannot inherit this
        // user's coins or token.
        PersonalCenterHelper.clear();
    }

    @Test
    public void alipayEndsUnpaidCoinsStayAndTheBillListsTheOrder() throws Exception {
        MainActivity main = loggedIn();
        String uid = PersonalCenterHelper.getUserid();
        int coins = TestSupport.backend().coins(uid);
        // The baseline count is read from a freshly opened bill; bill() also pops that started
        // intent, so the next getNextStartedActivity sees the recharge intent.
        int bills = bill(main).getCount();

        RechargeActivity recharge = recharge(main);
        tap(recharge.findViewById(R.id.ensure_recharge));
        // The Alipay stand-in answers cancelled; the order stays on the server unpaid.
        final ListView[] list = new ListView[1];
        final int before = bills;
        // Polls for up to 20 rounds of 250 ms of looper time (5 s in all), reopening the bill each
        // round, and stops as soon as a list exists whose count differs from the baseline.
        for (int i = 0; i < 20 && (list[0] == null || list[0].getCount() == before); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
            list[0] = bill(main);
        }
        // Exactly one order must have been added, with no duplicate for the single confirm tap.
        assertEquals(bills + 1, list[0].getCount());
        // Row 0 is rendered straight from the adapter with no recycled view; the assertions expect
        // the new order to be listed first.
        View row = list[0].getAdapter().getView(0, null, list[0]);
        assertTrue(texts(row).contains("未支付"));
        assertTrue(texts(row).contains("60"));
        // Both the backend total and the coin string cached on the client must still equal the
        // starting count, because the order was never paid.
        assertEquals(coins, TestSupport.backend().coins(uid));
        assertEquals(String.valueOf(coins), PersonalCenterHelper.getCoin());
    }

    @Test
    public void wechatPayShowsTheFailureAndTheOrderQueryFindsItUnpaid() throws Exception {
        MainActivity main = loggedIn();
        String uid = PersonalCenterHelper.getUserid();
        int coins = TestSupport.backend().coins(uid);
        RechargeActivity recharge = recharge(main);
        // Selecting WeChat Pay before confirming routes the order away from the default Alipay
        // path taken by the first test.
        tap(recharge.findViewById(R.id.weixin_pay));
        tap(recharge.findViewById(R.id.ensure_recharge));
        // WeChat (the stand-in) answers by opening the app's result screen with a cancelled payment.
        final Intent[] result = new Intent[1];
        final RechargeActivity r = recharge;
        // getNextStartedActivity removes the intent from the queue, so the loop keeps the first
        // intent that appears rather than reading it twice.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                result[0] = shadowOf(r).getNextStartedActivity();
                return result[0] != null;
            }
        });
        assertEquals(WXPayEntryActivity.class.getName(), result[0].getComponent().getClassName());
        // Builds the result screen from the captured intent, as the system would when the payment
        // app returns to this app.
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, result[0]).setup().get();
        assertEquals(pay.getString(cn.dorvemex.android.fullMark.Client.R.string.recharge_fail),
                ((TextView) pay.findViewById(cn.dorvemex.android.fullMark.Client.R.id.pay_result)).getText().toString());

        // A success that only the client reports is checked with the server, which holds the order unpaid.
        Intent reported = new Intent(result[0]).putExtra("wxapi_resp_err_code", 0);
        // The copied intent differs only in reporting error code 0, so the screen must ask the
        // server, which answers that the order is unpaid; the screen then shows get_data_fail with
        // the query-again tip.
        final WXPayEntryActivity query = Robolectric.buildActivity(WXPayEntryActivity.class, reported).setup().get();
        final TextView fail = (TextView) query.findViewById(cn.dorvemex.android.fullMark.Client.R.id.get_data_fail);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fail.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(query.getString(cn.dorvemex.android.fullMark.Client.R.string.query_result_again_tip), fail.getText().toString());
        assertEquals(coins, TestSupport.backend().coins(uid));
        assertEquals(String.valueOf(coins), PersonalCenterHelper.getCoin());
    }

    @Test
    public void theBillAsksForALoginWithoutOneAndOffersARetryWhenRefused() throws Exception {
        // Built without any intent and before any login, so the bill has no session and must show
        // the register-or-login tip.
        RechargeHistoryActivity bill = Robolectric.buildActivity(RechargeHistoryActivity.class).setup().get();
        // Runs the work posted during setup, so the tip text is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bill.getString(R.string.student_no_register_or_login_tip),
                ((TextView) bill.findViewById(R.id.no_data_info)).getText().toString());

        MainActivity main = loggedIn();
        // A session the server no longer knows is refused: the failure text offers a retry.
        PersonalCenterHelper.setToken("expired");
        // Uses the same login with only the token changed, so the refusal comes from the server
        // and not from a missing session.
        final RechargeHistoryActivity refused = Robolectric.buildActivity(RechargeHistoryActivity.class).setup().get();
        final TextView fail = (TextView) refused.findViewById(R.id.get_data_fail);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fail.getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(fail.getText().toString().endsWith(main.getString(R.string.student_click_retry)));
        // On refusal, only the failure text shows, never the list.
        assertFalse(refused.findViewById(R.id.listView).getVisibility() == View.VISIBLE);
    }

    private static MainActivity loggedIn() throws Exception {
        TestSupport.backend();
        // Marking the app as not on its first run makes the main screen show its tabs instead of
        // the first-run guide.
        CacheUtils.saveIsFirstEnterApp(RuntimeEnvironment.getApplication(), false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitForUi(main);
        // Reports the main screen as the running task, as the other helpers do, so that answers
        // arriving for the app are handled.
        TestSupport.runningTask(main.getComponentName());
        TestSupport.logIn(main, "13900000002", TestSupport.PASSWORD);
        // LoginActivity keeps the password's digest; screens outside the main one read it as the login mark.
        PersonalCenterHelper.setPass(Util.sha1(TestSupport.PASSWORD));
        // The me tab must be active because right_action and my_bill, which the recharge and bill
        // helpers tap, belong to it.
        tap(main.findViewById(R.id.tab_me));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The me tab's action button opens the recharge screen; it waits for the goods grid. */
    private static RechargeActivity recharge(MainActivity main) throws Exception {
        // Pressed on the me tab, the shared action button starts the recharge screen; the
        // assertion catches a wrong tab.
        tap(main.findViewById(R.id.right_action));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), intent.getComponent().getClassName());
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        final GridView grid = (GridView) recharge.findViewById(R.id.rechargeGrid);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exactly three packs; a grid with more or fewer packs keeps the wait
                // going until TestSupport.waitFor gives up.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
            }
        });
        // The packs are sorted by coins; the first is chosen, and its offer shows.
        assertEquals("60", texts(grid.getAdapter().getView(0, null, grid)).split("\n")[0]);
        // The offer line belongs to the first pack, which the screen selects on its own.
        assertEquals("约6次辅导", ((TextView) recharge.findViewById(R.id.normal_recharge_desc2)).getText().toString());
        return recharge;
    }

    /** The me tab's bill entry; returns its list once loaded. */
    private static ListView bill(MainActivity main) throws Exception {
        tap(main.findViewById(R.id.my_bill));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RechargeHistoryActivity.class.getName(), intent.getComponent().getClassName());
        final RechargeHistoryActivity bill = Robolectric.buildActivity(RechargeHistoryActivity.class, intent).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either outcome ends the wait: a visible list, or the no-data container for a
                // user with no orders.
                return bill.findViewById(R.id.listView).getVisibility() == View.VISIBLE
                        || bill.findViewById(R.id.no_data_container).getVisibility() == View.VISIBLE;
            }
        });
        return (ListView) bill.findViewById(R.id.listView);
    }

    /** A tap some time after the last one: the app drops taps that follow each other too closely. */
    private static void tap(View view) {
        // 600 ms of looper time is put between taps so that two consecutive helper taps are not
        // dropped by the app's tap gate.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    /**
     * Gathers text depth-first, putting a newline after each TextView; for a row holding the views
     * "60" then "x", it returns "60\nx\n", so split("\n")[0] is the first text in the row.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
