package com.dralatro.oneononetutor.fragment.noview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * A fragment without a view that does one job for its activity and then removes itself.
 */
public class NoViewFragment extends Fragment {

    protected void removeSelf() {
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commitAllowingStateLoss();
        }
    }
}
