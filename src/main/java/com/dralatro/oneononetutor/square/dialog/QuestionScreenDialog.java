/*
 * Frameless filter popup with a grade grid and a subject grid, each backed by a
 * SquareScreenAdapter that highlights one position. It opens on the grade and subject indexes
 * passed to newInstance, and tapping a grade narrows the subject list. onDismiss reports the final
 * pair of indexes to OnTypeSelectListener, so the result is delivered however the popup closes. It
 * is built on the framework DialogFragment, not the support one.
 */
package com.dralatro.oneononetutor.square.dialog;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dralatro.justalkstudent.R;
import com.dralatro.libcommon.Utils;
import com.dralatro.oneononetutor.adapter.SquareScreenAdapter;

public class QuestionScreenDialog extends DialogFragment {

    @InjectView(R.id.grid_grade)
    GridView grade;
    @InjectView(R.id.grid_subject)
    GridView subject;
    @InjectView(R.id.dialog_determine)
    Button determine;

    /**
     * Argument keys for the starting grade and subject indexes; a missing key reads as 0.
     */
    private static final String GRADE_NUM = "grade_num";
    private static final String SUBJECT_NUM = "subject_num";
    private static final String ITEM_NAME = "name";

    String[] grades;
    String[] subjects;

    SquareScreenAdapter subAdapter;
    SquareScreenAdapter gradeAdapter;

    /**
     * Indexes into grades and into the current subject list; each tap updates them, and they are
     * sent to the listener on dismiss.
     */
    private int selectGrade;
    private int selectSubject;

    private OnTypeSelectListener typeSelectLinstener;

    public QuestionScreenDialog() {
    }

    public static QuestionScreenDialog newInstance(int selectGrade, int selectSubject) {
        QuestionScreenDialog dialog = new QuestionScreenDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(GRADE_NUM, selectGrade);
        bundle.putInt(SUBJECT_NUM, selectSubject);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.mode_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.setDialogAnimations(getDialog());
        //Dialog操作
        getDialog().setCanceledOnTouchOutside(true);
        // Inflated without a parent, since the dialog window hosts the view.
        return inflater.inflate(R.layout.dialog_question_screen, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        Bundle bundle = getArguments();
        selectGrade = bundle.getInt(GRADE_NUM);
        selectSubject = bundle.getInt(SUBJECT_NUM);

        //获取手机分辨率
        getResources().getDisplayMetrics();

        grades = getResources().getStringArray(R.array.grades);
        subjects = getResources().getStringArray(R.array.subjects);

        subAdapter = new SquareScreenAdapter(getActivity());
        gradeAdapter = new SquareScreenAdapter(getActivity());

        grade.setAdapter(gradeAdapter);
        subject.setAdapter(subAdapter);
        gradeAdapter.setSelectPosition(selectGrade);
        subAdapter.setSelectPosition(selectSubject);

        gradeAdapter.setData(grades);
        // The starting subject list follows the starting grade; for example, grade index 1 shows
        // only the first 4 subjects.
        subAdapter.setData(getSubjectStrs(selectGrade));
        grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new grade resets the subject to the first entry, because the old index may not
                // exist in the shorter list. For example, if subject 8 was chosen under grade 0,
                // grade 1 leaves only 4 entries.
                subAdapter.setData(getSubjectStrs(position));

                gradeAdapter.setSelectPosition(position);
                subAdapter.setSelectPosition(0);
                selectSubject = 0;
                selectGrade = position;
            }
        });

        subject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                subAdapter.setSelectPosition(position);
                selectSubject = position;
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every kind of close (button, outside tap or back), so a set listener always
        // gets the current indexes.
        super.onDismiss(dialog);
        if (typeSelectLinstener != null) {
            typeSelectLinstener.onTypeSelect(selectGrade, selectSubject);
        }
    }

    /**
     * Maps a grade index to a subject list: 0 and 4 to 7 show all subjects, 1 shows the first 4, 2
     * the first 8, 3 the first 9, and any other index returns null.
     */
    private String[] getSubjectStrs(int grade) {
        switch (grade) {
            case 0:
                return subjects;
            case 1:
                return subStr(4);
            case 2:
                return subStr(8);
            case 3:
                return subStr(9);
            case 4:
            case 5:
            case 6:
            case 7:
                return subjects;
            default:
                return null;
        }
    }

    /**
     * Copies the first num subjects; num must not exceed subjects.length.
     */
    private String[] subStr(int num) {
        String[] sub = new String[num];
        for (int i = 0; i < num; i++) {
            sub[i] = subjects[i];
        }
        return sub;
    }

    public void setTypeSelectLinstener(OnTypeSelectListener typeSelectLinstener) {
        this.typeSelectLinstener = typeSelectLinstener;
    }

    /**
     * Confirm only closes the popup; onDismiss delivers the selection.
     */
    @OnClick(R.id.dialog_determine)
    void determine() {
        dismiss();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    public interface OnTypeSelectListener {

        void onTypeSelect(int grade, int subject);
    }
}
