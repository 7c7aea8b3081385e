/*
 * Binds the views of SettingFragment's layout to its fields and sends clicks on seven views to
 * SettingFragment.onClick, while reset nulls the seven fields again. inject runs when
 * SettingFragment.onViewCreated calls ButterKnife.inject. It looks up each id in source through
 * the Finder. Where a matching package-private field exists, it stores the view there. For
 * clickable ids it also installs a listener that forwards the clicked view. The text passed with
 * each lookup names the field or method that needs the view, so a missing view can be reported.
 */
package com.dralatro.oneononetutor.fragment;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class SettingFragment$$ViewInjector {
    /**
     * Lookups run in a fixed order over twelve ids. If any required id is absent, findRequiredView
     * throws, and the fields after it are never set, so the layout must contain every one of these
     * ids.
     */
    public static void inject(ButterKnife.Finder finder, final SettingFragment target, Object source) {
        // One local is reused for every lookup, so each field assignment or listener must read it
        // before the next lookup replaces it.
        View view;
        view = finder.findRequiredView(source, R.id.exit_account, "field 'exitAccount' and method 'onClick'");
        target.exitAccount = view;
        // target is captured as final, so every listener calls onClick on the same fragment
        // instance, and onClick tells the views apart by id.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.charge_server, "field 'chargeServerView' and method 'onClick'");
        target.chargeServerView = view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        target.serverText = (TextView) finder.findRequiredView(source, R.id.text_server, "field 'serverText'");
        view = finder.findRequiredView(source, R.id.img_update_new, "field 'updateNewView'");
        // img_update_new is cast to TextView, so the layout must declare it as a TextView or a
        // subclass, or this cast throws ClassCastException.
        target.updateNewView = (TextView) view;
        view = finder.findRequiredView(source, R.id.reservation_remind_by_audio, "field 'remindByAuido'");
        target.remindByAuido = (CheckedTextView) view;
        view = finder.findRequiredView(source, R.id.reservation_remind_by_shake, "field 'remindByShake'");
        target.remindByShake = (CheckedTextView) view;
        view = finder.findRequiredView(source, R.id.test_audio_flag, "field 'testAudioFlag'");
        target.testAudioFlag = (ImageView) view;
        // From here on the views only get a listener and no field, so reset has nothing of theirs
        // to clear.
        view = finder.findRequiredView(source, R.id.reservation_remind, "method 'onClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.comment_app, "method 'onClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.call_friend, "method 'onClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.setting_about, "method 'onClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.setting_audio_mode, "method 'onClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                });
    }

    /**
     * Nulls exactly the seven fields that inject assigns. Listeners on the views are not touched
     * here.
     */
    public static void reset(SettingFragment target) {
        target.exitAccount = null;
        target.chargeServerView = null;
        target.serverText = null;
        target.updateNewView = null;
        target.remindByAuido = null;
        target.remindByShake = null;
        target.testAudioFlag = null;
    }
}
