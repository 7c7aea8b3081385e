/*
 * Binds the view fields of a QuestionSquareAdapter.ViewHolder to the views with matching ids
 * inside a row, and clears them again. ButterKnife.inject, called from the holder's constructor,
 * routes to inject here, so the holder's fields are filled before getView reads them.
 */
package com.dralatro.oneononetutor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dralatro.justalkstudent.R;
import com.dralatro.tutor.whiteboard.view.CircleImageView;

public class QuestionSquareAdapter$ViewHolder$$ViewInjector {
  /**
   * Each findRequiredView looks up one id in source; the quoted field name is used in the error
   * raised when the layout lacks that id. The cast after it assumes the layout's view has that
   * type, so a different widget under the same id fails with ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final QuestionSquareAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.question_grade, "field 'gradeText'");
    target.gradeText = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_subject, "field 'subjectText'");
    target.subjectText = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_time, "field 'timeText'");
    target.timeText = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_content_img, "field 'contentImg'");
    target.contentImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.question_content_text, "field 'contentText'");
    target.contentText = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_user_img, "field 'userImg'");
    target.userImg = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.question_user_name, "field 'userName'");
    target.userName = (TextView) view;
    view = finder.findRequiredView(source, R.id.answer_num, "field 'answerNum'");
    target.answerNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.answer_question, "field 'answerQuestion'");
    target.answerQuestion = (TextView) view;
    view = finder.findRequiredView(source, R.id.answer_question_layout, "field 'answerQuestionLayout'");
    target.answerQuestionLayout = (MaterialRippleLayout) view;
  }

  /**
   * Nulls all ten fields so the holder stops referencing the row's views; the holder must be
   * injected again before any of them is used.
   */
  public static void reset(QuestionSquareAdapter.ViewHolder target) {
    target.gradeText = null;
    target.subjectText = null;
    target.timeText = null;
    target.contentImg = null;
    target.contentText = null;
    target.userImg = null;
    target.userName = null;
    target.answerNum = null;
    target.answerQuestion = null;
    target.answerQuestionLayout = null;
  }
}
