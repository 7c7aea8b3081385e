/*
 * Binds the QuestionRelatedActivity back button, title and right-action text into its fields by ID
 * through the ButterKnife finder. The back button's click calls click with the tapped view, and
 * reset sets the three fields to null.
 */
package com.dralatro.oneononetutor.square.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class QuestionRelatedActivity$$ViewInjector {
  /**
   * All three lookups are required, so a layout lacking any of these IDs makes injection fail.
   */
  public static void inject(ButterKnife.Finder finder, final QuestionRelatedActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'click'");
    target.back = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.click(p0);
        }
      });
    view = finder.findRequiredView(source, com.dralatro.libshare.R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.right_action, "field 'rightAction'");
    target.rightAction = (TextView) view;
  }

  public static void reset(QuestionRelatedActivity target) {
    target.back = null;
    target.title = null;
    target.rightAction = null;
  }
}
