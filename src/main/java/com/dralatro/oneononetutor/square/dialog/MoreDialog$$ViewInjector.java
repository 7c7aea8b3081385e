/*
 * Binds MoreDialog's collection and report text views and its divider from the given source, and
 * routes clicks on the first two to the dialog's collection() and report() methods; reset nulls
 * all three fields.
 */
package com.dralatro.oneononetutor.square.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class MoreDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dralatro.oneononetutor.square.dialog.MoreDialog target, Object source) {
    View view;
    // findRequiredView fails with this description if the id is missing from the layout, so every
    // listed id must exist.
    view = finder.findRequiredView(source, R.id.more_collection, "field 'collection' and method 'collection'");
    target.collection = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.collection();
        }
      });
    view = finder.findRequiredView(source, R.id.more_report, "field 'report' and method 'report'");
    target.report = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.report();
        }
      });
    view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider = view;
  }

  /**
   * Only the fields are cleared; the click listeners set by inject stay on the views.
   */
  public static void reset(com.dralatro.oneononetutor.square.dialog.MoreDialog target) {
    target.collection = null;
    target.report = null;
    target.divider = null;
  }
}
