package com.dralatro.oneononetutor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.event.MainActionBarEvent;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.util.PersonalCacheUtil;

import de.greenrobot.event.EventBus;

/**
 * The main screen's action bar, shared by the tabs. The shown tab posts a MainActionBarEvent with
 * its title, its action (text and listener) and the message entry's listener; an action or entry
 * without a listener is hidden. The message entry carries a red point while the user has unread
 * system or question messages.
 */
public class MainActionBarFragment extends Fragment {
    private static final String TAG = "MainActionBarFragment";

    TextView titleView;
    TextView rightAction;
    TextView alarmView;
    View redPoint;

    /**
     * The last event, kept so that one posted before the views exist is shown once they do.
     */
    private MainActionBarEvent mEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_action_bar, container, false);
        titleView = (TextView) view.findViewById(R.id.title);
        rightAction = (TextView) view.findViewById(R.id.right_action);
        alarmView = (TextView) view.findViewById(R.id.main_alarm);
        redPoint = view.findViewById(R.id.red_point);
        updateView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        titleView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(MainActionBarEvent event) {
        LogHelper.D(TAG, "receive event: " + event.title);
        mEvent = event;
        updateView();
    }

    /**
     * Bar of the recharge history page: its title and the recharge action, whose listener the page
     * sets through setRightActionOnClickListener.
     */
    public void setupRechargeHistory() {
        onEventMainThread(new MainActionBarEvent(getString(R.string.student_recharge_history),
                getString(R.string.student_recharge), null, null));
    }

    public void setRightActionOnClickListener(View.OnClickListener listener) {
        if (mEvent != null) {
            mEvent.action1Listener = listener;
            updateView();
        }
    }

    private void updateView() {
        if (titleView == null || mEvent == null) {
            return;
        }
        titleView.setText(mEvent.title);
        rightAction.setText(mEvent.action1);
        rightAction.setOnClickListener(mEvent.action1Listener);
        rightAction.setVisibility(TextUtils.isEmpty(mEvent.action1) ? View.GONE : View.VISIBLE);
        alarmView.setOnClickListener(mEvent.alarmListener);
        alarmView.setVisibility(mEvent.alarmListener == null ? View.GONE : View.VISIBLE);
        redPoint.setVisibility(mEvent.alarmListener != null && hasUnreadMessage() ? View.VISIBLE : View.GONE);
    }

    private boolean hasUnreadMessage() {
        if (!PersonalCenterHelper.isLogin() || getActivity() == null) {
            return false;
        }
        String uid = PersonalCenterHelper.getUserid();
        return PersonalCacheUtil.getSysUnReadMessageFlag(getActivity(), uid)
                || PersonalCacheUtil.getQAUnreadMessageFlag(getActivity(), uid)
                || PersonalCacheUtil.getSysUnReadMessageTotal(getActivity(), uid) > 0
                || PersonalCacheUtil.getQAUnreadMessageTotal(getActivity(), uid) > 0;
    }
}
