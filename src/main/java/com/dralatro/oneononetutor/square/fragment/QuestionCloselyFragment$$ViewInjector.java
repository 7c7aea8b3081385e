/*
 * Binds the five view fields of QuestionCloselyFragment to views in an inflated layout, looked up
 * by resource id, and clears them again. inject must run before those fields are read, and reset
 * sets every one of them back to null.
 */
package com.dralatro.oneononetutor.square.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class QuestionCloselyFragment$$ViewInjector {
  /**
   * findRequiredView raises an error naming the field when the id is missing from source. Each
   * cast fails if the view in the layout has a different type than its field.
   */
  public static void inject(ButterKnife.Finder finder, final com.dralatro.oneononetutor.square.fragment.QuestionCloselyFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.question_text, "field 'mQuestionTv'");
    target.mQuestionTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.question_img, "field 'mQuestionImg'");
    target.mQuestionImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.answer_question_edit, "field 'mInputEdit'");
    target.mInputEdit = (EditText) view;
    view = finder.findRequiredView(source, R.id.answer_question_picture, "field 'mTakePictLay'");
    target.mTakePictLay = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.question_answer_take_pict, "field 'mTackPictIcon'");
    target.mTackPictIcon = (ImageView) view;
  }

  public static void reset(com.dralatro.oneononetutor.square.fragment.QuestionCloselyFragment target) {
    target.mQuestionTv = null;
    target.mQuestionImg = null;
    target.mInputEdit = null;
    target.mTakePictLay = null;
    target.mTackPictIcon = null;
  }
}
