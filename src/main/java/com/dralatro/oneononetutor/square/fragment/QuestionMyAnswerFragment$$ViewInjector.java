/*
 * Binds the views of a QuestionMyAnswerFragment layout to that fragment's fields with ButterKnife,
 * and makes a tap on the retry text call target.dataFail(). inject has to run before the fragment
 * reads any of these fields, and reset later nulls the same six fields. Each lookup passes a
 * description that names its field, so a view missing from the layout is reported under that name.
 */
package com.dralatro.oneononetutor.square.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class QuestionMyAnswerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dralatro.oneononetutor.square.fragment.QuestionMyAnswerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.question_my_answer_refresh, "field 'mRefresh'");
    target.mRefresh = (android.support.v4.widget.SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.question_my_answer_data_container, "field 'mDataContainer'");
    target.mDataContainer = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.question_my_answer_list, "field 'mMyAnswerList'");
    target.mMyAnswerList = (com.dralatro.oneononetutor.view.PullDownRefreshListView) view;
    view = finder.findRequiredView(source, R.id.question_my_answer_data_fail_container, "field 'mDataFailContainer'");
    target.mDataFailContainer = (android.widget.LinearLayout) view;
    // The view put in getDataFail also carries the click listener, so the failure text itself
    // works as the retry button.
    view = finder.findRequiredView(source, R.id.question_my_answer_fail, "field 'getDataFail' and method 'dataFail'");
    target.getDataFail = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.dataFail();
        }
      });
    // This id comes from a different module's R class, so the inflated layout must include that
    // shared loading container.
    view = finder.findRequiredView(source, com.dralatro.casuallook.R.id.loading_container, "field 'loading'");
    target.loading = (android.widget.LinearLayout) view;
  }

  /**
   * Only the field references are cleared here; the listener added in inject stays on the view
   * itself.
   */
  public static void reset(com.dralatro.oneononetutor.square.fragment.QuestionMyAnswerFragment target) {
    target.mRefresh = null;
    target.mDataContainer = null;
    target.mMyAnswerList = null;
    target.mDataFailContainer = null;
    target.getDataFail = null;
    target.loading = null;
  }
}
