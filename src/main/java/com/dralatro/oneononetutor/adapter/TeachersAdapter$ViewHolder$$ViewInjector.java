/*
 * Fills the five view fields of a TeachersAdapter.ViewHolder from a row view and clears them
 * again. inject looks each view up by id in source through the ButterKnife finder, which fails
 * when a required id is absent, quoting the field description, and casts it to the field's type.
 * reset sets every field back to null.
 */
package com.dralatro.oneononetutor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.oneononetutor.R;

public class TeachersAdapter$ViewHolder$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final TeachersAdapter.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.teacher_icon, "field 'icon'");
        target.icon = (ImageView) view;
        view = finder.findRequiredView(source, R.id.teacher_name, "field 'name'");
        target.name = (TextView) view;
        view = finder.findRequiredView(source, R.id.introduce, "field 'introduce'");
        target.introduce = (TextView) view;
        view = finder.findRequiredView(source, R.id.subjects, "field 'subjects'");
        target.subjects = (TextView) view;
        view = finder.findRequiredView(source, R.id.grade_img, "field 'gradeImg'");
        target.gradeImg = (ImageView) view;
    }

    public static void reset(TeachersAdapter.ViewHolder target) {
        target.icon = null;
        target.name = null;
        target.introduce = null;
        target.subjects = null;
        target.gradeImg = null;
    }
}
