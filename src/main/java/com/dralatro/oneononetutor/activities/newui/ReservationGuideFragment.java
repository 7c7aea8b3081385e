/*
 * Shows a one-off overlay that places the reservation button at the x, y position given through
 * newInstance() and puts a guide image above it, aligned to the right edge of the screen. The
 * guide is marked as shown in the cache as soon as its view exists. A tap anywhere on the root
 * removes the fragment.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.fragment.BaseFragment;
import com.dralatro.oneononetutor.util.CacheUtils;

public class ReservationGuideFragment extends BaseFragment {

    @InjectView(R.id.reservation)
    Button mReservationBtn;

    @InjectView(R.id.reservation_guild)
    ImageView mReservationGuildView;

    private static final String KEY_X = "x";
    private static final String KEY_Y = "y";

    /**
     * These stay 0 when no arguments or keys were supplied.
     */
    private int x, y;

    public static ReservationGuideFragment newInstance(int x, int y) {
        ReservationGuideFragment fragment = new ReservationGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_X, x);
        bundle.putInt(KEY_Y, y);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reservation_guild, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is saved when the view is created, so the guide counts as shown even if the
        // user never taps it.
        CacheUtils.saveHadShowReservationGuide(getActivity(), true);

        // Arguments and injected views must be ready before lazyLoad(), which reads x and y and
        // both view fields.
        processArguments();

        ButterKnife.inject(this, view);

        lazyLoad();
    }

    @OnClick(R.id.root)
    void rootOnClick() {
        removeSelf();
    }

    private void removeSelf() {
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(this);
            // Allows removal after the activity's state is saved without throwing. The cost is
            // that the removal may not survive a state restore.
            ft.commitAllowingStateLoss();
        }
    }

    private void processArguments() {
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey(KEY_X)) {
                x = args.getInt(KEY_X);
            }
            if (args.containsKey(KEY_Y)) {
                y = args.getInt(KEY_Y);
            }
        }
    }

    @Override
    protected void lazyLoad() {
        // The cast requires both views to sit directly in an AbsoluteLayout.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) mReservationBtn.getLayoutParams();
        layoutParams.x = x;
        layoutParams.y = y;

        AbsoluteLayout.LayoutParams layoutParams2 = (AbsoluteLayout.LayoutParams) mReservationGuildView.getLayoutParams();
        int mReservationGuildViewWidth = getResources().getDimensionPixelSize(R.dimen.reservatioin_guild_width);
        int mReservationGuildViewHeight = getResources().getDimensionPixelSize(R.dimen.reservatioin_guild_height);
        int rightMargin = getResources().getDimensionPixelOffset(R.dimen.main_border);
        // Right-aligns the image. For example, screen width 1080, margin 30 and image width 400
        // give x = 650. With the button at y 900 and an image height of 200, the image sits at y =
        // 700, directly above the button.
        layoutParams2.x = AppConfig.screenWidth - rightMargin - mReservationGuildViewWidth;
        layoutParams2.y = layoutParams.y - mReservationGuildViewHeight;
    }
}
