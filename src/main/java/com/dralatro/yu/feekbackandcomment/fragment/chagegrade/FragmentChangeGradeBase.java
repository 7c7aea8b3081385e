/*
 * Base for a grade picker built from twelve labels, where each label's text is a grade value. The
 * view is built in three steps: the current grade is read from the subclass, the labels are wired,
 * and the label whose text matches is highlighted. A tap makes that label's text the grade,
 * redraws the highlight and passes the value back to the subclass through saveGrade.
 */
package com.dralatro.yu.feekbackandcomment.fragment.chagegrade;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.fragment.FragmentBase;

public abstract class FragmentChangeGradeBase extends FragmentBase implements View.OnClickListener {

    private String grade;
    private TextView[] gradesText = new TextView[12];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_fac_fragment_change_grade, container, false);
        // Order matters: setChooseView needs both the grade and every label already found.
        grade = getGrade();
        findView(view);
        setChooseView();
        return view;
    }

    private void setChooseView() {
        for (int i = 0; i < gradesText.length; i++) {
            // A null grade, or one that matches no label text, leaves all twelve labels
            // unselected.
            if (grade != null && grade.equals(gradesText[i].getText())) {
                gradesText[i].setBackgroundResource(R.drawable.more_item_choose);
                gradesText[i].setTextColor(Color.WHITE);
            } else {
                gradesText[i].setBackgroundResource(R.drawable.more_item_not_choose);
                gradesText[i].setTextColor(Color.BLACK);
            }
        }
    }

    private void findView(View view) {
        for (int i = 0; i < gradesText.length; i++) {
            // Ids are resolved by name, so the layout must define grade1 through grade12; index 0
            // maps to grade1 and index 11 to grade12.
            int id = getResources().getIdentifier("grade" + (i + 1), "id", getActivity().getApplication().getPackageName());
            gradesText[i] = (TextView) view.findViewById(id);
            gradesText[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        String gradeChoose = ((TextView) v).getText().toString();//change current grade to this grade
        grade = gradeChoose;
        setChooseView();
        saveGrade(grade);
    }

    public abstract String getGrade();

    public abstract void saveGrade(String cacheGrade);
}
