/*
 * ButterKnife view binder for LoadingStubFragment: inject looks up the four loading ViewStubs in
 * source by id and assigns them to the target's fields, and findRequiredView fails when an id is
 * absent. reset sets the same four fields back to null.
 */
package com.dralatro.oneononetutor.fragment;

import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class LoadingStubFragment$$ViewInjector {
    /**
     * The description strings name the target fields and appear in the error raised when a
     * required view is missing.
     */
    public static void inject(ButterKnife.Finder finder, final LoadingStubFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.loadingStubContent, "field 'stubContent'");
        target.stubContent = (ViewStub) view;
        view = finder.findRequiredView(source, R.id.loadingStubPreLoading, "field 'stubPreLoading'");
        target.stubPreLoading = (ViewStub) view;
        view = finder.findRequiredView(source, R.id.loadingStubFailed, "field 'stubLoadingFailed'");
        target.stubLoadingFailed = (ViewStub) view;
        view = finder.findRequiredView(source, R.id.loadingStubNoData, "field 'stubNoData'");
        target.stubNoData = (ViewStub) view;
    }

    public static void reset(LoadingStubFragment target) {
        target.stubContent = null;
        target.stubPreLoading = null;
        target.stubLoadingFailed = null;
        target.stubNoData = null;
    }
}
