/*
 * Plays a coin award animation in a fragment that removes itself when done. 500 ms after the
 * activity is created, the coin expands and the tip text moves in. When the tip's animation ends,
 * a counter starts at from and steps toward to every 400 ms, through a TextSwitcher and a
 * MirroredTextView. After the last value, the fragment removes itself and presses back. All timing
 * runs through one handler, which mutates the from field as its counter. onViewCreated must bind
 * views and read arguments before the delayed work touches them.
 */
package com.dralatro.oneononetutor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.view.MirroredTextView;

public class AwardCoinAnimFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read by processArguments; a missing key leaves the
     * field's default (0 for the counts, null for the tip).
     */
    private static final String KEY_FROM = "from";
    private static final String KEY_TO = "to";
    private static final String KEY_TEXT = "text";

    private static final int MSG_SWITCH = 0;
    private static final int MSG_REMOVE = 1;

    @InjectView(R.id.coin_img)
    ImageView mCoinImg;

    @InjectView(R.id.coin_award_tip)
    TextView mAwardTip;

    @InjectView(R.id.switcher)
    TextSwitcher mSwitcher;

    @InjectView(R.id.mirrorText)
    MirroredTextView mMirrorText;

    /**
     * from is reused as the running count, so after counting up it equals to.
     */
    String tip;
    int from = 0;
    int to = 0;

    /**
     * Handler on the looper of the thread that constructs the fragment; the ticks, the removal and
     * lazyLoad's delayed runnable all run there and touch the views.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SWITCH: {
                    // The count is incremented before display, so it starts at from+1. For
                    // example, from=3 and to=5 shows 4, then 5, 400 ms apart. An award of 0
                    // (from == to) shows to once.
                    String text = String.valueOf(from < to ? ++from : to);
                    mSwitcher.setText(text);
                    mMirrorText.setText(text);
                    // The tick chain ends once the shown count reaches to. The final value
                    // then stays on screen for 1500 ms before the fragment closes itself.
                    if (from < to) {
                        handler.sendEmptyMessageDelayed(MSG_SWITCH, 400);
                        break;
                    }
                    handler.sendEmptyMessageDelayed(MSG_REMOVE, 1500);
                    break;
                }
                // Sent once, 1500 ms after the final value is shown.
                case MSG_REMOVE: {
                    rootOnClick();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The TextSwitcher calls this to build its child TextViews, so it must be set before any text
     * is given to the switcher.
     */
    private ViewSwitcher.ViewFactory mFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            TextView textView = new TextView(getActivity());
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            textView.setTextSize(36);
            textView.setTextColor(Color.WHITE);
            return textView;
        }
    };

    /**
     * Arguments travel in a Bundle so processArguments can read them back.
     */
    public static AwardCoinAnimFragment newInstance(int from, int to, String text) {
        AwardCoinAnimFragment fragment = new AwardCoinAnimFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FROM, from);
        bundle.putInt(KEY_TO, to);
        bundle.putString(KEY_TEXT, text);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_award_coin_anim, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before processArguments and the switcher setup below use them.
        ButterKnife.inject(this, view);
        processArguments();
        mSwitcher.setFactory(mFactory);
        // The in animation brings each new number up from the bottom, and the out animation pushes
        // the old one off the top.
        Animation in = AnimationUtils.loadAnimation(getActivity(), com.dralatro.login.R.anim.slide_in_bottom);
        Animation out = AnimationUtils.loadAnimation(getActivity(), com.dralatro.login.R.anim.slide_out_top);
        mSwitcher.setInAnimation(in);
        mSwitcher.setOutAnimation(out);

        mAwardTip.setText(tip);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending message and runnable, so no tick, removal or delayed
        // start fires after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Removes the fragment first, then forwards a back press to the hosting activity.
     */
    void rootOnClick() {
        removeSelf();
        getActivity().onBackPressed();
    }

    private void removeSelf() {
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(this);
            // Commits even if the activity has saved its state, since this runs from a delayed
            // message at an arbitrary time.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Each field is set only if its key is present; with no arguments at all, from and to stay 0
     * and tip stays null.
     */
    private void processArguments() {
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey(KEY_FROM)) {
                from = args.getInt(KEY_FROM);
            }
            if (args.containsKey(KEY_TO)) {
                to = args.getInt(KEY_TO);
            }
            if (args.containsKey(KEY_TEXT)) {
                tip = args.getString(KEY_TEXT);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the delayed animations only after onViewCreated has bound the views.
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation expandAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.expand_from_inside);
                // The coin's listener only toggles its visibility; it starts nothing.
                expandAnim.setAnimationListener(new MyAnimationListener(mCoinImg));
                mCoinImg.startAnimation(expandAnim);

                Animation moveAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.move_from_bottom);
                // Counting starts only when the tip's move animation ends, independent of the coin
                // animation's timing.
                moveAnim.setAnimationListener(new MyAnimationListener(mAwardTip) {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        startTextAnim();
                    }
                });
                mAwardTip.startAnimation(moveAnim);

            }
        }, 500L);
    }

    private void startTextAnim() {
        // Sets from without animation, so the first MSG_SWITCH animates from that value to from+1.
        mSwitcher.setCurrentText(String.valueOf(from));
        handler.sendEmptyMessage(MSG_SWITCH);
    }

    /**
     * Keeps its view INVISIBLE from the start of an animation and makes it VISIBLE at the end,
     * leaving the view shown afterward.
     */
    class MyAnimationListener implements Animation.AnimationListener {
        View view;

        public MyAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
