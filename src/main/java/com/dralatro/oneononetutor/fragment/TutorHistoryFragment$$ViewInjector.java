/*
 * Binds the views of the tutor history layout to the fragment's fields, wires three click
 * handlers, and clears those references again on reset. inject looks up each view by resource id
 * through the finder, casts it to the field's widget type and stores it on the target. For the
 * delete, retry and cancel views it also attaches a listener that forwards the tap to the matching
 * fragment method. reset nulls the stored view fields, while the listeners stay on the views
 * themselves.
 */
package com.dralatro.oneononetutor.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.oneononetutor.R;
import com.dralatro.oneononetutor.view.FooterView;

public class TutorHistoryFragment$$ViewInjector {
  /**
   * Each lookup passes a label naming the field or method it serves, used only to describe the
   * binding. A cast throws ClassCastException if the layout places a different widget type under
   * that id.
   */
  public static void inject(ButterKnife.Finder finder, final com.dralatro.oneononetutor.fragment.TutorHistoryFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.paging_list_view, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.loading_container, "field 'mProgressBarContainer'");
    target.mProgressBarContainer = view;
    view = finder.findRequiredView(source, R.id.no_data_container, "field 'noDataContainer'");
    target.noDataContainer = view;
    // The footer is looked up and cast in one step, without the shared view variable, because it
    // gets no listener.
    target.footView = (FooterView) finder.findRequiredView(source, R.id.foot_view, "field 'footView'");
    view = finder.findRequiredView(source, R.id.edit_action_view, "field 'editActionView'");
    target.editActionView = view;
    view = finder.findRequiredView(source, R.id.delete_review_btn, "field 'deleteBtn' and method 'deleteReviews'");
    target.deleteBtn = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.deleteReviews();
        }
      });
    view = finder.findRequiredView(source, R.id.get_data_fail, "field 'getDataFail' and method 'reGetData'");
    target.getDataFail = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.reGetData();
        }
      });
    view = finder.findRequiredView(source, R.id.no_data_img, "field 'tipImage'");
    target.tipImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.no_data_info, "field 'noDataInfo'");
    target.noDataInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.no_data_info2, "field 'noDataInfo2'");
    target.noDataInfo2 = (TextView) view;
    // The cancel button is bound only for its click handler and has no field, so reset has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.cancel_btn, "method 'cancelReviews'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.cancelReviews();
        }
      });
  }

  /**
   * Drops every view reference stored by inject; the fragment's own null checks on these fields
   * cover calls made after this runs.
   */
  public static void reset(com.dralatro.oneononetutor.fragment.TutorHistoryFragment target) {
    target.mListView = null;
    target.mProgressBarContainer = null;
    target.noDataContainer = null;
    target.footView = null;
    target.editActionView = null;
    target.deleteBtn = null;
    target.getDataFail = null;
    target.tipImage = null;
    target.noDataInfo = null;
    target.noDataInfo2 = null;
  }
}
