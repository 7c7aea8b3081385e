/*
 * Gives fragments a shared modal waiting dialog and a title setter for the host's custom action
 * bar. waitHandling shows the dialog, runs a task on a background executor, keeps the dialog up
 * for at least 600 ms and then dismisses it on the UI thread through the fragment's handler.
 * onDestroy also dismisses it in case the fragment goes away first.
 */
package com.dralatro.yu.feekbackandcomment.fragment;

import android.app.AlertDialog;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.github.gallerio.libDroid.util.MiscUtils;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.activity.ActivityBase;

public class FragmentBase extends BaseFragment {
    /**
     * Created on first use and reused by later calls.
     */
    AlertDialog uiProgressDlg;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiProgressDlg != null) {
            uiProgressDlg.dismiss();
        }
    }

    protected void waitHandling(final String alertInfo, final Runnable runnable) {
        showWaitingDlg();
        // The lookup works only because showWaitingDlg has just installed the waiting layout that
        // holds textView1.
        if (!TextUtils.isEmpty(alertInfo)) {
            ((TextView) uiProgressDlg.findViewById(R.id.textView1)).setText(alertInfo);
        }
        MiscUtils.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                final long before = System.currentTimeMillis();
                runnable.run();
                // 避免对话框显示时间太短
                final long diff = 600 - (System.currentTimeMillis() - before);
                if (diff > 0) {
                    try {
                        Thread.sleep(diff);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Dismissal is posted to the UI thread; with no handler the dialog stays up until
                // onDestroy.
                if (getHandler() != null) {
                    getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            if (uiProgressDlg != null) {
                                uiProgressDlg.dismiss();
                            }

                        }
                    });

                }

            }
        });
    }

    private void showWaitingDlg() {
        if (uiProgressDlg == null) {
            AlertDialog.Builder progressDlgBuilder = new AlertDialog.Builder(getActivity(), R.style.ProgressDlg);
            uiProgressDlg = progressDlgBuilder.create();
            uiProgressDlg.setCancelable(false);
            uiProgressDlg.setCanceledOnTouchOutside(false);
        }
        uiProgressDlg.show();
        // Set after show(), because AlertDialog installs its own layout when it is first shown and
        // would replace a view set earlier.
        uiProgressDlg.setContentView(R.layout.lib_fac_dlg_download_waiting);
    }


    protected void setActionBarTitle(String title) {
        // Does nothing unless the host is an ActivityBase whose action bar has a custom view with
        // an actionbar_title label.
        if (getActivity() == null || !(getActivity() instanceof ActivityBase)) {
            return;
        }
        ActionBar actionBar = ((ActivityBase) getActivity()).getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (actionBar.getCustomView() != null) {
            View mCustomView = actionBar.getCustomView();
            TextView actionBarTitle = (TextView) mCustomView.findViewById(R.id.actionbar_title);
            actionBarTitle.setText(title);
        }
    }
}
