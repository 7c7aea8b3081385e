/*
 * Fragment that describes its action bar by posting a MainActionBarEvent on the default EventBus.
 * It posts when attached and again each time it is un-hidden, and it keeps the inherited isVisible
 * flag matching the hidden state.
 */
package com.dralatro.oneononetutor.fragment;

import android.app.Activity;
import android.view.View;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.event.MainActionBarEvent;

import de.greenrobot.event.EventBus;

public class QuestionSquareFragment extends BaseFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setupActionBar();
    }

    @Override
    protected void lazyLoad() {

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reposting when shown again puts this fragment's title and action back on the bar.
        if (!hidden) {
            isVisible = true;
            setupActionBar();
        } else {
            isVisible = false;
        }
    }

    private void setupActionBar() {
        // The event carries the title, the action label and a click listener that calls
        // goAllQuestion, with null as the last argument.
        EventBus.getDefault().post(new MainActionBarEvent(
                getString(R.string.question_square),
                getString(R.string.all_question),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goAllQuestion();
                    }
                },
                null));
    }


    private void goAllQuestion() {
    }
}
