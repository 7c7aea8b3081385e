/*
 * Hosts the feedback screen and wires it up on attach: it records the application context, reloads
 * grade data when a teacher id is given, sets up the database helper and attaches the action-bar
 * button. A child container swaps between the submit form and the list of past feedback, both
 * built with the same teacher id and handler. The form is added only on first creation, since a
 * restored state brings back the committed child. backToSubmit lets the host return from the list
 * to the form.
 */
package com.dralatro.yu.feekbackandcomment.fragment.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.activity.ActivityBase;
import com.dralatro.yu.feekbackandcomment.data.App;
import com.dralatro.yu.feekbackandcomment.fragment.FragmentBase;
import com.dralatro.yu.feekbackandcomment.helper.DBOpenHelper;

public class FeedbackFragment extends FragmentBase {

	private static final String TAG = "FeedbackFragment";
	String teacherId;
	/**
	 * Argument key read by parseData; it differs from the key FeedBackSubmitFragment uses, so the
	 * id is handed to the children through their newInstance methods.
	 */
	public static final String TEACHER_ID = "teacher id";//声明教师的key

	public FeedbackFragment() {
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		App.setContext(activity.getApplicationContext());

		parseData();
		// Grade data is reloaded only when a teacher id was passed.
		if (!TextUtils.isEmpty(teacherId)) {
			LibFACPersonalCenterHelper.reReadGrade();
		}

		DBOpenHelper.initMicroHelper(getActivity());
		setActionBtnListener();
	}



	private void parseData() {
		if (getArguments() != null &&
				getArguments().containsKey(TEACHER_ID)) {
			teacherId = getArguments().getString(TEACHER_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.lib_fac_fragment_feedback, container, false);
		return v;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Skipped on restore because the child fragment manager re-creates the child that was
		// committed before.
		if (savedInstanceState == null) {
			loadFeedbackSubmitFragment();
		}

	}

	private void setActionBtnListener() {
		if (getActivity() != null
				&& getActivity() instanceof ActivityBase) {
			ActionBar ab = ((ActivityBase) getActivity())
					.getSupportActionBar();
			// The listener is set only when the host is an ActivityBase whose action bar has a
			// custom view; otherwise no listener is attached.
			if (ab != null && ab.getCustomView() != null) {
				View mCustomView = ab.getCustomView();
				mCustomView.findViewById(R.id.lib_fac_action_btn)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								actionOnClick();
							}
						});
			}
		}
	}

	private void actionOnClick() {
		showMyFeedBackViewFragment();

	}

	public void loadFeedbackSubmitFragment() {
		try {
			FragmentTransaction t = getChildFragmentManager()
					.beginTransaction();
			t.replace(R.id.lib_fac_feedback_content,
					TextUtils.isEmpty(teacherId) ? FeedBackSubmitFragment.newInstance(getHandler()) :
							FeedBackSubmitFragment.newInstance(teacherId, getHandler()));
			t.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showMyFeedBackViewFragment() {

		FragmentMyFeedback fragmentMyFeedback;
		// With no teacher id the list is built without one, matching the form's non-teacher mode.
		if (TextUtils.isEmpty(teacherId)) {
			fragmentMyFeedback = FragmentMyFeedback.newInstance(getHandler());
		} else {
			fragmentMyFeedback = FragmentMyFeedback.newInstance(teacherId, getHandler());
		}

		try {
			FragmentTransaction t = getChildFragmentManager()
					.beginTransaction();
			// Slides the list in from the right; backToSubmit uses the mirrored pair.
			t.setCustomAnimations( R.anim.lib_fac_slide_in_right, R.anim.lib_fac_slide_out_left);
			t.replace(R.id.lib_fac_feedback_content,
					fragmentMyFeedback);
			t.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true when the list was showing and the form is put back, or when the swap threw.
	 * Returns false when the form or nothing is in the container.
	 */
	public boolean backToSubmit() {
		Fragment fragment = getChildFragmentManager().findFragmentById(
				R.id.lib_fac_feedback_content);
		try {
			if (fragment != null  ) {
				if (fragment instanceof FragmentMyFeedback) {
					FragmentTransaction t = getChildFragmentManager()
							.beginTransaction();
					t.setCustomAnimations( R.anim.lib_fac_slide_in_left, R.anim.lib_fac_slide_out_right);
					t.replace(R.id.lib_fac_feedback_content,
							TextUtils.isEmpty(teacherId) ? FeedBackSubmitFragment.newInstance(getHandler()) :
									FeedBackSubmitFragment.newInstance(teacherId, getHandler()));
					t.commit();
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}

		return false;
	}

}
