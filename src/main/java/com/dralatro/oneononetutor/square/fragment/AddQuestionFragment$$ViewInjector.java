/*
 * Binds the add-question fragment's eight view fields to the views of a given source and can clear
 * them again. inject looks up each id through the finder and casts the view to the field's type.
 * If a view is missing, the finder fails with the quoted field description. reset sets every one
 * of those fields back to null so the fragment no longer holds the views.
 */
package com.dralatro.oneononetutor.square.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class AddQuestionFragment$$ViewInjector
{
    /**
     * Every lookup is required, so injection stops at the first id the layout lacks. Each cast
     * must match the view's real class, or it throws ClassCastException.
     */
    public static void inject(ButterKnife.Finder finder, final com.dralatro.oneononetutor.square.fragment.AddQuestionFragment target, Object source )
    {
        View view;
        view = finder. findRequiredView(source, R.id. question_add_grade_lay, "field 'mGradeLay'" );
        target.mGradeLay = (LinearLayout) view;
        view = finder. findRequiredView(source, R.id. question_add_course_lay, "field 'mCourseLay'" );
        target.mCourseLay = (LinearLayout) view;
        view = finder. findRequiredView(source, R.id. question_add_grade, "field 'mGradeTxt'" );
        target.mGradeTxt = (TextView) view;
        view = finder. findRequiredView(source, R.id. question_add_course, "field 'mCourseTxt'" );
        target.mCourseTxt = (TextView) view;
        view = finder. findRequiredView(source, R.id. question_add_count, "field 'mInputCountTxt'" );
        target.mInputCountTxt = (TextView) view;
        view = finder. findRequiredView(source, R.id. question_add_edit, "field 'mInputEdit'" );
        target.mInputEdit = (EditText) view;
        view = finder. findRequiredView(source, R.id. question_add_picture, "field 'mInputImg'" );
        target.mInputImg = (RelativeLayout) view;
        view = finder. findRequiredView(source, R.id. question_add_take_pict, "field 'mTakeImg'" );
        target.mTakeImg = (ImageView) view;
    }

    public static void reset(com.dralatro.oneononetutor.square.fragment.AddQuestionFragment target )
    {
        target.mGradeLay = null;
        target.mCourseLay = null;
        target.mGradeTxt = null;
        target.mCourseTxt = null;
        target.mInputCountTxt = null;
        target.mInputEdit = null;
        target.mInputImg = null;
        target.mTakeImg = null;
    }
}
