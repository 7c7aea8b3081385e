/*
 * Builds a list header view from a layout and sets its spinner, tip text and padding for one of
 * three states. Unlike LoadingFooter, setState has no equality check, so every call reapplies the
 * views, and the Idle branch shows whatever text was last set with setTipTxt.
 */
package com.dralatro.yu.feekbackandcomment.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatro.yu.feekbackandcomment.R;

public class LoadingHeader {
    protected View mLoadingFooter;

    public enum State {
        Idle, TheEnd, Loading
    }

    TextView mLoadingText;
    ProgressBar progressBar;
    protected State mState = State.Idle;

    public LoadingHeader(Context context) {
        mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.lib_fac_loading_header, null);
        // Registering an empty listener makes the view clickable, so taps on the header are
        // consumed with no action.
        mLoadingFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mLoadingText = (TextView) mLoadingFooter.findViewById(R.id.textview);
        progressBar = (ProgressBar) mLoadingFooter.findViewById(R.id.progressBar);
        // Runs the default branch with tipTxt still null, which TextView shows as empty text.
        setState(State.Idle);
    }


    public View getView() {
        return mLoadingFooter;
    }

    public LoadingHeader.State getState() {
        return mState;
    }

    public void setState(final State state, long delay) {
        mLoadingFooter.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        }, delay);
    }

    public void setState(LoadingHeader.State status) {
        mState = status;
        mLoadingFooter.setVisibility(View.VISIBLE);
        switch (status) {
            case Loading:
                mLoadingFooter.setVisibility(View.VISIBLE);
                mLoadingText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Padding values are raw pixels, 5 px above and below only while loading; the
                // other branches reset it to zero.
                mLoadingFooter.setPadding(0,5,0,5);
                setTipTxt("正在刷新");
                mLoadingText.setText(tipTxt);
                break;
            case TheEnd:
                mLoadingFooter.setVisibility(View.GONE);
                mLoadingText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                mLoadingFooter.setPadding(0,0,0,0);
                break;
            // Reached by Idle: the header stays visible with text only, so a tip set beforehand
            // through setTipTxt appears on the next Idle call.
            default:
                mLoadingFooter.setVisibility(View.VISIBLE);
                mLoadingText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                mLoadingFooter.setPadding(0,0,0,0);
                mLoadingText.setText(tipTxt);
                break;
        }
    }

    String tipTxt;

    public void setTipTxt(String tipTxt) {
        this.tipTxt = tipTxt;
    }
}
