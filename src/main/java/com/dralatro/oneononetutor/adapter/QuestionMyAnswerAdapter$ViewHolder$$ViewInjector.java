/*
 * Connects each view field of QuestionMyAnswerAdapter.ViewHolder to the child with the matching
 * resource id in a question_related_item row, and clears those fields again. inject finds every id
 * through the ButterKnife finder and casts the result to the field's type: LinearLayout, Space,
 * TextView or ImageView. reset sets all eleven fields to null.
 */
package com.dralatro.oneononetutor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class QuestionMyAnswerAdapter$ViewHolder$$ViewInjector {
  /**
   * A missing id makes findRequiredView fail with a message naming the field, and a view of
   * another class fails at its cast. The layout must therefore hold every id, each with the
   * declared type.
   */
  public static void inject(ButterKnife.Finder finder, final QuestionMyAnswerAdapter.ViewHolder target, Object source) {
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
   * After reset the holder no longer refers to the row's views, and it must be injected again
   * before use.
   */
  public static void reset(QuestionMyAnswerAdapter.ViewHolder target) {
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
