/*
 * Manages an inflated footer view, not being a View itself, whose container, progress bar and text
 * reflect one of five states. setState applies a state right away or after a delay. The
 * tip-before-data text is read from resources once, in the constructor. Footer clicks reach the
 * ClickCallBack only while the state is Fail; clicks in any other state are ignored.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;

public class LoadingFooter {
    public enum State {
        Idle, TheEnd, Loading, Fail, Tip
    }

    public static interface ClickCallBack {
        abstract void callBack();
    }

    private ClickCallBack clickCallBack;

    public void setClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    ProgressBar progressBar;
    /**
     * Kept for every state, including Idle and TheEnd, so getState reports the last state set.
     */
    protected State mState =  State.Idle;
    protected View mLoadingFooter;
    View footContainer;
    TextView mLoadingText;
    String tipTxt;
    private String tipBeforeDate;
    public LoadingFooter(Context context) {
        tipBeforeDate = context.getResources().getString(R.string.tip_before_data);
        mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.lib_fac_loading_footer, null);
        mLoadingFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null && mState==State.Fail) {
                    clickCallBack.callBack();
                }
            }
        });
        footContainer  = mLoadingFooter.findViewById(R.id.footer_container);
        mLoadingText = (TextView) mLoadingFooter.findViewById(R.id.textview);
        progressBar = (ProgressBar) mLoadingFooter.findViewById(com.dralatro.login.R.id.progressBar);
        setState(State.Idle);
    }

    public View getView() {
        return mLoadingFooter;
    }

    public State getState() {
        return mState;
    }

    /**
     * Posts the change to the footer view's message queue, and the state is applied when the
     * runnable runs. Earlier posts are not cancelled, so the last one to run overrides any direct
     * setState made in between.
     */
    public void setState(final State state, long delay) {
        mLoadingFooter.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        }, delay);
    }

    /**
     * Loading shows spinner and text, while Fail and Tip show text without the spinner. TheEnd and
     * Idle hide the whole container. Text goes through tipTxt, which therefore holds the last
     * message shown.
     */
    public void setState(final State status) {
        this.mState = status;
        switch (status) {
            case Loading:
                footContainer.setVisibility(View.VISIBLE);
                mLoadingText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                setTipTxt("正在加载...");
                mLoadingText.setText(tipTxt);
                break;
            case Fail:
                footContainer.setVisibility(View.VISIBLE);
                mLoadingText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                setTipTxt("加载失败了- -");
                mLoadingText.setText(tipTxt);
                break;
            case TheEnd:
                footContainer.setVisibility(View.GONE);
                break;
            case Tip:
                footContainer.setVisibility(View.VISIBLE);
                mLoadingText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                setTipTxt(tipBeforeDate);
                mLoadingText.setText(tipTxt);
                break;
            default:
                footContainer.setVisibility(View.GONE);
                break;
        }

    }

    public void setTipTxt(String tipTxt) {
        this.tipTxt = tipTxt;
    }
}
