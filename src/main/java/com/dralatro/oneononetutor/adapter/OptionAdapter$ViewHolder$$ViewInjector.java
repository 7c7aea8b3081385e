/*
 * Looks up the four row views of an OptionAdapter holder by id in the given source and stores them
 * in the holder's fields, and reset clears them again. findRequiredView receives a field
 * description to use when a view is absent. The press view's id comes from the login module's
 * resources, unlike the other three.
 */
package com.dralatro.oneononetutor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;
import com.dralatro.tutor.whiteboard.view.CircleImageView;

public class OptionAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final OptionAdapter.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.option_icon, "field 'icon'");
        target.icon = (ImageView) view;
        view = finder.findRequiredView(source, R.id.option_txt, "field 'text'");
        target.text = (TextView) view;
        view = finder.findRequiredView(source, com.dralatro.login.R.id.press, "field 'press'");
        target.press = (TextView) view;
        view = finder.findRequiredView(source, R.id.option_redPoint, "field 'redPoint'");
        target.redPoint = (CircleImageView) view;
    }

    public static void reset(OptionAdapter.ViewHolder target) {
        target.icon = null;
        target.text = null;
        target.press = null;
        target.redPoint = null;
    }
}
