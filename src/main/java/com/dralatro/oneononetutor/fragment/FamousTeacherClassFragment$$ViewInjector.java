/*
 * Binds the views and the click handler of FamousTeacherClassFragment. inject looks up each
 * required view in the source through the Finder, casts it into the matching target field, and
 * wires the failure text so a tap calls target.getDataFail(). reset nulls the same four fields, so
 * the fragment holds no views once it is torn down.
 */
package com.dralatro.oneononetutor.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class FamousTeacherClassFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dralatro.oneononetutor.fragment.FamousTeacherClassFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.teacher_online_list, "field 'mTeacherListView'");
    target.mTeacherListView = (ListView) view;
    // The loading container id comes from a different R class than the other three, yet it is
    // still looked up as a required view, so the inflated layout has to contain a view with that
    // id.
    view = finder.findRequiredView(source, com.dralatro.casuallook.R.id.loading_container, "field 'loading'");
    target.loading = view;
    view = finder.findRequiredView(source, R.id.get_data_fail, "field 'getDataFail' and method 'getDataFail'");
    target.getDataFail = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.getDataFail();
        }
      });
    view = finder.findRequiredView(source, R.id.swipeLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) view;
  }

  public static void reset(com.dralatro.oneononetutor.fragment.FamousTeacherClassFragment target) {
    target.mTeacherListView = null;
    target.loading = null;
    target.getDataFail = null;
    target.swipeRefreshLayout = null;
  }
}
