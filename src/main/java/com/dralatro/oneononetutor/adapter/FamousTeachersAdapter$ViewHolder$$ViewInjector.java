/*
 * Binds the widgets of a FamousTeachersAdapter.ViewHolder by id: inject looks up each required
 * view in the source through the ButterKnife finder, casts it and stores it in the matching holder
 * field, and reset sets each of those fields back to null. findRequiredView fails when an id is
 * absent, naming the field in its message, so the row layout must contain all eleven ids.
 */
package com.dralatro.oneononetutor.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;
import com.dralatro.tutor.whiteboard.view.CircleImageView;

public class FamousTeachersAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dralatro.oneononetutor.adapter.FamousTeachersAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.teacher_image, "field 'teacherImg'");
    target.teacherImg = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.teacher_name, "field 'teacherNameTxt'");
    target.teacherNameTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.tutor_times, "field 'teacherTutorTimes'");
    target.teacherTutorTimes = (TextView) view;
    // The subject id comes from the com.dralatro.login resource class, not the app's own R.
    view = finder.findRequiredView(source, com.dralatro.login.R.id.tutor_subject, "field 'tutorSubjectTxt'");
    target.tutorSubjectTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.connect_status, "field 'connectStatusBtn'");
    target.connectStatusBtn = (TextView) view;
    // parentView and queueNumContainer are kept as plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.item_parent, "field 'parentView'");
    target.parentView = view;
    view = finder.findRequiredView(source, R.id.flower, "field 'flower'");
    target.flower = (TextView) view;
    view = finder.findRequiredView(source, R.id.reservation, "field 'reservationButton'");
    target.reservationButton = (Button) view;
    view = finder.findRequiredView(source, R.id.teacher_state, "field 'teacherState'");
    target.teacherState = (TextView) view;
    view = finder.findRequiredView(source, R.id.queue_num, "field 'queueNum'");
    target.queueNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.queue_num_container, "field 'queueNumContainer'");
    target.queueNumContainer = view;
  }

  /**
   * Clears the references so the holder no longer holds the row's views.
   */
  public static void reset(com.dralatro.oneononetutor.adapter.FamousTeachersAdapter.ViewHolder target) {
    target.teacherImg = null;
    target.teacherNameTxt = null;
    target.teacherTutorTimes = null;
    target.tutorSubjectTxt = null;
    target.connectStatusBtn = null;
    target.parentView = null;
    target.flower = null;
    target.reservationButton = null;
    target.teacherState = null;
    target.queueNum = null;
    target.queueNumContainer = null;
  }
}
