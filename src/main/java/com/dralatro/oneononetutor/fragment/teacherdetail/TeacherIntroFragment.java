/*
 * Shows one teacher's introduction in a single TextView. newInstance puts the text in the
 * arguments, and onCreate reads it back into the description field. onCreateView then inflates the
 * layout, finds the TextView and fills it through lazyLoad. Because the text never leaves the
 * arguments, the same text shows again after the fragment is recreated.
 */
package com.dralatro.oneononetutor.fragment.teacherdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.fragment.BaseFragment;

/**
 * Description : 老师简介
 */
public class TeacherIntroFragment extends BaseFragment {

    private static final String KEY_DESCRIPTION = "description";

    private String description;
    private TextView introView;

    /**
     * The description travels in the arguments, so it is still there when the fragment is
     * recreated.
     */
    public static TeacherIntroFragment newInstance(String description) {
        TeacherIntroFragment fragment = new TeacherIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_DESCRIPTION, description);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when no arguments were set; lazyLoad treats null like an empty
            // description.
            description = getArguments().getString(KEY_DESCRIPTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_intro, container, false);
        introView = (TextView) view.findViewById(R.id.teacher_intro);
        // Runs only after introView is found, because lazyLoad writes into introView and would hit
        // null if it ran earlier.
        lazyLoad();
        return view;
    }

    /**
     * A teacher without a description shows the no-data text.
     */
    @Override
    protected void lazyLoad() {
        // TextUtils.isEmpty is true for null and for "", so a missing argument falls into this
        // branch too.
        if (TextUtils.isEmpty(description)) {
            introView.setText(R.string.student_no_data);
        } else {
            introView.setText(description);
        }
    }
}
