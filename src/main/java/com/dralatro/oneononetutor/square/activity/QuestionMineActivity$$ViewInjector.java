/*
 * Binds the QuestionMineActivity views, looked up by resource ID, into its fields and wires two
 * click handlers. inject finds each view in the given source through the ButterKnife finder and
 * casts it to the field's type. reset sets the same six fields to null and leaves the click
 * listeners on the views.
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

public class QuestionMineActivity$$ViewInjector {
  /**
   * Every lookup is required, so a missing ID makes the finder fail with the quoted description.
   * The layout must therefore contain all seven IDs used here.
   */
  public static void inject(ButterKnife.Finder finder, final QuestionMineActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.question_my_data_container, "field 'mDataContainer'");
    target.mDataContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.question_my_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.question_my_list, "field 'mMyQuestionList'");
    target.mMyQuestionList = (PullDownRefreshListView) view;
    // The loading view's ID comes from another module's R class and is stored as a plain View, so
    // any view type can fill that slot.
    view = finder.findRequiredView(source, com.dralatro.casuallook.R.id.loading_container, "field 'mLoadingView'");
    target.mLoadingView = view;
    view = finder.findRequiredView(source, R.id.question_my_fail_container, "field 'mLoadFailContainer'");
    target.mLoadFailContainer = (LinearLayout) view;
    // The fail text is both stored and clickable, and a tap calls dataFail to reload from the
    // first page.
    view = finder.findRequiredView(source, R.id.question_my_fail, "field 'mLoadingFailTips' and method 'dataFail'");
    target.mLoadingFailTips = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.dataFail();
        }
      });
    // The back button is not stored in a field; only its click, which calls click(), is wired.
    view = finder.findRequiredView(source, R.id.back, "method 'click'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.click();
        }
      });
  }

  public static void reset(QuestionMineActivity target) {
    target.mDataContainer = null;
    target.mRefreshLayout = null;
    target.mMyQuestionList = null;
    target.mLoadingView = null;
    target.mLoadFailContainer = null;
    target.mLoadingFailTips = null;
  }
}
