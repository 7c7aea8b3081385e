package com.dralatro.oneononetutor.fragment;

import android.os.Bundle;
import android.view.View;

import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.event.MainActionBarEvent;

import de.greenrobot.event.EventBus;

/**
 * The "wonderful review" tab: the phone list of recorded lessons. The list version is asked of
 * MainActivity, which reloads this tab when the answer comes.
 */
public class CasualLookFragment extends BaseCasualLookFragmentForPhone {

    public static CasualLookFragment newInstance() {
        return new CasualLookFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupActionBar();
    }

    /**
     * The action bar is shared across tabs, so it is posted again each time this tab is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setupActionBar();
        }
    }

    private void setupActionBar() {
        EventBus.getDefault().post(new MainActionBarEvent("精彩回放", null, null, null));
    }

    @Override
    protected boolean isNeedAnim() {
        return true;
    }

    /**
     * Playback opens in its own activity; the tab keeps its state, so nothing is to be set here.
     */
    @Override
    protected void setBackInner() {
    }

    @Override
    protected void reqCasualLookVersion() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getCasualLookVersionRequest();
        }
    }

    @Override
    protected int getClientType() {
        return STUDENT_ClIENT;
    }
}
