/*
 * Binds a QuestionDeTailsActivity's views to its fields by resource id and attaches click
 * listeners that call its camera, determine, dataFail and more methods. reset sets the same ten
 * fields back to null.
 */
package com.dralatro.oneononetutor.square.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.view.PullUpListView;
import com.dralatro.tutor.whiteboard.view.CircleImageView;

public class QuestionDeTailsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final QuestionDeTailsActivity target, Object source) {
    View view;
    // Each lookup uses findRequiredView. Its last argument names the field, and the method where
    // there is one, for the error it raises when the id is absent from source.
    view = finder.findRequiredView(source, R.id.details_refresh, "field 'detailsRefresh'");
    target.detailsRefresh = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.list_details, "field 'detailsList'");
    target.detailsList = (PullUpListView) view;
    view = finder.findRequiredView(source, R.id.answer_layout, "field 'answerLayout'");
    target.answerLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.details_camera, "field 'camera' and method 'camera'");
    target.camera = (CircleImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.camera();
        }
      });
    // The edit field is cast straight from the lookup because no click handler needs the view
    // afterwards.
    target.detailsEdit = (EditText) finder.findRequiredView(source, R.id.details_edit, "field 'detailsEdit'");
    view = finder.findRequiredView(source, R.id.details_determine, "field 'determine' and method 'determine'");
    target.determine = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.determine();
        }
      });
    view = finder.findRequiredView(source, R.id.get_data_fail, "field 'getDataFail' and method 'dataFail'");
    target.getDataFail = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.dataFail();
        }
      });
    // This id comes from a different R class than the others, so the loading container must be
    // present in the activity's layout under that resource.
    target.loading = (LinearLayout) finder.findRequiredView(source, com.dralatro.casuallook.R.id.loading_container, "field 'loading'");
    view = finder.findRequiredView(source, R.id.details_content, "field 'detailsContent'");
    target.detailsContent = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.details_more, "field 'detailsMore' and method 'more'");
    target.detailsMore = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.more();
        }
      });
  }

  /**
   * Only the fields are cleared. The click listeners stay attached to the views they were set on.
   */
  public static void reset(QuestionDeTailsActivity target) {
    target.detailsRefresh = null;
    target.detailsList = null;
    target.answerLayout = null;
    target.camera = null;
    target.detailsEdit = null;
    target.determine = null;
    target.getDataFail = null;
    target.loading = null;
    target.detailsContent = null;
    target.detailsMore = null;
  }
}
