/*
 * Connects each view field of QuestionMineAdapter.ViewHolder to the child with the matching
 * resource id in a question_mine_item row, and clears those fields again. inject looks up each id
 * through the ButterKnife finder and casts the result to the field's type. reset sets all eight
 * fields back to null.
 */
package com.dralatro.oneononetutor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class QuestionMineAdapter$ViewHolder$$ViewInjector {
  /**
   * findRequiredView fails with an error naming the field when an id is absent from source, and a
   * view of another class fails at its cast, so the layout ids and the field types must match.
   */
  public static void inject(ButterKnife.Finder finder, final QuestionMineAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.question_mine_item_grade, "field 'qGrade'");
    target.qGrade = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_mine_item_course, "field 'qCourse'");
    target.qCourse = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_mine_item_time, "field 'qAddTime'");
    target.qAddTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_mine_item_text, "field 'qContent'");
    target.qContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_mine_item_status, "field 'qStatus'");
    target.qStatus = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_mine_item_AnswerCount, "field 'qAnswerCount'");
    target.qAnswerCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_mine_item_pict, "field 'qContentPict'");
    target.qContentPict = (ImageView) view;
    view = finder.findRequiredView(source, R.id.question_mine_item_delete, "field 'qDelete'");
    target.qDelete = (TextView) view;
  }

  public static void reset(QuestionMineAdapter.ViewHolder target) {
    target.qGrade = null;
    target.qCourse = null;
    target.qAddTime = null;
    target.qContent = null;
    target.qStatus = null;
    target.qAnswerCount = null;
    target.qContentPict = null;
    target.qDelete = null;
  }
}
