/*
 * Shows a grid of either grade names or subject names, read from string arrays, and highlights the
 * value passed in through setParams. A tap hands the chosen string to
 * OnChooseGradeAndSubjectListener and closes the dialog. onViewCreated reads the mode, the current
 * values and the listener only once, so callers must set them before the view is created. From
 * there initDatas picks the array and trims the subject list by grade, the adapter is filled, and
 * the current value is found by exact string match.
 */
package com.dralatro.oneononetutor.square.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.adapter.SquareScreenAdapter;

/**
 * 点击发问题界面的年级科目弹出的对话框
 */
public class ChooseGradeOrSubjectDialog extends DialogFragment {

    @InjectView(R.id.dialog_grid)
    GridView mGridView;

    /**
     * 显示年级，还是显示科目，默认显示年级
     */
    private String showAction = "";
    public static final String DIALOG_SHOW_GRADE = "grade"; //显示年级
    public static final String DIALOG_SHOW_COURSE = "course"; //显示科目

    private SquareScreenAdapter adapter;

    private OnChooseGradeAndSubjectListener onChooseListener;

    /**
     * The grid items in order; adapter positions index straight into this array.
     */
    private String[] showArr;

    private String grade;
    private String course;

    private static final String TAG = ChooseGradeOrSubjectDialog.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before content is added to the dialog window, so
        // this runs before inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.fragment_choose_grade_or_subject_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        initDatas();

        adapter = new SquareScreenAdapter(getActivity());
        adapter.setData(showArr);
        // Starts with nothing highlighted; -1 stays when the current value is the default label or
        // is not found.
        adapter.setSelectPosition(-1);
        if (mGridView != null) {
            mGridView.setAdapter(adapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog closes only when a listener is set; with none, a tap leaves it
                    // open.
                    if (onChooseListener != null) {
                        onChooseListener.onChooseResult(showArr[position]);
                        dismiss();
                    }
                }
            });
        }

        // In grade mode the literal 年级 means no grade is chosen, so nothing is highlighted; 科目
        // works the same way in subject mode. Otherwise, if the value is found at index 2 of
        // showArr, item 2 is highlighted.
        if (DIALOG_SHOW_GRADE.equals(showAction)) {
            if (!"年级".equals(grade)) {
                adapter.setSelectPosition(getItemPosition(grade));
            }
        } else {
            if(!"科目".equals(course)){
                adapter.setSelectPosition(getItemPosition(course));
            }
        }
    }

    /**
     * Linear search with equals that returns the first match, or -1 when the value is absent or
     * null.
     */
    private int getItemPosition(String item) {
        int position = -1;
        for (int i = 0; i < showArr.length; i++) {
            if (showArr[i].equals(item)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 设置是显示年级，还是显示科目
     */
    public void setShowAction(String showAction) {
        // Null or empty falls back to grade mode.
        this.showAction = TextUtils.isEmpty(showAction) ? DIALOG_SHOW_GRADE : showAction;
    }

    public void setParams(String grade, String course) {
        this.grade = grade;
        this.course = course;
    }

    private void initDatas() {
        if (TextUtils.isEmpty(showAction)) {
            showAction = DIALOG_SHOW_GRADE;
        }

        if (showAction.equals(DIALOG_SHOW_GRADE)) {
            showArr = getResources().getStringArray(R.array.grades_add_question);
        } else {
            showArr = getResources().getStringArray(R.array.subjects_add_question);
            // The subject list is trimmed only when a real grade is known; otherwise the full
            // subject array stays.
            if (!TextUtils.isEmpty(grade) && !"年级".equals(grade)) {
                showArr = getSubjectStrs(grade);
            }
        }
    }

    /**
     * Maps a grade name to a leading slice of the full subject array, which showArr must already
     * hold. Any name containing 年级 keeps the first 3 subjects, 初一 drops the last 2, 初二 drops the
     * last 1, and any other name keeps them all; with 10 subjects, for example, 初一 yields the
     * first 8.
     */
    private String[] getSubjectStrs(String grade) {
        String[] subjects = null;
        if (TextUtils.isEmpty(grade)) {
            return null;
        } else if (grade.contains("年级")) {    //小学
            subjects = subStr(3);
        } else if ("初一".equals(grade)) {
            subjects = subStr(showArr.length - 2);
        } else if ("初二".equals(grade)) {
            subjects = subStr(showArr.length - 1);
        } else {
            subjects = showArr;
        }
        return subjects;
    }

    /**
     * Copies the first num entries of showArr; num must not exceed showArr.length.
     */
    private String[] subStr(int num) {
        String[] sub = new String[num];
        for (int i = 0; i < num; i++) {
            sub[i] = showArr[i];
        }
        return sub;
    }

    public void setOnChooseListener(OnChooseGradeAndSubjectListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    public interface OnChooseGradeAndSubjectListener {

        void onChooseResult(String item);

    }

}
