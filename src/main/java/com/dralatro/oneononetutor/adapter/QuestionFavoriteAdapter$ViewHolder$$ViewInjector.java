/*
 * Binds each view field of a QuestionFavoriteAdapter row holder to its widget by id, and can
 * release them again. inject looks up every id in source through the ButterKnife Finder, casts the
 * result to the field's type and stores it on the target; reset sets the same eleven fields back
 * to null.
 */
package com.dralatro.oneononetutor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class QuestionFavoriteAdapter$ViewHolder$$ViewInjector {
  /**
   * Every lookup is required, so question_related_item must contain all eleven ids. The quoted
   * text names the field, so a failed lookup can say which one is missing. A widget of another
   * type under one of these ids fails the cast.
   */
  public static void inject(ButterKnife.Finder finder, final QuestionFavoriteAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.question_related_item_container, "field 'qContainer'");
    target.qContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.question_related_item_status, "field 'qStatus'");
    target.qStatus = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_related_item_space, "field 'qSpace'");
    target.qSpace = (Space) view;
    view = finder.findRequiredView(source, R.id.question_related_item_grade, "field 'qGrade'");
    target.qGrade = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_related_item_course, "field 'qCourse'");
    target.qCourse = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_related_item_time, "field 'qAddTime'");
    target.qAddTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_related_item_text, "field 'qContent'");
    target.qContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_related_item_userName, "field 'qOwnerName'");
    target.qOwnerName = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_related_item_AnswerCount, "field 'qAnswerCount'");
    target.qAnswerCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_related_item_pict, "field 'qContentPict'");
    target.qContentPict = (ImageView) view;
    view = finder.findRequiredView(source, R.id.question_related_item_userIcon, "field 'qOwnerIcon'");
    target.qOwnerIcon = (ImageView) view;
  }

  /**
   * Clears every field that inject set, so the holder drops its view references; these fields must
   * match inject one for one.
   */
  public static void reset(QuestionFavoriteAdapter.ViewHolder target) {
    target.qContainer = null;
    target.qStatus = null;
    target.qSpace = null;
    target.qGrade = null;
    target.qCourse = null;
    target.qAddTime = null;
    target.qContent = null;
    target.qOwnerName = null;
    target.qAnswerCount = null;
    target.qContentPict = null;
    target.qOwnerIcon = null;
  }
}
