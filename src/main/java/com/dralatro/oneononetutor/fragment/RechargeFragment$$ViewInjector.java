/*
 * Binds the views of a RechargeFragment layout to the fragment's fields and wires two click
 * handlers; reset undoes the field binding. inject finds each id in source through the Finder,
 * casts it to the field's type and assigns it. findRequiredView fails with the given description
 * when an id is missing, so the layout must contain every id used here. reset nulls each field
 * that inject assigned.
 */
package com.dralatro.oneononetutor.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;
import com.dralatro.tutor.whiteboard.view.CircleImageView;

// Generated code from Butter Knife. Do not modify!
public class RechargeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RechargeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rechargeGrid, "field 'normalRechargeGrid'");
    target.normalRechargeGrid = (GridView) view;
    // This id comes from a different R class than the others, so the loading container comes from
    // that package's resources but still has to be inside this fragment's layout.
    view = finder.findRequiredView(source, com.dralatro.casuallook.R.id.loading_container, "field 'loading'");
    target.loading = view;
    view = finder.findRequiredView(source, R.id.detail_content_container, "field 'detailContentContainer'");
    target.detailContentContainer = view;
    // This view is both stored in a field and given a click handler, so a tap calls the fragment's
    // getDataFail method, which hides it and requests the goods again.
    view = finder.findRequiredView(source, R.id.get_data_fail, "field 'getDataFail' and method 'getDataFail'");
    target.getDataFail = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.getDataFail();
        }
      });
    // Cast and assigned in one step; the effect is the same as the two-step pattern above.
    target.imageView = (CircleImageView) finder.findRequiredView(source, R.id.personal_icon_recharge, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.recharge_user_name, "field 'userName'");
    target.userName = (TextView) view;
    view = finder.findRequiredView(source, R.id.recharge_user_coin, "field 'userCoin'");
    target.userCoin = (TextView) view;
    view = finder.findRequiredView(source, R.id.ali_pay, "field 'aliPayLayout'");
    target.aliPayLayout = view;
    view = finder.findRequiredView(source, R.id.weixin_pay, "field 'wxPayLayout'");
    target.wxPayLayout = view;
    view = finder.findRequiredView(source, R.id.ali_select_img, "field 'aliSelectImage'");
    target.aliSelectImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.wx_select_img, "field 'wxSelectImage'");
    target.wxSelectImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.normal_recharge_desc2, "field 'txtPreferential'");
    target.txtPreferential = (TextView) view;
    // Bound only for its click, so no field holds it and reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.ensure_recharge, "method 'recharge'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.recharge();
        }
      });
  }

  /**
   * Clears fields only; the click listeners set in inject stay on their views.
   */
  public static void reset(RechargeFragment target) {
    target.normalRechargeGrid = null;
    target.loading = null;
    target.detailContentContainer = null;
    target.getDataFail = null;
    target.imageView = null;
    target.userName = null;
    target.userCoin = null;
    target.aliPayLayout = null;
    target.wxPayLayout = null;
    target.aliSelectImage = null;
    target.wxSelectImage = null;
    target.txtPreferential = null;
  }
}
