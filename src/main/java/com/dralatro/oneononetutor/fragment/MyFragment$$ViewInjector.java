/*
 * Binds MyFragment's view fields and click handlers to an inflated layout. inject goes through the
 * Finder to find each required view by id in source, casts it into the matching field on target,
 * and then attaches a listener to each of nine clickable ids that forwards the tap to
 * target.onClick. reset nulls the ten view fields. inject must run before code on target reads
 * those fields; MyFragment triggers it through ButterKnife.inject in onViewCreated.
 */
package com.dralatro.oneononetutor.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class MyFragment$$ViewInjector {
  /**
   * Every lookup is required, so an id missing from the layout fails at once with the quoted
   * description naming the field or method, rather than leaving a null field behind.
   */
  public static void inject(ButterKnife.Finder finder, final MyFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.personal_coin, "field 'mCoin'");
    // The cast is not checked at compile time: if the layout puts a different widget type under
    // this id, a ClassCastException is thrown here.
    target.mCoin = (TextView) view;
    view = finder.findRequiredView(source, R.id.personal_coin_flag, "field 'mCoinFlag'");
    target.mCoinFlag = (TextView) view;
    view = finder.findRequiredView(source, R.id.personal_name, "field 'mNickName'");
    target.mNickName = (TextView) view;
    view = finder.findRequiredView(source, R.id.setting_new, "field 'mSettingNew'");
    target.mSettingNew = (TextView) view;
    view = finder.findRequiredView(source, R.id.awesome_text, "field 'mAweSome'");
    target.mAweSome = (TextView) view;
    view = finder.findRequiredView(source, R.id.personal_icon, "field 'mIcon'");
    target.mIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.favourite_num, "field 'mFavouriteNum'");
    target.mFavouriteNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.agree_num, "field 'mAgreeNum'");
    target.mAgreeNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.accept_un_read, "field 'acceptUnRead'");
    target.acceptUnRead = (TextView) view;
    view = finder.findRequiredView(source, R.id.discuss_right_point_flag, "field 'discussRedPointFlag'");
    target.discussRedPointFlag = (ImageView) view;
    // From here on the found view is not stored, only given a listener; all nine ids share the
    // single target.onClick, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.personal_view, "method 'onClick'");
    // The anonymous listener captures target, which is why the parameter is final.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          // Passes the clicked view through so the fragment can switch on its id.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.my_question, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.my_answer, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.my_bill, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.setting, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.collect, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.discuss, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.beAgreed, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.help_and_feedback, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Clears only the ten fields; the listeners set in inject stay attached to their views.
   */
  public static void reset(MyFragment target) {
    target.mCoin = null;
    target.mCoinFlag = null;
    target.mNickName = null;
    target.mSettingNew = null;
    target.mAweSome = null;
    target.mIcon = null;
    target.mFavouriteNum = null;
    target.mAgreeNum = null;
    target.acceptUnRead = null;
    target.discussRedPointFlag = null;
  }
}
