/*
 * Binds the question-edit screen's back image, title and commit text view for ButterKnife, looking
 * up each id with findRequiredView and storing it on the activity. No listeners are set here,
 * because the activity attaches its own in initView. reset nulls all three fields.
 */
package com.dralatro.oneononetutor.square.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class QuestionEditActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, QuestionEditActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.back, "field 'mBackImg'");
        target.mBackImg = (ImageView) view;
        view = finder.findRequiredView(source, com.dralatro.libshare.R.id.title, "field 'mTitle'");
        target.mTitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.question_edit_right_action, "field 'mCommit'");
        target.mCommit = (TextView) view;
    }

    public static void reset(QuestionEditActivity target) {
        target.mBackImg = null;
        target.mTitle = null;
        target.mCommit = null;
    }

}
