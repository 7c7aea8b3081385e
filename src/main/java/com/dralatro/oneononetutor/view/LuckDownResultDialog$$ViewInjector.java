/*
 * Binds the dialog's three views from source into the target's fields and attaches a click
 * listener that calls target.back(); reset clears the same fields.
 */
package com.dralatro.oneononetutor.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class LuckDownResultDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LuckDownResultDialog target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the description string names the field for
    // that error.
    view = finder.findRequiredView(source, R.id.text_result_txt, "field 'resultText'");
    target.resultText = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_result_coin, "field 'resultCoinText'");
    target.resultCoinText = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_result_back, "field 'backBtn' and method 'back'");
    target.backBtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v) {
          target.back();
        }
      });
  }

  public static void reset(LuckDownResultDialog target) {
    target.resultText = null;
    target.resultCoinText = null;
    target.backBtn = null;
  }
}
