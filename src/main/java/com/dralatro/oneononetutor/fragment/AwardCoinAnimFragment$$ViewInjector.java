/*
 * Binds the four views of the coin award screen to the fragment's fields by resource id, and
 * clears them again in reset.
 */
package com.dralatro.oneononetutor.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.view.MirroredTextView;

public class AwardCoinAnimFragment$$ViewInjector {
  /**
   * Each lookup is required: ButterKnife's finder fails if the id is absent from source. The
   * description names the field in that error. A view of the wrong class fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.dralatro.oneononetutor.fragment.AwardCoinAnimFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.coin_img, "field 'mCoinImg'");
    target.mCoinImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.coin_award_tip, "field 'mAwardTip'");
    target.mAwardTip = (TextView) view;
    view = finder.findRequiredView(source, R.id.switcher, "field 'mSwitcher'");
    target.mSwitcher = (TextSwitcher) view;
    view = finder.findRequiredView(source, R.id.mirrorText, "field 'mMirrorText'");
    target.mMirrorText = (com.dralatro.oneononetutor.view.MirroredTextView) view;
  }

  /**
   * Nulls every bound field so the fragment keeps no view references; a later inject binds them
   * again.
   */
  public static void reset(com.dralatro.oneononetutor.fragment.AwardCoinAnimFragment target) {
    target.mCoinImg = null;
    target.mAwardTip = null;
    target.mSwitcher = null;
    target.mMirrorText = null;
  }
}
