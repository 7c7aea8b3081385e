/*
 * A title-bar fragment with a title, a back icon and an optional right-hand text action, set up
 * through interfaces its host activity may implement. onAttach records which of the three
 * interfaces the activity implements. onCreateView inflates the bar, wires both clicks and shows
 * the right action only when the host supplies it. onActivityCreated then applies the host's title
 * and back icon. A host may implement any subset of the interfaces, and each missing one leaves
 * its part at the layout default or inactive.
 */
package com.dralatro.oneononetutor.user.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;

public class SimpleActionBarFragment extends Fragment {

    /**
     * Assigned in onCreateView and null before it, which is why changeTitle and setBackIcon check
     * for null.
     */
    TextView title;
    ImageView back;
    TextView right;
    private onBackButtonClickListenerAndGetTitle onBackButtonClickListener;
    private OnRightAction onRightAction;
    private ChangeBackIcon changeBackIcon;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each interface is checked on its own, so a field stays null when the host lacks that
        // interface.
        if (getActivity() instanceof  onBackButtonClickListenerAndGetTitle) {
            onBackButtonClickListener = (onBackButtonClickListenerAndGetTitle) getActivity();
        }
        if (getActivity() instanceof OnRightAction) {
            onRightAction = (OnRightAction) getActivity();
        }
        if (getActivity() instanceof ChangeBackIcon) {
            changeBackIcon = (ChangeBackIcon) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_action_bar,null,false);
        title = (TextView) view.findViewById(com.dralatro.libshare.R.id.title);
        back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });
        right = (TextView) view.findViewById(R.id.right_action);
        // The label and visibility are read once, when the view is created: GONE without
        // OnRightAction, VISIBLE with the host's text otherwise.
        right.setText(onRightAction!=null?onRightAction.getText():"");
        right.setVisibility(onRightAction != null?View.VISIBLE:View.GONE);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views the title and icon need are present.
        initView();
    }

    private void initView() {
        setDefaultTitle();
        setDefaultIcon();
    }

    private void setDefaultIcon() {
        if (changeBackIcon != null)
            setBackIcon(changeBackIcon.getIconRes());
    }

    /**
     * Without a host listener, the title is set to null, which leaves the TextView empty.
     */
    public void setDefaultTitle() {
        String titleStr = null;
        if (onBackButtonClickListener!=null) {
            titleStr = onBackButtonClickListener.getActionTitle();
        }
            changeTitle(titleStr);
    }

    /**
     * Does nothing before the view exists.
     */
    public void changeTitle(String titleStr) {
        if (title!=null) {
            title.setText(titleStr);
        }
    }

    public void setBackIcon(int resid) {
        if (back!=null)
            back.setImageResource(resid);
    }

    /**
     * Without a host listener, a back tap does nothing.
     */
    void onBackClick() {
        if (onBackButtonClickListener != null) {
            onBackButtonClickListener.onClick();
        }
    }

    void onRightClick() {
        if (onRightAction != null)
            onRightAction.onRightClick();
    }


    public interface onBackButtonClickListenerAndGetTitle {
        void onClick();
        String getActionTitle();
    }


    /**
     * getIconRes supplies the drawable resource id for the back image.
     */
    public interface ChangeBackIcon {
        int getIconRes();
    }

    public interface OnRightAction {
        void  onRightClick();
        String getText();
    }
}
