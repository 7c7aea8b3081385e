package com.dralatro.login.fragment;

/**
 * The login library's name for the action-bar fragment in user.views. Hosts implement the nested
 * interfaces (onBackButtonClickListenerAndGetTitle, OnRightAction, ChangeBackIcon) inherited from
 * it; layouts name this class.
 */
public class SimpleActionBarFragment extends com.dralatro.oneononetutor.user.views.SimpleActionBarFragment {
}
