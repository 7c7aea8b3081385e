/*
 * Wires the login fragment's views and click handlers. inject looks up the password field and the
 * tip view from the given source and stores them in the fragment. It then attaches listeners to
 * the login and forget-password views that call the fragment's login() and forgetPass(). reset
 * clears only the two stored fields.
 */
package com.dralatro.oneononetutor.login.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.dralatro.login.R;
import com.dralatro.login.view.TopTipView;

public class UserHadRegisteredFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dralatro.oneononetutor.login.fragment.UserHadRegisteredFragment target, Object source) {
    View view;
    // Each lookup is required, so the layout must contain every one of these ids. The quoted text
    // names the binding in the failure message.
    view = finder.findRequiredView(source, R.id.register_password, "field 'mPass'");
    target.mPass = (EditText) view;
    view = finder.findRequiredView(source, com.dralatro.justalkstudent.R.id.top_tip, "field 'topTipView'");
    target.topTipView = (TopTipView) view;
    view = finder.findRequiredView(source, com.dralatro.justalkstudent.R.id.login, "method 'login'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.login();
        }
      });
    view = finder.findRequiredView(source, com.dralatro.justalkstudent.R.id.forget_pass, "method 'forgetPass'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.forgetPass();
        }
      });
  }

  public static void reset(com.dralatro.oneononetutor.login.fragment.UserHadRegisteredFragment target) {
    target.mPass = null;
    target.topTipView = null;
  }
}
