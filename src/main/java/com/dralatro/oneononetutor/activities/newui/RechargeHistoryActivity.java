/*
 * Supplies FragmentHostActivity with a RechargeHistoryFragment and its title, so this screen is
 * the shared host with this one fragment.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.support.v4.app.Fragment;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.fragment.RechargeHistoryFragment;

/**
 * Hosts RechargeHistoryFragment, the list of the user's recharges.
 */
public class RechargeHistoryActivity extends FragmentHostActivity {

    /**
     * Called by the host only when no fragment under this class's simple name is present yet.
     */
    @Override
    protected Fragment newFragment() {
        return RechargeHistoryFragment.newInstance();
    }

    @Override
    protected int getTitleId() {
        return R.string.student_recharge_history;
    }
}
