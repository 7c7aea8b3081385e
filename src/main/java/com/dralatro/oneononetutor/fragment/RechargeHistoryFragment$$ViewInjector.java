/*
 * Binds the fragment's view fields to views found by id in its layout, and clears them again.
 * inject asks the Finder for each required view, casts it to the field's type and assigns it. The
 * retry text also gets a click listener. reset nulls every field that inject set, so any fragment
 * code that runs after it must check the views for null.
 */
package com.dralatro.oneononetutor.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.oneononetutor.R;

public class RechargeHistoryFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RechargeHistoryFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.loading_container, "field 'loading'");
    target.loading = view;
    view = finder.findRequiredView(source, R.id.get_data_fail, "field 'getDataFail' and method 'getDataFail'");
    target.getDataFail = (TextView) view;
    // The retry text works as a button: a tap calls the fragment's getDataFail, which hides the
    // text and sends the request again.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.getDataFail();
        }
      });
    view = finder.findRequiredView(source, R.id.no_data_container, "field 'noDataContainer'");
    target.noDataContainer = view;
    view = finder.findRequiredView(source, R.id.no_data_info, "field 'noDataInfo'");
    target.noDataInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.no_data_info2, "field 'noDataInfo2'");
    target.noDataInfo2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.no_data_img, "field 'tipImage'");
    target.tipImage = (ImageView) view;
  }

  /**
   * The fragment calls this from both onDestroyView and onDestroy; a second call only sets the
   * fields to null again.
   */
  public static void reset(RechargeHistoryFragment target) {
    target.mListView = null;
    target.loading = null;
    target.getDataFail = null;
    target.noDataContainer = null;
    target.noDataInfo = null;
    target.noDataInfo2 = null;
    target.tipImage = null;
  }
}
