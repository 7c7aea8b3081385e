package com.dralatro.oneononetutor.fragment;

import com.dralatro.oneononetutor.activities.newui.MainActivity;

/**
 * The "wonderful review" tab: the phone list of recorded lessons. The list version is asked of
 * MainActivity, which reloads this tab when the answer comes.
 */
public class CasualLookFragment extends BaseCasualLookFragmentForPhone {

    public static CasualLookFragment newInstance() {
        return new CasualLookFragment();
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
