/*
 * Connects LoginActivity to its inflated layout. inject finds each required view by id in source
 * through the ButterKnife finder and stores five of them in the activity's package-visible fields.
 * It also attaches click listeners that forward taps on the login, register and forgot-password
 * views to the matching activity methods. reset undoes only the field part by nulling those same
 * five fields.
 */
package com.dralatro.oneononetutor.login.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;
import com.dralatro.login.view.TopTipView;

public class LoginActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final LoginActivity target, Object source) {
        View view;
        // The description string names the field or method in the error ButterKnife raises when
        // this id is not found in source.
        view = finder.findRequiredView(source, R.id.etUserName, "field 'mPhone'");
        target.mPhone = (EditText) view;
        view = finder.findRequiredView(source, R.id.etPassWord, "field 'mPasswordView'");
        target.mPasswordView = (EditText) view;
        view = finder.findRequiredView(source, R.id.main_container, "field 'mainContainer'");
        target.mainContainer = view;
        view = finder.findRequiredView(source, R.id.top_tip, "field 'topTipView'");
        target.topTipView = (TopTipView) view;
        view = finder.findRequiredView(source, R.id.divide_line, "field 'divideLine'");
        target.divideLine = view;
        view = finder.findRequiredView(source, R.id.login, "method 'login'");
        // Each listener holds a reference to target and ignores the clicked view, so every tap
        // simply calls the named activity method.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.login();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.register_fast, "method 'register'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.register();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.forget_pass, "method 'forgetPass'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.forgetPass();
                    }
                }
        );
    }

    /**
     * Only the fields are cleared; the click listeners that inject set stay attached to their
     * views.
     */
    public static void reset(LoginActivity target) {
        target.mPhone = null;
        target.mPasswordView = null;
        target.mainContainer = null;
        target.topTipView = null;
        target.divideLine = null;
    }
}
