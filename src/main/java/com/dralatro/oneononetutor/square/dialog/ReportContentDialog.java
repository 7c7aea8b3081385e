/*
 * Shows the report_contents string array as a list in an AlertDialog. Tapping a row passes that
 * row's text to the registered listener and closes the dialog, while Cancel only closes it.
 */
package com.dralatro.oneononetutor.square.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dralatro.justalkstudent.R;

/**
 * 举报内容选择Dialog: the user picks a reason, which goes to the listener as the report's content.
 */
public class ReportContentDialog extends DialogFragment {

    /**
     * Held only in this field, so a recreated dialog has no listener until the setter runs again;
     * the click path checks for null.
     */
    private OnReportItemClickListener onReportItemClickListener;

    /**
     * An empty public constructor, which the framework needs in order to recreate the fragment.
     */
    public ReportContentDialog() {
    }

    public static ReportContentDialog newInstance() {
        return new ReportContentDialog();
    }

    public void setOnreportItemCLlickListener(OnReportItemClickListener listener) {
        this.onReportItemClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] contents = getResources().getStringArray(R.array.report_contents);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.report)
                .setItems(contents, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onReportItemClickListener != null) {
                            // Indexes the same array the list shows, so tapping the second row
                            // sends contents[1].
                            onReportItemClickListener.onReportItemClick(contents[which]);
                        }
                        dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public interface OnReportItemClickListener {
        void onReportItemClick(String content);
    }
}
