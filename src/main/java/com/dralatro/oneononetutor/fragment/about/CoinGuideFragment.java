/*
 * Inflates the fixed coin guide layout and wires one control, coin_guide_i_see, whose click is
 * passed on unchanged, with the clicked view, to the host's listener.
 */
package com.dralatro.oneononetutor.fragment.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.fragment.BaseFragment;

/**
 * First-start guide telling how coins are spent and earned. Its button runs the listener the host
 * set; the host removes the guide.
 */
public class CoinGuideFragment extends BaseFragment {

    /**
     * Held only in this field and not saved, so a recreated fragment has none until the host sets
     * it again.
     */
    private View.OnClickListener iSeeOnClickListener;

    public void setiSeeOnClickListener(View.OnClickListener listener) {
        iSeeOnClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coin_guide, container, false);
        view.findViewById(R.id.coin_guide_i_see).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the host calls setiSeeOnClickListener, the button does nothing.
                if (iSeeOnClickListener != null) {
                    iSeeOnClickListener.onClick(v);
                }
            }
        });
        return view;
    }

    /**
     * Empty because the guide is a fixed layout with nothing to fetch.
     */
    @Override
    protected void lazyLoad() {
    }
}
