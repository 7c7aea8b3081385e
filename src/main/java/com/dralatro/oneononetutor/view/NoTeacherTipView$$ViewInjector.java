/*
 * Binds NoTeacherTipView's noTeacherTip field to the view with id no_teacher_tip, using the
 * ButterKnife finder's required lookup, and reset clears that field again.
 */
package com.dralatro.oneononetutor.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class NoTeacherTipView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NoTeacherTipView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.no_teacher_tip, "field 'noTeacherTip'");
    target.noTeacherTip = (TextView) view;
  }

  public static void reset(NoTeacherTipView target) {
    target.noTeacherTip = null;
  }
}
