/*
 * Binds QAMsgFragment's layout to its fields for ButterKnife: the fragment's
 * ButterKnife.inject(this, view) in onViewCreated leads to inject, which fills the fragment's
 * package-private view fields and wires its two click handlers. The reset method undoes the field
 * assignments when ButterKnife.reset runs in onDestroyView.
 */
package com.dralatro.oneononetutor.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jit.video.R;

public class QAMsgFragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, whose string names the field or method being bound
   * for its error message; login_now is bound only to a click handler and is kept in no field.
   */
  public static void inject(ButterKnife.Finder finder, final QAMsgFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, com.dralatro.casuallook.R.id.loading_container, "field 'loading'");
    target.loading = view;
    view = finder.findRequiredView(source, com.dralatro.justalkstudent.R.id.get_data_fail, "field 'getDataFail' and method 'getDataFail'");
    target.getDataFail = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.getDataFail();
        }
      });
    view = finder.findRequiredView(source, com.dralatro.login.R.id.no_data_container, "field 'noDataContainer'");
    target.noDataContainer = view;
    view = finder.findRequiredView(source, com.dralatro.justalkstudent.R.id.no_login_view, "field 'noLoginVeiw'");
    target.noLoginVeiw = view;
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.findRequiredView(source, com.dralatro.justalkstudent.R.id.swipeLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, com.dralatro.justalkstudent.R.id.login_now, "method 'onLoginClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onLoginClick();
        }
      });
  }

  /**
   * Only the six fields are nulled; the click listeners stay on the views, which the fragment
   * drops along with its view hierarchy.
   */
  public static void reset(QAMsgFragment target) {
    target.mListView = null;
    target.loading = null;
    target.getDataFail = null;
    target.noDataContainer = null;
    target.noLoginVeiw = null;
    target.swipeRefreshLayout = null;
  }
}
