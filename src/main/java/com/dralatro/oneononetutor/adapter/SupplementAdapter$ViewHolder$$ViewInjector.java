/*
 * Fills the text and image fields of SupplementAdapter.ViewHolder from a row by id, failing with
 * the field's name if an id is missing.
 */
package com.dralatro.oneononetutor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class SupplementAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SupplementAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.supplement_text, "field 'supplementText'");
    target.supplementText = (TextView) view;
    view = finder.findRequiredView(source, R.id.supplement_img, "field 'supplementImg'");
    target.supplementImg = (ImageView) view;
  }

  /**
   * Drops both view references; the holder must be injected again before reuse.
   */
  public static void reset(SupplementAdapter.ViewHolder target) {
    target.supplementText = null;
    target.supplementImg = null;
  }
}
