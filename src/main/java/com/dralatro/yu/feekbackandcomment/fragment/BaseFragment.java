package com.dralatro.yu.feekbackandcomment.fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

/**
 * A fragment that talks to its host through a Handler. Until the host sets one, it posts to the
 * main thread.
 */
public class BaseFragment extends Fragment {

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public Handler getHandler() {
        return mHandler;
    }
}
