/*
 * Fills the type, time, content and item_parent fields of SysMsgAdapter.ViewHolder from a row by
 * id. The time id comes from com.jit.video.R rather than the app's R, and item_parent is kept as a
 * plain View.
 */
package com.dralatro.oneononetutor.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class SysMsgAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SysMsgAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.type, "field 'type'");
    target.type = (TextView) view;
    view = finder.findRequiredView(source, com.jit.video.R.id.time, "field 'time'");
    target.time = (TextView) view;
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = (TextView) view;
    view = finder.findRequiredView(source, R.id.item_parent, "field 'item_parent'");
    target.item_parent = view;
  }

  /**
   * Nulls all four references; the holder must be injected again before use.
   */
  public static void reset(SysMsgAdapter.ViewHolder target) {
    target.type = null;
    target.time = null;
    target.content = null;
    target.item_parent = null;
  }
}
