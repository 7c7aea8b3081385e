/*
 * Finds each of the fragment's five bound views by id in the given source, casts it and stores it
 * in the matching field, and makes a click on the retry text call dataFail. reset sets the same
 * five fields back to null. inject must run after the layout is inflated, because every lookup is
 * required and Butter Knife throws if an id is missing.
 */
package com.dralatro.oneononetutor.square.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.view.PullDownRefreshListView;

// Generated code from Butter Knife. Do not modify!
public class QuestionCollectFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final QuestionCollectFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.question_collect_refresh, "field 'mRefresh'");
    target.mRefresh = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.question_collect_list, "field 'mCollectList'");
    target.mCollectList = (PullDownRefreshListView) view;
    view = finder.findRequiredView(source, R.id.collect_data_fail_container, "field 'mDataFailContainer'");
    target.mDataFailContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.collect_data_fail, "field 'getDataFail' and method 'dataFail'");
    target.getDataFail = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.dataFail();
        }
      });
    // The loading container id comes from a different resource class than the other four ids.
    target.loading = (LinearLayout) finder.findRequiredView(source, com.dralatro.casuallook.R.id.loading_container, "field 'loading'");
  }

  public static void reset(QuestionCollectFragment target) {
    target.mRefresh = null;
    target.mCollectList = null;
    target.mDataFailContainer = null;
    target.getDataFail = null;
    target.loading = null;
  }
}
