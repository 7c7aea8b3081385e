/*
 * Looks up dialog_grid in the given source and stores it as the dialog's mGridView, and reset sets
 * that field back to null so the dialog keeps no reference to the view.
 */
package com.dralatro.oneononetutor.square.dialog;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class ChooseGradeOrSubjectDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dralatro.oneononetutor.square.dialog.ChooseGradeOrSubjectDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_grid, "field 'mGridView'");
    target.mGridView = (GridView) view;
  }

  public static void reset(com.dralatro.oneononetutor.square.dialog.ChooseGradeOrSubjectDialog target) {
    target.mGridView = null;
  }
}
