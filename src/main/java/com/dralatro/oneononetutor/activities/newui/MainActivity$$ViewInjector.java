/*
 * Binds MainActivity's tab bar and its three tab buttons to their views by id. The reset method
 * sets each of those four fields back to null. inject must run before MainActivity reads any of
 * these fields.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.view.View;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.view.MyCheckableButton;
import com.dralatro.oneononetutor.view.NavigateTabView;

public class MainActivity$$ViewInjector {
  /**
   * findRequiredView throws when an id is missing from source, naming the field given here. So the
   * layout MainActivity inflates must contain all four ids.
   */
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navigate_tab_view, "field 'mNavigateTabView'");
    target.mNavigateTabView = (NavigateTabView) view;
    view = finder.findRequiredView(source, R.id.tab_online_teacher, "field 'tagOnlineTeacher'");
    target.tagOnlineTeacher = (MyCheckableButton) view;
    view = finder.findRequiredView(source, R.id.tab_question_square, "field 'tabQuestionSquare'");
    target.tabQuestionSquare = (MyCheckableButton) view;
    view = finder.findRequiredView(source, R.id.tab_me, "field 'tagMe'");
    target.tagMe = (MyCheckableButton) view;
  }

  public static void reset(MainActivity target) {
    target.mNavigateTabView = null;
    target.tagOnlineTeacher = null;
    target.tabQuestionSquare = null;
    target.tagMe = null;
  }
}
