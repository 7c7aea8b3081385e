/*
 * Shows a service-agreement screen. The host creates the fragment through getInstance with a type,
 * and onCreateView reads that type back from the arguments. It then sets the title, loads the
 * agreement text from an asset file and wires the back button. Tapping back, or calling back(),
 * sends the host activity one of two messages through ServicesFragInteractionListener, chosen by
 * the type. Both analytics SDKs are told when the page starts and ends, from onResume and onPause.
 */
package com.dralatro.login.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dralatro.login.R;
import com.dralatro.login.activity.AboutActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

/**
 * A simple {@link Fragment} subclass.
 * {@link ServicesFragment.ServicesFragInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ServicesFragment#getInstance} factory method to
 * create an instance of this fragment.
 */
public class ServicesFragment extends Fragment {

    /**
     * getInstance stores the type under this key and initEnv reads it back, so both sides must use
     * this same constant.
     */
    private static final String BUNDLE_KEY = "KEY_TPYE";
    private static final String TAG = "ServicesFrament";
    private ServicesFragInteractionListener mListener;
    private TextView service;
    private ImageButton back;
    private TextView title;
    /**
     * Holds SERVICE_OUT until initEnv runs. After that, setFragmentType keeps it at either
     * SERVICE_OUT or SERVICE, so the click handler always finds a matching branch.
     */
    private int fragmentType = AboutActivity.SERVICE_OUT;

    /**
     * Page name reported to both analytics SDKs; the simple class name gives the same label on
     * every start and end event.
     */
    private String page = getClass().getSimpleName();

    /**
     * The type travels in the argument bundle rather than through a constructor. The framework
     * recreates fragments with the no-argument constructor and restores their arguments, so the
     * type survives recreation.
     */
    public static ServicesFragment getInstance(int type) {

        ServicesFragment servicesFragment = new ServicesFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY, type);
        servicesFragment.setArguments(args);

        return servicesFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPageEnd calls in onPause under the same page name, so each start has a
        // matching end.
        StatService.onPageStart(getActivity(), page);
        MobclickAgent.onPageStart(page);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), page);
        MobclickAgent.onPageEnd(page);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_about_services, container, false);

        // initView must run before initListener, because the listener is set on the back button
        // that initView looks up. The listener reads fragmentType only when it is tapped.
        initEnv();
        initView(contentView);
        initListener();
        return contentView;
    }

    private void initEnv() {
        // Arguments are set only by getInstance, so the fragment must be created through it. A
        // bundle without the key yields 0, which setFragmentType then checks like any other value.
        setFragmentType(getArguments().getInt(BUNDLE_KEY));
    }

    // Only types 4 and 2 are supported; anything else falls back to 2.
    private void setFragmentType(int type) {
        if (type == AboutActivity.SERVICE_OUT ||
                type == AboutActivity.SERVICE) {
            fragmentType = type;
        } else {
            fragmentType = AboutActivity.SERVICE;
        }
    }

    private void initView(View v) {
        service = (TextView) v.findViewById(R.id.tv_services_content);
        back = (ImageButton) v.findViewById(R.id.back);
        title = (TextView) v.findViewById(R.id.title);
        title.setText(getString(R.string.student_about_service_protocol));
        // If reading the asset fails, readText returns an empty string and the content area stays
        // blank.
        service.setText(readText("service.txt"));

    }

    /**
     * Returns the whole asset, read into a buffer sized by available() and decoded as GB2312.
     * Returns an empty string when opening or reading throws an IOException, which is only
     * printed.
     */
    private String readText(String fileName) {

        String result = "";

        try {
            InputStream is = getResources().getAssets().open(fileName);
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] bf = new byte[size];
            is.read(bf);
            // The charset must match how the asset file is encoded; decoding with another charset
            // would garble non-ASCII text.
            result = new String(bf, "GB2312");
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void initListener() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // SERVICE_OUT sends FRAG_MSG_FINISH and SERVICE sends FRAG_MSG_MAIN; what each
                // message does is up to the host. mListener is set in onAttach, which runs before
                // the view exists.
                if (fragmentType == AboutActivity.SERVICE_OUT) {

                    mListener.servicesMsg(AboutActivity.FRAG_MSG_FINISH);

                } else if (fragmentType == AboutActivity.SERVICE) {

                    mListener.servicesMsg(AboutActivity.FRAG_MSG_MAIN);
                }
            }
        });
    }

    /**
     * Lets the host route its own back handling through the same branch as tapping the button.
     * Before onCreateView the button is null, so the call does nothing.
     */
    public void back() {
        if(back != null) {
            back.performClick();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException that names the activity.
            mListener = (ServicesFragInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ServicesFragInteractionListener");
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface ServicesFragInteractionListener {
        void servicesMsg(int msg);
    }

}
