/*
 * Runs the raffle screen. onCreate fills the views and sends three independent requests: the
 * ticket count, the winners list and the last signers, all tagged TAG_REQUEST so onDestroy can
 * cancel any still pending. A tap on start goes through startLuckDown, which spins the wheel; the
 * wheel's callback sends requestUseTicket, and each outcome of that request, whether success,
 * refusal or network error, ends in stopTurntable. The ticketNum and isLuckDowning fields are the
 * state these steps share: ticketNum gates a spin, and isLuckDowning keeps a second spin from
 * starting until the wheel has stopped.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.dralatro.oneononetutor.api.RequestManager;
import com.dralatro.oneononetutor.bean.SignedUserBean;
import com.dralatro.oneononetutor.bean.SignedUsersBean;
import com.dralatro.oneononetutor.bean.UseTicketBean;
import com.dralatro.oneononetutor.bean.WinningListBean;
import com.dralatro.oneononetutor.bean.WinningStudentBean;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.view.LuckDownResultDialog;
import com.dralatro.oneononetutor.view.TurntableView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The raffle: one ticket turns the wheel once. The ticket is spent on the server once the wheel
 * spins steadily; the wheel then stops on the prize won and the result dialog tells it. The
 * latest winners and the students who signed in last are listed below.
 */
public class LuckDownActivity extends BaseActivity implements SimpleActionBarFragment.onBackButtonClickListenerAndGetTitle {
    private static final String TAG = "LuckDownActivity";
    /**
     * Tag given to every request of this screen; onDestroy cancels them all by it, so pending
     * requests are dropped when the screen goes.
     */
    private static final String TAG_REQUEST = "LuckDown";
    /**
     * Used as the size of both lists asked from the server, the winners and the last signers.
     */
    private static final int WINNING_LIST_LIMIT = 10;

    TurntableView turntable;
    TextView ticketNumView;
    TextView lastSignersView;
    ArrayAdapter<String> winnersAdapter;

    private final Gson mGson = new Gson();
    /**
     * Last count from the server; it stays 0 until requestTicketNum answers, so a tap before then
     * shows the no-ticket dialog.
     */
    private int ticketNum;
    /**
     * True from the start of a spin until the wheel's stop callback in stopTurntable; it is the
     * only guard against a second spin.
     */
    private boolean isLuckDowning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar(this);
        setContentView(R.layout.activity_luck_down);
        turntable = (TurntableView) findViewById(R.id.luck_turntable);
        ticketNumView = (TextView) findViewById(R.id.luck_ticket_num);
        lastSignersView = (TextView) findViewById(R.id.luck_last_signers);
        winnersAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.luck_winning_list)).setAdapter(winnersAdapter);
        findViewById(R.id.luck_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLuckDown();
            }
        });
        requestTicketNum();
        requestWinningList();
        requestLastSigners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestManager.cancelAll(TAG_REQUEST);
    }

    /**
     * Keeps the field and the label in step; both the first count request and each used ticket go
     * through here.
     */
    private void updateTicketNum(int num) {
        ticketNum = num;
        ticketNumView.setText(String.format(getString(R.string.sign_my_raffle_ticket), num));
    }

    /**
     * Without a ticket the dialog tells that the chances are used up, and the wheel stays still.
     */
    private void startLuckDown() {
        // A tap while the wheel still turns is ignored, so one spin sends one ticket request.
        if (isLuckDowning) {
            return;
        }
        if (ticketNum <= 0) {
            // Coin -1 with 0 tickets left is what this screen passes for the no-ticket case.
            showResult(-1, 0);
            return;
        }
        // Set before the wheel starts, so the guard holds for the whole time the ticket request is
        // in flight.
        isLuckDowning = true;
        turntable.startAnimation(new Runnable() {
            @Override
            public void run() {
                requestUseTicket();
            }
        });
    }

    /**
     * Every spin ends here, with the prize won, or with null when the server refused or the
     * request failed; the flag is cleared only once the wheel has stopped, not when the answer
     * arrives.
     */
    private void stopTurntable(TurntableView.Prize prize, final Runnable end) {
        turntable.pauseAnimation(prize, new Runnable() {
            @Override
            public void run() {
                isLuckDowning = false;
                // The wheel also ends when the screen closes; then nothing is shown.
                if (!isFinishing()) {
                    end.run();
                }
            }
        });
    }

    /**
     * Uses the platform fragment manager, not the support one, under TAG.
     */
    private void showResult(int coin, int ticketLeft) {
        LuckDownResultDialog.newInstance(coin, ticketLeft).show(getFragmentManager(), TAG);
    }

    private void requestUseTicket() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", PersonalCenterHelper.getUserid());
        NetHelper.postJSONRequest(ServerAddressFactory.getBuilder().getLuckDown(), TAG_REQUEST, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogManager.i(TAG, response.toString());
                // The reply is parsed as UseTicketBean, whose tick number is the count left after
                // this draw.
                final UseTicketBean bean = mGson.fromJson(String.valueOf(response), UseTicketBean.class);
                if (bean.isSuccess()) {
                    // The count changes at once, while the wheel is still slowing; the dialog and
                    // the winners refresh wait for the stop.
                    updateTicketNum(bean.getTickNum());
                    AppUtils.sendCoinRequest();
                    // The coin won picks the sector the wheel stops on, and the same coin and
                    // count go to the dialog; a reply with coin 5 and 2 tickets left stops on the
                    // prize for 5 and shows 5 with 2 left.
                    stopTurntable(TurntableView.getPrize(bean.getCoin()), new Runnable() {
                        @Override
                        public void run() {
                            showResult(bean.getCoin(), bean.getTickNum());
                            requestWinningList();
                        }
                    });
                } else {
                    // A refusal from the server stops the wheel with no prize and shows the
                    // server's message only after it stops.
                    stopTurntable(null, new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(bean.getMsg());
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure ends the same way as a refusal, with a fixed failure text
                // instead of the server's message.
                stopTurntable(null, new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(R.string.luck_down_fail);
                    }
                });
            }
        }, map);
    }

    /**
     * Fills ticketNum at start; its error is shown as a toast, unlike the two lists, whose errors
     * are only logged.
     */
    private void requestTicketNum() {
        NetHelper.getJSONRequest(ServerAddressFactory.getBuilder().getRaffleTickets(PersonalCenterHelper.getUserid()),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UseTicketBean bean = mGson.fromJson(String.valueOf(response), UseTicketBean.class);
                        if (bean.isSuccess()) {
                            updateTicketNum(bean.getTickNum());
                        } else {
                            ToastUtils.showShort(bean.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.showShort(R.string.student_load_fail);
                    }
                }, TAG_REQUEST);
    }

    /**
     * A failed list is only logged; the wheel works without it.
     */
    private void requestWinningList() {
        NetHelper.getJSONRequest(ServerAddressFactory.getBuilder().getWinningList(WINNING_LIST_LIMIT),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        WinningListBean bean = mGson.fromJson(String.valueOf(response), WinningListBean.class);
                        // A failed or missing list leaves the rows already on screen.
                        if (bean.isSuccess() && bean.getList() != null) {
                            // The rows are cleared first, so the refresh after each draw replaces
                            // them rather than adding to them.
                            winnersAdapter.clear();
                            for (WinningStudentBean student : bean.getList()) {
                                winnersAdapter.add(getString(R.string.luck_down_winner, student.getNickname(), student.getCoin()));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogManager.e(TAG, "winning list: " + error);
                    }
                }, TAG_REQUEST);
    }

    /**
     * The students who signed in last, by nickname; like the winners, a failure is only logged.
     */
    private void requestLastSigners() {
        NetHelper.getJSONRequest(ServerAddressFactory.getBuilder().getLastSignStudents(PersonalCenterHelper.getUserid(), WINNING_LIST_LIMIT),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        SignedUsersBean bean = mGson.fromJson(String.valueOf(response), SignedUsersBean.class);
                        if (bean.isSuccess() && bean.getSignedUserList() != null) {
                            // Nicknames are joined with "、" between them and none before the
                            // first: A, B and C give "A、B、C".
                            StringBuilder names = new StringBuilder();
                            for (SignedUserBean user : bean.getSignedUserList()) {
                                names.append(names.length() > 0 ? "、" : "").append(user.getNickname());
                            }
                            lastSignersView.setText(getString(R.string.luck_down_last_signers, names));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogManager.e(TAG, "last signers: " + error);
                    }
                }, TAG_REQUEST);
    }

    @Override
    public void onClick() {
        // Closes with a plain finish, without the slide transition used by the other screens here.
        finish();
    }

    @Override
    public String getActionTitle() {
        return getString(R.string.luck_down_title);
    }
}
