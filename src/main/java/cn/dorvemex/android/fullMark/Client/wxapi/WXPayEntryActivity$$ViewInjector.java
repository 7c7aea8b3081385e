/*
 * Binds the three TextView fields of WXPayEntryActivity to layout views by id and wires two of
 * them to click handlers on the activity. The Finder fails for any required view that is missing.
 * reset sets the fields back to null.
 */
package cn.dorvemex.android.fullMark.Client.wxapi;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.dorvemex.android.fullMark.Client.R;

public class WXPayEntryActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WXPayEntryActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pay_result, "field 'payResult'");
    target.payResult = (TextView) view;
    // One view serves as both the field getDataFail and the click target for the method
    // getDataFail, so tapping the retry text runs the order query again.
    view = finder.findRequiredView(source, R.id.get_data_fail, "field 'getDataFail' and method 'getDataFail'");
    target.getDataFail = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.getDataFail();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'okBtn' and method 'okOnClick'");
    target.okBtn = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.okOnClick();
        }
      });
  }

  public static void reset(WXPayEntryActivity target) {
    target.payResult = null;
    target.getDataFail = null;
    target.okBtn = null;
  }
}
