/*
 * Builds a list footer view from a layout and switches its spinner and tip text among four states,
 * either at once or after a delay posted to the view. Taps reach the registered ClickCallBack only
 * while in Fail, so a caller can retry a failed load by tapping the footer. Idle and TheEnd both
 * hide the footer; Loading and Fail show it with a fixed tip.
 */
package com.dralatro.yu.feekbackandcomment.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatro.yu.feekbackandcomment.R;

public class LoadingFooter {
    protected View mLoadingFooter;
    public enum State{
        Idle,TheEnd,Loading,Fail
    }
    TextView mLoadingText;
    ProgressBar progressBar;
    /**
     * Starts as Idle; setState ignores a request equal to the current value.
     */
    protected State mState = State.Idle;
    public interface ClickCallBack{
        void callBack();
    }
    private ClickCallBack clickCallBack;
    public void setClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }
    public LoadingFooter(Context context) {
        mLoadingFooter= LayoutInflater.from(context).inflate(R.layout.lib_fac_loading_footer,null);
        mLoadingFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps in any other state, or with no callback set, do nothing.
                if(clickCallBack!=null && mState==State.Fail){
                    clickCallBack.callBack();
                }
            }
        });
        mLoadingText=(TextView)mLoadingFooter.findViewById(R.id.textview);
        progressBar=(ProgressBar)mLoadingFooter.findViewById(R.id.progressBar);
        // Because mState already starts as Idle, this call returns at the equality check, so the
        // view keeps the visibility given by the inflated layout.
        setState(State.Idle);
    }

    public View getView() {
        return mLoadingFooter;
    }

    public LoadingFooter.State getState() {
        return mState;
    }

    public void setState(final State state, long delay) {
        // The Runnable captures the target state and runs on the view's thread after delay
        // milliseconds, so a later immediate call can be overridden when it fires.
        mLoadingFooter.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        },delay);
    }

    public void setState(LoadingFooter.State status) {
        if (mState == status) {
            return;
        }
        mState = status;
        mLoadingFooter.setVisibility(View.VISIBLE);
        switch (status) {
            case Loading:
                mLoadingFooter.setVisibility(View.VISIBLE);
                mLoadingText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                setTipTxt("加载更多评论");
                mLoadingText.setText(tipTxt);
                break;
            case Fail:
                mLoadingFooter.setVisibility(View.VISIBLE);
                mLoadingText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                setTipTxt("加载失败了，点击重新加载");
                mLoadingText.setText(tipTxt);
                break;
            // Idle and TheEnd both land here and use GONE, so the footer takes no space in the
            // list.
            default:
                mLoadingFooter.setVisibility(View.GONE);
                mLoadingText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }
 String tipTxt;

    public void setTipTxt(String tipTxt) {
        this.tipTxt = tipTxt;
    }
}
