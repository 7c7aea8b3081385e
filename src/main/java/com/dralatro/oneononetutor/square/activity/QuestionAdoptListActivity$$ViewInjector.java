/*
 * Binds the adopted-answer list screen's views for ButterKnife and hooks up its two click targets.
 * Each id is looked up with findRequiredView, cast to the field's widget type and stored on the
 * activity. The retry text also gets a listener that calls dataFail, and the back view calls click
 * with the tapped view. reset nulls every stored field, so the activity holds no views after
 * unbinding.
 */
package com.dralatro.oneononetutor.square.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.view.PullDownRefreshListView;

public class QuestionAdoptListActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final QuestionAdoptListActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.adopt_refresh, "field 'mRefresh'");
        target.mRefresh = (SwipeRefreshLayout) view;
        view = finder.findRequiredView(source, R.id.adopt_data_container, "field 'mDataContainer'");
        target.mDataContainer = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.list_adopt, "field 'mAnswerAdoptList'");
        target.mAnswerAdoptList = (PullDownRefreshListView) view;
        // This view is both stored as a field and given a listener, so one lookup serves both
        // bindings.
        view = finder.findRequiredView(source, R.id.my_answer_adopt_fail, "field 'getDataFail' and method 'dataFail'");
        target.getDataFail = (TextView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.dataFail();
            }
        });
        view = finder.findRequiredView(source, R.id.my_answer_adopt_data_fail_container, "field 'mDataFailContainer'");
        target.mDataFailContainer = (LinearLayout) view;
        // The loading container's id comes from another module's resource class, yet it must still
        // exist in the layout this activity inflates.
        view = finder.findRequiredView(source, com.dralatro.casuallook.R.id.loading_container, "field 'loading'");
        target.loading = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.back, "method 'click'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.click(p0);
            }
        });
    }

    public static void reset(QuestionAdoptListActivity target) {
        target.mRefresh = null;
        target.mDataContainer = null;
        target.mAnswerAdoptList = null;
        target.getDataFail = null;
        target.mDataFailContainer = null;
        target.loading = null;
    }

}
