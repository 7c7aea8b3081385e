/*
 * Keeps a single MyCheckableButton child selected at a time, like a radio group of tabs. After
 * inflation, every child gets this view as its click listener. A click on an unselected button
 * selects it, clears every other button child and reports the clicked id to the TabCheckChange
 * callback. setChecked sends a child found by id down the same path, so it fires the callback too.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class NavigateTabView extends LinearLayout implements View.OnClickListener {

    public NavigateTabView(Context context) {
        super(context);
    }

    public NavigateTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigateTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Children exist only after inflation, so listeners are attached here; children added later
     * get none.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setListener();
    }

    private void setListener() {
        for (int i = 0; i < getChildCount(); ++i) {
            View childAt = getChildAt(i);
            childAt.setOnClickListener(this);
        }
    }

    /**
     * An id that matches no child is ignored.
     */
    public void setChecked(int id) {
        for (int i = 0; i < getChildCount(); ++i) {
            View childAt = getChildAt(i);
            if (id == childAt.getId()) {
                onClick(childAt);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        MyCheckableButton myCheckableButton = null;
        if (v instanceof MyCheckableButton) {
            myCheckableButton = (MyCheckableButton) v;
        }
        // A click on the tab that is already selected, or on a child that is not a
        // MyCheckableButton, does nothing and fires no callback.
        if (myCheckableButton != null && !myCheckableButton.isMySelected()) {
            myCheckableButton.setMySelected(true);
            for (int i = 0; i < getChildCount(); ++i) {
                View childAt = getChildAt(i);
                // Children are told apart by id, so sibling buttons need distinct ids.
                if (childAt.getId() != v.getId() && childAt instanceof MyCheckableButton) {
                    ((MyCheckableButton) childAt).setMySelected(false);
                }
            }
            if (tabCheckChange != null) {
                tabCheckChange.onChange(v.getId());
            }
        }
    }

    TabCheckChange tabCheckChange;

    public void setTabCheckChange(TabCheckChange tabCheckChange) {
        this.tabCheckChange = tabCheckChange;
    }

    public interface TabCheckChange {
        void onChange(int id);
    }
}
