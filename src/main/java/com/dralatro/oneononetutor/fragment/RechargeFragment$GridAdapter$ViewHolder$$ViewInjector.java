/*
 * Binds the four views of one recharge grid cell to a GridAdapter ViewHolder, and reset clears
 * them. ButterKnife.inject in the ViewHolder constructor leads here once for each newly inflated
 * cell. Recycled cells reuse their existing holder and are not bound again.
 */
package com.dralatro.oneononetutor.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

// Generated code from Butter Knife. Do not modify!
public class RechargeFragment$GridAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RechargeFragment.GridAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_preferential, "field 'imgPreferential'");
    target.imgPreferential = (ImageView) view;
    view = finder.findRequiredView(source, R.id.txtCoinCount, "field 'txtCoinCount'");
    target.txtCoinCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtUnitCount, "field 'txtUnitCount'");
    target.txtUnitCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.imgSelected, "field 'imgSelected'");
    target.imgSelected = (ImageView) view;
  }

  public static void reset(RechargeFragment.GridAdapter.ViewHolder target) {
    target.imgPreferential = null;
    target.txtCoinCount = null;
    target.txtUnitCount = null;
    target.imgSelected = null;
  }
}
