/*
 * Binds each view field of AnswerAdapter.ViewHolder to the view with the matching id inside the
 * given row, and releases them again. inject looks up every id through the finder and casts the
 * result to the field's declared type, so the row layout must contain all ten ids with views of
 * those types. reset nulls the same ten fields so the holder no longer refers to the row's views.
 */
package com.dralatro.oneononetutor.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class AnswerAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dralatro.oneononetutor.adapter.AnswerAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent, so a
    // missing view never leaves a field silently null.
    view = finder.findRequiredView(source, R.id.image_tag_adopt, "field 'tagAdopt'");
    target.tagAdopt = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.answer_index, "field 'answerIndex'");
    target.answerIndex = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.answer_time, "field 'answerTime'");
    target.answerTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.appreciate_num, "field 'appreciateNum'");
    target.appreciateNum = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.answer_content_text, "field 'contentText'");
    target.contentText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.answer_content_img, "field 'contentImg'");
    // The cast must match the layout's custom view class; a plain ImageView at this id would fail
    // with a ClassCastException.
    target.contentImg = (com.dralatro.oneononetutor.view.SmoothClickImageView) view;
    view = finder.findRequiredView(source, R.id.answer_user_image, "field 'userImg'");
    target.userImg = (com.dralatro.tutor.whiteboard.view.CircleImageView) view;
    view = finder.findRequiredView(source, R.id.answer_user_name, "field 'userName'");
    target.userName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.button_adopt, "field 'adoptBtn'");
    target.adoptBtn = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.answer_item_layout, "field 'answerLayout'");
    target.answerLayout = (android.widget.LinearLayout) view;
  }

  public static void reset(com.dralatro.oneononetutor.adapter.AnswerAdapter.ViewHolder target) {
    target.tagAdopt = null;
    target.answerIndex = null;
    target.answerTime = null;
    target.appreciateNum = null;
    target.contentText = null;
    target.contentImg = null;
    target.userImg = null;
    target.userName = null;
    target.adoptBtn = null;
    target.answerLayout = null;
  }
}
