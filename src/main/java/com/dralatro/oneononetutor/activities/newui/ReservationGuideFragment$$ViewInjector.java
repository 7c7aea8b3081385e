/*
 * Binds ReservationGuideFragment's button and guide image from a view source and sends clicks on
 * the root view to rootOnClick(). reset() releases the two view fields.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class ReservationGuideFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dralatro.oneononetutor.activities.newui.ReservationGuideFragment target, Object source) {
    View view;
    // findRequiredView raises an error naming the field or method when the id is absent, so all
    // three views must exist in the layout.
    view = finder.findRequiredView(source, R.id.reservation, "field 'mReservationBtn'");
    target.mReservationBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.reservation_guild, "field 'mReservationGuildView'");
    target.mReservationGuildView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.root, "method 'rootOnClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.rootOnClick();
        }
      });
  }

  /**
   * Only the two fields are cleared. The click listener set on the root view stays attached.
   */
  public static void reset(com.dralatro.oneononetutor.activities.newui.ReservationGuideFragment target) {
    target.mReservationBtn = null;
    target.mReservationGuildView = null;
  }
}
