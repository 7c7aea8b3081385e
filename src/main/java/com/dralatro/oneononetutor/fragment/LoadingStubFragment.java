/*
 * Abstract fragment that lays out four ViewStubs for the loading, failed, empty and content
 * states. onViewCreated binds them with ButterKnife and then inflates the first three with shared
 * layouts; the subclass fills the content stub through setStubContent. startLoading,
 * loadingSuccess, loadingFailed and loadingNoData switch which overlay is visible. Several of
 * those checks read the stubInflated* fields, which this class reads but never assigns.
 */
package com.dralatro.oneononetutor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dralatro.justalkstudent.R;

public abstract class LoadingStubFragment extends BaseFragment {

    @InjectView(R.id.loadingStubPreLoading)
    protected ViewStub stubPreLoading;
    @InjectView(R.id.loadingStubNoData)
    protected ViewStub stubNoData;
    @InjectView(R.id.loadingStubFailed)
    protected ViewStub stubLoadingFailed;
    @InjectView(R.id.loadingStubContent)
    protected ViewStub stubContent;


    /**
     * Meant to hold the views inflated from each stub; each state method uses one of these null
     * checks as its guard.
     */
    protected View stubInflatedContent;
    protected View stubInflatedNoData;
    protected View stubInflatedPreLoading;
    protected View stubInflatedLoadingFailed;

    public LoadingStubFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_loading_stub, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stub fields are assigned by ButterKnife.inject, so it runs before the setStub calls.
        ButterKnife.inject(this, view);
        setStubPreLoading();
        setStubLoadingFailed();
        setStubLoadingNoData();
        setStubContent();
    }

    protected void setStubPreLoading() {
        if (stubPreLoading != null) {//loading初始
            // The loading layout comes from the com.dralatro.login module's resources, while the
            // other stubs use this app's layouts.
            stubPreLoading.setLayoutResource(com.dralatro.login.R.layout.loading);
            stubPreLoading.inflate();
        }
    }

    protected void setStubLoadingFailed() {
        if (stubLoadingFailed != null) {
            stubLoadingFailed.setLayoutResource(R.layout.loading_failed);
            stubLoadingFailed.inflate();
        }
    }

    protected void setStubLoadingNoData() {
        if (stubNoData != null) {
            stubNoData.setLayoutResource(R.layout.no_data);
            stubNoData.inflate();
        }

    }

    /**
     * Called last in onViewCreated; the subclass decides the content layout and inflates
     * stubContent itself.
     */
    protected abstract void setStubContent();

    protected void startLoading() {
        if (stubInflatedPreLoading != null) {
            // Calling setVisibility on a ViewStub after it has been inflated forwards the call to
            // the inflated view, so this shows the loading layout.
            stubPreLoading.setVisibility(View.VISIBLE);
        }
        if (stubInflatedNoData != null) {
            stubInflatedNoData.setVisibility(View.GONE);
        }

        if (stubInflatedLoadingFailed != null) {
            stubInflatedLoadingFailed.setVisibility(View.GONE);
        }
    }

    /**
     * Only hides the overlays; the content view's visibility is left as it is.
     */
    protected void loadingSuccess() {
        if (stubInflatedLoadingFailed != null) {
            stubInflatedLoadingFailed.setVisibility(View.GONE);
        }
        if (stubInflatedPreLoading != null) {
            stubPreLoading.setVisibility(View.GONE);
        }
        if (stubInflatedNoData != null) {
            stubInflatedNoData.setVisibility(View.GONE);
        }
    }

    protected void loadingFailed() {
        // Unlike the other branches, this one is guarded by the stub field itself, so it runs
        // whenever the stub was bound.
        if (stubLoadingFailed != null) {
            stubLoadingFailed.setVisibility(View.VISIBLE);
        }
        if (stubInflatedPreLoading != null) {
            stubPreLoading.setVisibility(View.GONE);
        }
        if (stubInflatedNoData != null) {
            stubInflatedNoData.setVisibility(View.GONE);
        }
    }

    protected void loadingNoData() {
        // Shows the empty-state layout only when stubInflatedNoData has been set, and hides the
        // failed overlay through its stub.
        if (stubInflatedNoData != null) {
            stubInflatedNoData.setVisibility(View.VISIBLE);
        }
        if (stubLoadingFailed != null) {
            stubLoadingFailed.setVisibility(View.GONE);
        }
        if (stubInflatedPreLoading != null) {
            stubPreLoading.setVisibility(View.GONE);
        }
        if (stubInflatedNoData != null) {
            stubPreLoading.setVisibility(View.GONE);
        }
    }
}
