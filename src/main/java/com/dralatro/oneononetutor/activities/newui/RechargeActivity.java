package com.dralatro.oneononetutor.activities.newui;

import android.support.v4.app.Fragment;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.fragment.RechargeFragment;

/**
 * Hosts RechargeFragment, which closes this screen itself when nobody is logged in.
 */
public class RechargeActivity extends FragmentHostActivity {

    @Override
    protected Fragment newFragment() {
        return RechargeFragment.newInstance();
    }

    @Override
    protected int getTitleId() {
        return R.string.student_recharge;
    }
}
