/*
 * Builds a tab-style button as a centred vertical stack of icon and single-line label, with a
 * small red dot placed to the right of the stack's top edge. The label text and icon come from XML
 * attributes, which are read before init builds the children. setMySelected passes the selected
 * state to both icon and label so that their state lists can change how they look. The dot starts
 * hidden and is switched by showRedPoint and hideRedPoint.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;

public class MyCheckableButton extends RelativeLayout {

    ImageView icon;
    TextView textView;
    ImageView redPoint;

    String mText;
    int mIconId;

    /**
     * Kept apart from View's own selected state; NavigateTabView reads it through isMySelected.
     */
    boolean isMySelected;

    public MyCheckableButton(Context context) {
        this(context, null);
    }

    public MyCheckableButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCheckableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only the attributes present in XML are visited. Styleable index 0 is the label and index
        // 1 the icon resource, with -1 kept when the reference cannot be read.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyCheckableButton, defStyle, 0);
        int n = array.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case 0:
                    mText = array.getString(attr);
                    break;
                case 1:
                    mIconId = array.getResourceId(attr, -1);
                    break;
            }
        }
        array.recycle();
        init();
    }

    private void init() {
        setFocusable(true);
        setClickable(true);
        LinearLayout inner = new LinearLayout(getContext());
        // A fixed id lets the red dot's RIGHT_OF and ALIGN_TOP rules refer to this stack.
        inner.setId(2);
        inner.setOrientation(LinearLayout.VERTICAL);
        icon = new ImageView(getContext());
        inner.addView(icon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(getContext());
        textView.setTextSize(12.0f);
        textView.setSingleLine();
        // The label colour is a state list, so selecting the label changes its colour.
        textView.setTextColor(getResources().getColorStateList(R.color.tab_item));
        inner.addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText(mText);
        icon.setImageResource(mIconId);
        // Both children exist by this point, so the icon and label start out unselected.
        setMySelected(false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(inner, layoutParams);
        redPoint = new ImageView(getContext());
        // The dot is a square whose side is the red_point_diameter dimension.
        int diameter = getResources().getDimensionPixelSize(R.dimen.red_point_diameter);
        LayoutParams layoutParams1 = new LayoutParams(diameter, diameter);
        redPoint.setImageResource(R.drawable.shape_circle_red);
        layoutParams1.addRule(RIGHT_OF, inner.getId());
        layoutParams1.addRule(ALIGN_TOP, inner.getId());
        addView(redPoint, layoutParams1);
        hideRedPoint();
    }

    public void hideRedPoint(){
        if (redPoint != null){
            redPoint.setVisibility(INVISIBLE);
        }
    }

    public void showRedPoint(){
        if (redPoint != null){
            redPoint.setVisibility(VISIBLE);
        }
    }

    public void setMySelected(boolean b) {
        isMySelected = b;
        if (icon != null) {
            icon.setSelected(b);
        }
        if (textView != null) {
            textView.setSelected(b);
        }
    }

    public boolean isMySelected() {
        return isMySelected;
    }
}
