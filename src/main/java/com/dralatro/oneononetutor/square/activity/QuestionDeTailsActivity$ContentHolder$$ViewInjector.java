/*
 * Looks up the twelve views of the question header layout and stores them in a ContentHolder's
 * fields; reset sets the same twelve back to null. No click listeners are attached here, so the
 * activity sets the supplement button's handler itself each time it fills the header.
 */
package com.dralatro.oneononetutor.square.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dralatro.justalkstudent.R;
import com.dralatro.tutor.whiteboard.view.CircleImageView;

public class QuestionDeTailsActivity$ContentHolder$$ViewInjector {
  /**
   * source is the inflated header view that the ContentHolder constructor passes in. Every id
   * below must exist in that view, or the lookup fails.
   */
  public static void inject(ButterKnife.Finder finder, final QuestionDeTailsActivity.ContentHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_grade, "field 'contentGrade'");
    target.contentGrade = (TextView) view;
    view = finder.findRequiredView(source, R.id.content_subject, "field 'contentSubject'");
    target.contentSubject = (TextView) view;
    view = finder.findRequiredView(source, R.id.content_time, "field 'contentTime'");
    target.contentTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.content_text, "field 'contentText'");
    target.contentText = (TextView) view;
    view = finder.findRequiredView(source, R.id.content_img, "field 'contentImg'");
    target.contentImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.supplement_allow_img, "field 'allowImg'");
    target.allowImg = (ImageView) view;
    // The supplement_allow_content id fills addLayout, the container the activity clears and
    // refills with supplement text, images and dividers.
    view = finder.findRequiredView(source, R.id.supplement_allow_content, "field 'addLayout'");
    target.addLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.content_user_img, "field 'contentUserImg'");
    target.contentUserImg = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.content_user_name, "field 'contentUserName'");
    target.contentUserName = (TextView) view;
    view = finder.findRequiredView(source, R.id.content_answer_num, "field 'contentAnswerNum'");
    target.contentAnswerNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.content_supplement_btn, "field 'supplementBtn'");
    target.supplementBtn = (TextView) view;
    view = finder.findRequiredView(source, R.id.content_supplement_layout, "field 'supplementLayout'");
    target.supplementLayout = (MaterialRippleLayout) view;
  }

  /**
   * This leaves the header views in place and only drops the holder's references to them.
   */
  public static void reset(QuestionDeTailsActivity.ContentHolder target) {
    target.contentGrade = null;
    target.contentSubject = null;
    target.contentTime = null;
    target.contentText = null;
    target.contentImg = null;
    target.allowImg = null;
    target.addLayout = null;
    target.contentUserImg = null;
    target.contentUserName = null;
    target.contentAnswerNum = null;
    target.supplementBtn = null;
    target.supplementLayout = null;
  }
}
