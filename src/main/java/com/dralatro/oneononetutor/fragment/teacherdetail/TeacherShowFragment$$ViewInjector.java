/*
 * Binds four views of TeacherShowFragment by id onto its fields and wires the retry text's click
 * to the fragment's getDataFail method. Call inject once the fragment's view exists and reset when
 * it goes away. Each lookup uses findRequiredView, so a missing id fails straight away instead of
 * leaving a null field.
 */
package com.dralatro.oneononetutor.fragment.teacherdetail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class TeacherShowFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TeacherShowFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.teacher_show_list, "field 'teacherShow'");
    target.teacherShow = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) view;
    // This id comes from a different R class than the other three lookups, so the layout must
    // include a view from that resource package.
    view = finder.findRequiredView(source, com.dralatro.login.R.id.no_data_container, "field 'noData'");
    target.noData = view;
    view = finder.findRequiredView(source, R.id.get_data_fail, "field 'getDataFail' and method 'getDataFail'");
    target.getDataFail = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.getDataFail();
        }
      });
  }

  /**
   * Clears every injected field so the fragment keeps no views after its layout is gone.
   */
  public static void reset(TeacherShowFragment target) {
    target.teacherShow = null;
    target.mProgressBar = null;
    target.noData = null;
    target.getDataFail = null;
  }
}
