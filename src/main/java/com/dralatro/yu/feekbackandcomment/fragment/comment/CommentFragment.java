/*
 * Hosts the comment screen as a container that keeps one child fragment in the
 * comment_content_detail slot, either a comment list or a comment submit form. On attach it wires
 * the custom action bar's second button to actionOnClick, which slides the submit form in.
 * backToSubmit slides a fresh list back in, and can mark that list for update. Every child gets
 * this fragment's handler before its transaction is committed, so host and children share one
 * Handler.
 */
package com.dralatro.yu.feekbackandcomment.fragment.comment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.activity.ActivityBase;
import com.dralatro.yu.feekbackandcomment.data.App;
import com.dralatro.yu.feekbackandcomment.fragment.FragmentBase;

public class CommentFragment extends FragmentBase {
    private static final String TAG = "CommentFragment";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        App.setContext(activity.getApplicationContext());
        LibFACPersonalCenterHelper.reReadGrade();

        // This runs during attach, so it only finds the button if the hosting ActivityBase has
        // already set its custom action bar view; otherwise no listener is set.
        setActionBtnListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_fac_fragment_comment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first list is shown without animation; a restored child is kept as it was.
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.comment_content_detail);
        // A null bundle means first creation, and a bundle with no child also builds a new list.
        // Handlers are passed by setter and not saved in the bundle, so a restored child is given
        // this fragment's handler again.
        if (savedInstanceState == null || restored == null) {
            changeAllCommentFragment(false);
        } else if (restored instanceof CommentSubmitFragment) {
            ((CommentSubmitFragment) restored).setHandler(getHandler());
        } else if (restored instanceof AllCommentListFragment) {
            ((AllCommentListFragment) restored).setHandler(getHandler());
        }
    }

    @Override
    public void onDestroyView() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.comment_content_detail);
        super.onDestroyView();
    }

    private void setActionBtnListener() {
        if (getActivity() != null && getActivity() instanceof ActivityBase) {
            ActionBar actionBar = ((ActivityBase) getActivity()).getSupportActionBar();
            if (actionBar != null && actionBar.getCustomView() != null) {
                View mCustomView = actionBar.getCustomView();
                mCustomView.findViewById(R.id.lib_fac_action_btn2).
                        setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                actionOnClick();
                            }
                        });
            }
        }
    }

    protected void actionOnClick() {
        showCommentView();
    }

    /**
     * A new list is built on each call rather than reusing the current child.
     */
    public void changeAllCommentFragment(boolean anim) {
        AllCommentListFragment fragment =
                AllCommentListFragment.newInstance();
        fragment.setHandler(getHandler());
        changeFragment(fragment, anim);
    }

    public void changeFragment(Fragment fragment, boolean anim) {
        // replace drops whatever child is in the slot. If commit throws, for example after the
        // state is saved, the exception is only printed and the swap does not happen.
        try {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if (anim) {
                ft.setCustomAnimations(R.anim.lib_fac_slide_in_right, R.anim.lib_fac_slide_out_left);
            }
            ft.replace(R.id.comment_content_detail, fragment);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showCommentView() {
        CommentSubmitFragment fragment = CommentSubmitFragment.newInstance();
        // notify the host that the submit view is being shown
        getHandler().sendEmptyMessage(772);
        // The handler is set before the commit, so it is in place when the child's lifecycle
        // starts.
        fragment.setHandler(getHandler());
        changeFragment(fragment, true);
    }

    /**
     * This only acts when the submit form is the current child: it slides a new list in from the
     * left, the reverse of showCommentView, and returns true. Otherwise it returns false and
     * changes nothing. result is true even if building or committing the transaction throws.
     */
    public boolean backToSubmit(boolean update) {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.comment_content_detail);
        boolean result = false;
        if (fragment != null && fragment instanceof CommentSubmitFragment) {
            try {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.lib_fac_slide_in_left, R.anim.lib_fac_slide_out_right);
                AllCommentListFragment listFragment
                        = AllCommentListFragment.newInstance(update); //true : need update
                listFragment.setHandler(getHandler());
                ft.replace(R.id.comment_content_detail, listFragment);
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = true;
        }

        return result;
    }
}
