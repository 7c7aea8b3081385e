/*
 * Binds the views of the question square layout onto a QuestionSquareFragment and clears them
 * again. inject looks up each required view by id, casts it to the field's type and stores it. For
 * the ask and retry views it also installs click listeners that call the fragment's AskQuestion
 * and dataFail. reset sets every bound field back to null.
 */
package com.dralatro.oneononetutor.square.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.view.PullDownRefreshListView;

public class QuestionSquareFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final QuestionSquareFragment target, Object source) {
    View view;
    // findRequiredView fails with the given description in its message when the id is absent, so a
    // layout lacking any of these seven ids stops injection.
    view = finder.findRequiredView(source, R.id.square_content, "field 'squareContent'");
    target.squareContent = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.list_square, "field 'squareList'");
    target.squareList = (PullDownRefreshListView) view;
    view = finder.findRequiredView(source, R.id.square_refresh, "field 'squareRefresh'");
    target.squareRefresh = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.ask_question, "field 'askQuestion' and method 'AskQuestion'");
    target.askQuestion = (TextView) view;
    // The listener captures the final target, so clicks keep calling into that fragment instance.
    view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View p0) {
            target.AskQuestion();
          }
        });
    view = finder.findRequiredView(source, R.id.get_data_fail, "field 'getDataFail' and method 'dataFail'");
    target.getDataFail = (TextView) view;
    view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View p0) {
            target.dataFail();
          }
        });
    view = finder.findRequiredView(source, com.dralatro.casuallook.R.id.loading_container, "field 'loading'");
    target.loading = (LinearLayout) view;
    view = finder.findRequiredView(source, com.dralatro.login.R.id.no_data_info, "field 'notData'");
    target.notData = (TextView) view;
  }

  public static void reset(QuestionSquareFragment target) {
    target.squareContent = null;
    target.squareList = null;
    target.squareRefresh = null;
    target.askQuestion = null;
    target.getDataFail = null;
    target.loading = null;
    target.notData = null;
  }
}
