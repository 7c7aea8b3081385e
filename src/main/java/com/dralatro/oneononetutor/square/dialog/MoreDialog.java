/*
 * Small frameless popup with two action rows, collect or uncollect and report or delete, laid out
 * according to a mode read from the arguments. newInstance stores the mode, and onViewCreated
 * hides the unused row and the divider and sets the labels. Each click calls the matching listener
 * and then closes the popup. hasCollection and the listeners are read directly, so callers must
 * set them on the instance before it is shown.
 */
package com.dralatro.oneononetutor.square.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dralatro.justalkstudent.R;

/**
 * 广场界面中的更多Dialog
 */
public class MoreDialog extends DialogFragment {

    /**
     * Argument key for the mode, which is one of the four int constants below; NORMEL_DIALOG is
     * used when the key is absent.
     */
    public static final String DIALOG_MODE = "dialog_mode";
    public static final int NORMEL_DIALOG = 0x000;
    public static final int REPORT_DIALOG = 0x001;
    public static final int COLLECTION_DIALOG = 0x002;
    public static final int DELETE_DIALOG = 0x003;
    private int dialogMode = NORMEL_DIALOG;

    private OnCollectionClickListener collectionClickListener;

    private OnReportClickListener reportClickListener;

    private OnDeleteClickListener onDeleteClickListener;

    @InjectView(R.id.more_collection)
    TextView collection;
    @InjectView(R.id.more_report)
    TextView report;
    @InjectView(R.id.divider)
    View divider;

    /**
     * Read once when the view is created to pick the label, and again on each click to choose
     * between collecting and cancelling.
     */
    private boolean hasCollection;
    private String reportId;

    public MoreDialog() {
    }

    public static MoreDialog newInstance(int model) {
        MoreDialog dialog = new MoreDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_MODE, model);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.mode_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside closes the popup without calling any listener.
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.dialog_more, container);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // NORMEL shows both rows and the divider; REPORT hides collection and labels the other row
        // report; COLLECTION hides report; DELETE hides collection and labels the other row
        // delete.
        dialogMode = getArguments().getInt(DIALOG_MODE, NORMEL_DIALOG);
        if (dialogMode == REPORT_DIALOG) {
            collection.setVisibility(View.GONE);
            divider.setVisibility(View.INVISIBLE);
            report.setText(getString(R.string.report));
        } else if (dialogMode == COLLECTION_DIALOG) {
            report.setVisibility(View.GONE);
            divider.setVisibility(View.INVISIBLE);
        } else if (dialogMode == DELETE_DIALOG) {
            collection.setVisibility(View.GONE);
            divider.setVisibility(View.INVISIBLE);
            report.setText(getString(R.string.delete));
        }

        // The label reflects hasCollection as it was when the view was created; changing it later
        // does not update the text.
        if (hasCollection) {
            collection.setText(getResources().getString(R.string.cancel_collect));
        } else {
            collection.setText(getResources().getString(R.string.collect));
        }
    }

    /**
     * Without a listener the tap only closes the popup.
     */
    @OnClick(R.id.more_collection)
    void collection() {
        if (collectionClickListener != null) {
            if (hasCollection) {
                collectionClickListener.onCancelCollection();
            } else {
                collectionClickListener.onCollection();
            }
        }
        dismiss();
    }

    /**
     * The same row means delete in DELETE mode and report in REPORT or NORMEL mode; in COLLECTION
     * mode the row is hidden, and this method would only dismiss.
     */
    @OnClick(R.id.more_report)
    void report() {
        if (dialogMode == DELETE_DIALOG) {
            if (onDeleteClickListener != null) {
                onDeleteClickListener.onDelete();
            }
        } else if (dialogMode == REPORT_DIALOG || dialogMode == NORMEL_DIALOG) {
            if (reportClickListener != null) {
                reportClickListener.onReport();
            }
        }
        dismiss();
    }

    public void setCollectionClickListener(OnCollectionClickListener collectionClickListener) {
        this.collectionClickListener = collectionClickListener;
    }

    public void setReportClickListener(OnReportClickListener reportClickListener) {
        this.reportClickListener = reportClickListener;
    }

    public interface OnReportClickListener {

        void onReport();

    }

    public interface OnDeleteClickListener {

        void onDelete();
    }

    public interface OnCollectionClickListener {

        void onCollection();

        void onCancelCollection();
    }


    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public boolean isHasCollection() {
        return hasCollection;
    }

    public void setHasCollection(boolean hasCollection) {
        this.hasCollection = hasCollection;
    }

}
