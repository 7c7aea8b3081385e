/*
 * Hosts either a message list or a message detail as a child fragment inside lib_fac_msg_content,
 * starting with the list once the activity exists. Each child swap hands the parent's handler to
 * the new child before replacing the container, and exceptions from the transaction are printed
 * and swallowed. A detail can instead open in MsgInfoActivity, and a RESULT_OK coming back reloads
 * the list if it is the current child.
 */
package com.dralatro.yu.feekbackandcomment.fragment.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.activity.MsgInfoActivity;
import com.dralatro.yu.feekbackandcomment.fragment.BaseFragment;
import com.dralatro.yu.feekbackandcomment.fragment.FragmentBase;

public class MsgFragment extends FragmentBase{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_fac_fragment_msg,container,false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadMsgListFragment(false);
    }

    public void loadMsgListFragment(boolean isAnim){
        Fragment fragment = MsgListFragment.newInstance();

        loadContentFragment(fragment, isAnim);
    }

    public void loadMsgListFragment(Fragment fragment,boolean isAnim){


        loadContentFragment(fragment, isAnim);
    }

    public void loadInfoFragment(String msgId){
        Fragment fragment = InfoFragment.newInstance(msgId);

        loadContentFragment(fragment, true);
    }


    /**
     * The cast needs a BaseFragment; any other fragment throws there, the exception is caught, and
     * the container is left unchanged. commitAllowingStateLoss lets the swap go ahead even after
     * the host's state was saved, at the cost of the change possibly being lost on restore.
     */
    public void loadContentFragment(Fragment fragment,boolean isAnim){
        try {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if (isAnim) {
                ft.setCustomAnimations(R.anim.lib_fac_slide_in_right, R.anim.lib_fac_slide_out_left);
            }
            ((BaseFragment)fragment).setHandler(getHandler());
            ft.replace(R.id.lib_fac_msg_content, fragment);
            ft.commitAllowingStateLoss();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public boolean backToSubmit(){
        // Returns true whenever an InfoFragment was showing, even if its replacement threw; with
        // the list already showing it returns false so the caller handles back itself.
        boolean result = false;

        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.lib_fac_msg_content);

        if(fragment != null && fragment instanceof InfoFragment) {
            try {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                MsgListFragment listFragment = (MsgListFragment) MsgListFragment.newInstance(false);
                listFragment.setHandler(getHandler());
                ft.replace(R.id.lib_fac_msg_content, listFragment);
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = true;
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK reloads the list, but only when the
        // list is the current child.
        if (resultCode == Activity.RESULT_OK) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.lib_fac_msg_content);

            if(fragment != null && fragment instanceof MsgListFragment) {
                MsgListFragment listFragment = ((MsgListFragment)fragment);
                listFragment.loadContent();
            }
        }
    }

    public void loadInfoFragmentForActivity(String msgId){
        Intent intent = new Intent(getActivity(), MsgInfoActivity.class);
        intent.putExtra("msgId",msgId);
        // Request code 1 routes the result back to onActivityResult; getActivity() is used right
        // after, so this must run while attached.
        startActivityForResult(intent,1);
        getActivity().overridePendingTransition(R.anim.lib_more_in_from_right,R.anim.lib_more_out_to_left);
    }
}
