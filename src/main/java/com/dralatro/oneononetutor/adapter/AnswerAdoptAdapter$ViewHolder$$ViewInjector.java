/*
 * Connects the view fields of AnswerAdoptAdapter.ViewHolder to the views inside the source row,
 * and disconnects them again. inject resolves all sixteen ids through the finder and casts each
 * result to the field's type, so the row must hold every one of them with a matching view class.
 * reset sets the same sixteen fields to null so the holder stops referring to the row's views.
 */
package com.dralatro.oneononetutor.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class AnswerAdoptAdapter$ViewHolder$$ViewInjector {
  /**
   * The source is the row view passed to the ViewHolder constructor. Fields are filled in this
   * order, and the first missing id stops the binding.
   */
  public static void inject(ButterKnife.Finder finder, final com.dralatro.oneononetutor.adapter.AnswerAdoptAdapter.ViewHolder target, Object source) {
    View view;
    // Each lookup fails with an error naming the quoted field when the id is absent, so a missing
    // view never leaves a field null.
    view = finder.findRequiredView(source, R.id.question_and_answer_container, "field 'qContainer'");
    target.qContainer = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_msgStatus, "field 'qMsgStatus'");
    target.qMsgStatus = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_qUserIcon, "field 'qOwnerIcon'");
    target.qOwnerIcon = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_qUserName, "field 'qOwnerName'");
    target.qOwnerName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_action, "field 'qMsgAction'");
    target.qMsgAction = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_answerTime, "field 'qAnswerTime'");
    target.qAnswerTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_redPoint, "field 'qRedPoint'");
    target.qRedPoint = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_aText, "field 'qAnswerContent'");
    target.qAnswerContent = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_aPict, "field 'qAnswerContentPict'");
    target.qAnswerContentPict = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_status, "field 'qStatus'");
    target.qStatus = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_item_space, "field 'qSpace'");
    // The view at this id must be a framework Space, or the cast fails.
    target.qSpace = (android.widget.Space) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_qGrade, "field 'qGrade'");
    target.qGrade = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_qSubject, "field 'qCourse'");
    target.qCourse = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_qTime, "field 'qAddTime'");
    target.qAddTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_qText, "field 'qContent'");
    target.qContent = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_qPict, "field 'qContentPict'");
    target.qContentPict = (android.widget.ImageView) view;
  }

  /**
   * Nulls the fields in the same order they were bound; the holder has no view references until
   * inject runs again.
   */
  public static void reset(com.dralatro.oneononetutor.adapter.AnswerAdoptAdapter.ViewHolder target) {
    target.qContainer = null;
    target.qMsgStatus = null;
    target.qOwnerIcon = null;
    target.qOwnerName = null;
    target.qMsgAction = null;
    target.qAnswerTime = null;
    target.qRedPoint = null;
    target.qAnswerContent = null;
    target.qAnswerContentPict = null;
    target.qStatus = null;
    target.qSpace = null;
    target.qGrade = null;
    target.qCourse = null;
    target.qAddTime = null;
    target.qContent = null;
    target.qContentPict = null;
  }
}
