package com.dralatro.oneononetutor.activities.newui;

import android.support.v4.app.Fragment;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.fragment.SettingFragment;

/**
 * Hosts SettingFragment. Logging out sets result 256 on this activity, which MainActivity reads
 * in onActivityResult.
 */
public class SettingActivity extends FragmentHostActivity {

    @Override
    protected Fragment newFragment() {
        return SettingFragment.getInstance();
    }

    @Override
    protected int getTitleId() {
        return R.string.student_setting;
    }
}
