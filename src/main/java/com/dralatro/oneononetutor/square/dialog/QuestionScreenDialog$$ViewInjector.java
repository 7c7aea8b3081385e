/*
 * Binds QuestionScreenDialog's grade and subject grids and its confirm button from the given
 * source, and wires the button's click to the dialog's determine(); reset nulls the three fields.
 */
package com.dralatro.oneononetutor.square.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class QuestionScreenDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dralatro.oneononetutor.square.dialog.QuestionScreenDialog target, Object source) {
    View view;
    // Each required lookup fails with its description if the id is missing from the inflated
    // layout.
    view = finder.findRequiredView(source, R.id.grid_grade, "field 'grade'");
    target.grade = (GridView) view;
    view = finder.findRequiredView(source, R.id.grid_subject, "field 'subject'");
    target.subject = (GridView) view;
    view = finder.findRequiredView(source, R.id.dialog_determine, "field 'determine' and method 'determine'");
    target.determine = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.determine();
        }
      });
  }

  /**
   * The click listener set by inject stays on the button.
   */
  public static void reset(com.dralatro.oneononetutor.square.dialog.QuestionScreenDialog target) {
    target.grade = null;
    target.subject = null;
    target.determine = null;
  }
}
