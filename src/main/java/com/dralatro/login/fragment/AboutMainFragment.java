/*
 * Inflates the about page, fills the version line, and passes each click to the host activity as
 * an integer message through AboutMainFragInteractionListener, so navigation stays in the
 * activity. It reports page start and end to two analytics services on resume and pause. onAttach
 * requires the host to implement the listener, so mListener is set before any view exists.
 */
package com.dralatro.login.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dralatro.login.R;
import com.dralatro.login.about.helper.UpdateHelper;
import com.dralatro.login.activity.AboutActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * The main page of AboutActivity: the app's name and version, and the rows that open the coin
 * rules and the service protocol. Back and the rows go to the host as AboutActivity.FRAG_MSG_*.
 */
public class AboutMainFragment extends Fragment {

    /**
     * The same key goes to both services in onResume and onPause, so each start is paired with its
     * end.
     */
    private String page = getClass().getSimpleName();
    private AboutMainFragInteractionListener mListener;

    public static AboutMainFragment getInstance() {
        return new AboutMainFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_main, container, false);
        // A null version leaves the line as the label followed by a space.
        String version = UpdateHelper.getInstance().getVersion(getActivity().getApplicationContext());
        ((TextView) v.findViewById(R.id.about_version)).setText(
                getString(R.string.rb_app_update_version) + " " + (version == null ? "" : version));
        v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onAttach runs before onCreateView, so mListener is already set when these clicks
                // arrive.
                mListener.mainMsg(AboutActivity.FRAG_MSG_FINISH);
            }
        });
        v.findViewById(R.id.about_coin_principle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.mainMsg(AboutActivity.FRAG_MSG_COIN);
            }
        });
        v.findViewById(R.id.about_service_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.mainMsg(AboutActivity.FRAG_MSG_SERVICES);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), page);
        MobclickAgent.onPageStart(page);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), page);
        MobclickAgent.onPageEnd(page);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is rethrown with a message that names the host activity and the interface
            // it lacks.
            mListener = (AboutMainFragInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AboutMainFragInteractionListener");
        }
    }

    /**
     * The host receives AboutActivity.FRAG_MSG_FINISH, FRAG_MSG_COIN or FRAG_MSG_SERVICES, one per
     * clickable element.
     */
    public interface AboutMainFragInteractionListener {
        void mainMsg(int msg);
    }
}
