/*
 * Binds the views of TeacherDetailActivity's layout to its fields and wires click and
 * checked-change events to its methods. inject must run after the content view is set, because
 * every view is looked up by id in source. reset later clears the field references.
 * TeacherDetailActivity reaches this class through ButterKnife.inject(this) in onCreate.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class TeacherDetailActivity$$ViewInjector {
  /**
   * Each findRequiredView call throws when the id is absent, and the quoted text names the field
   * or method in that error. The casts assume the layout declares matching widget types. Each
   * listener captures the final target and forwards the event to it without any checks.
   */
  public static void inject(ButterKnife.Finder finder, final TeacherDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_teacher_icon, "field 'teacherIcon'");
    target.teacherIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.dialog_teacher_name, "field 'teacherNameTxt'");
    target.teacherNameTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.dialog_subjects, "field 'subjectsTxt'");
    target.subjectsTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.dialog_tutor_grade, "field 'tutorGradeTxt'");
    target.tutorGradeTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.dialog_teacher_experience, "field 'experienceTxt'");
    target.experienceTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.dialog_start_tutor_btn, "field 'tutorBtn' and method 'startTutor'");
    target.tutorBtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.startTutor();
        }
      });
    view = finder.findRequiredView(source, R.id.flower, "field 'flower'");
    target.flower = (TextView) view;
    view = finder.findRequiredView(source, R.id.dialog_tutor_count, "field 'tutorCount'");
    target.tutorCount = (TextView) view;
    // The intro button is also cast to CompoundButton to receive checked-change events, which go
    // to onTagCheckChange with the button and its new state.
    view = finder.findRequiredView(source, R.id.teacher_intro_btn, "field 'teacherIntroBtn' and method 'onTagCheckChange'");
    target.teacherIntroBtn = (RadioButton) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onTagCheckChange(p0,p1);
        }
      });
    view = finder.findRequiredView(source, R.id.reservation_btn, "field 'reservationBtn' and method 'reserveOnclick'");
    target.reservationBtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.reserveOnclick();
        }
      });
    // The show button gets only a listener and no field, so both radio buttons share one handler
    // that tells them apart by id.
    view = finder.findRequiredView(source, R.id.teacher_show_btn, "method 'onTagCheckChange'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onTagCheckChange(p0,p1);
        }
      });
  }

  /**
   * Clears only the stored fields. Listeners already set on the views stay attached, and the show
   * button has no field to clear.
   */
  public static void reset(TeacherDetailActivity target) {
    target.teacherIcon = null;
    target.teacherNameTxt = null;
    target.subjectsTxt = null;
    target.tutorGradeTxt = null;
    target.experienceTxt = null;
    target.tutorBtn = null;
    target.flower = null;
    target.tutorCount = null;
    target.teacherIntroBtn = null;
    target.reservationBtn = null;
  }
}
