/*
 * Binds each view field of a QAMsgAdapter row holder to its widget by id, and can release them
 * again. inject looks up every id in source through the ButterKnife Finder, casts the result to
 * the field's type and stores it on the target; reset sets the same sixteen fields back to null.
 */
package com.dralatro.oneononetutor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class QAMsgAdapter$ViewHolder$$ViewInjector {
  /**
   * Every lookup is required, so the row layout must contain all sixteen ids. The quoted text
   * names the field, so a failed lookup can report which one is missing. root and the two
   * containers stay plain View, and the others are cast, so a widget of another type under one of
   * these ids fails the cast.
   */
  public static void inject(ButterKnife.Finder finder, final QAMsgAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.q_container, "field 'qContainer'");
    target.qContainer = view;
    view = finder.findRequiredView(source, R.id.a_container, "field 'aContainer'");
    target.aContainer = view;
    view = finder.findRequiredView(source, R.id.msg_content_text, "field 'msgContentText'");
    target.msgContentText = (TextView) view;
    view = finder.findRequiredView(source, R.id.msg_type_tag, "field 'msgTypeTag'");
    target.msgTypeTag = (TextView) view;
    view = finder.findRequiredView(source, R.id.msg_type, "field 'msgType'");
    target.msgType = (TextView) view;
    view = finder.findRequiredView(source, R.id.msg_create_time, "field 'msgCreateTime'");
    target.msgCreateTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_aText, "field 'qAnswerContent'");
    target.qAnswerContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_aPict, "field 'qAnswerContentPict'");
    target.qAnswerContentPict = (ImageView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_status, "field 'qStatus'");
    target.qStatus = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_item_space, "field 'qSpace'");
    target.qSpace = (Space) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_qGrade, "field 'qGrade'");
    target.qGrade = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_qSubject, "field 'qCourse'");
    target.qCourse = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_qTime, "field 'qAddTime'");
    target.qAddTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_qText, "field 'qContent'");
    target.qContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_and_answer_qPict, "field 'qContentPict'");
    target.qContentPict = (ImageView) view;
  }

  /**
   * Clears every field that inject set, so the holder no longer keeps the row's views once it is
   * unbound; the fields here must match inject one for one.
   */
  public static void reset(QAMsgAdapter.ViewHolder target) {
    target.root = null;
    target.qContainer = null;
    target.aContainer = null;
    target.msgContentText = null;
    target.msgTypeTag = null;
    target.msgType = null;
    target.msgCreateTime = null;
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
