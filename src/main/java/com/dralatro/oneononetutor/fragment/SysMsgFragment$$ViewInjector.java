/*
 * Binds the five view fields of SysMsgFragment from the inflated layout by resource id, and wires
 * the failure text's click to the fragment's getDataFail() retry; reset clears the same fields.
 * ButterKnife.inject runs inject from onViewCreated, and ButterKnife.reset runs reset from
 * onDestroyView.
 */
package com.dralatro.oneononetutor.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jit.video.R;

public class SysMsgFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SysMsgFragment target, Object source) {
        View view;
        // Each description string names the field in ButterKnife's error when a required view is
        // missing from the layout.
        view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
        target.mListView = (ListView) view;
        view = finder.findRequiredView(source, com.dralatro.casuallook.R.id.loading_container, "field 'loading'");
        target.loading = view;
        view = finder.findRequiredView(source, com.dralatro.justalkstudent.R.id.get_data_fail,
                "field 'getDataFail' and method 'getDataFail'");
        target.getDataFail = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View p0) {
                        target.getDataFail();
                    }
                });
        view = finder.findRequiredView(source, com.dralatro.login.R.id.no_data_container, "field 'noDataContainer'");
        target.noDataContainer = view;
        view = finder.findRequiredView(source, com.dralatro.justalkstudent.R.id.swipeLayout,
                "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = (SwipeRefreshLayout) view;
    }

    /**
     * Nulls every bound field so the fragment keeps no references to views after its view is
     * destroyed.
     */
    public static void reset(SysMsgFragment target) {
        target.mListView = null;
        target.loading = null;
        target.getDataFail = null;
        target.noDataContainer = null;
        target.swipeRefreshLayout = null;
    }
}
