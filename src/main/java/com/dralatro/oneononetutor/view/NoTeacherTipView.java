/*
 * A layout view whose tip text, once inflated, holds a clickable underlined phrase in the
 * theme_origin colour. onFinishInflate injects the noTeacherTip field and builds the span. A tap
 * calls the CasualLookListener if one is set, then rebuilds the same text and span and redraws the
 * widget that was tapped. Unlike the popup version it never hides itself, and setVisibility only
 * passes through to LinearLayout.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dralatro.justalkstudent.R;

public class NoTeacherTipView extends LinearLayout {

    @InjectView(R.id.no_teacher_tip)
    TextView noTeacherTip;

    private CasualLookListener casualLookListener;
    private Context mContext;
    private Resources mResources;

    public NoTeacherTipView(Context context) {
        super(context);
        mContext = context;
        mResources = context.getResources();
    }

    public NoTeacherTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResources = context.getResources();
    }

    public NoTeacherTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mResources = context.getResources();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Has to run before setLintText, which needs noTeacherTip to be bound.
        ButterKnife.inject(this);
        setLintText(noTeacherTip, mResources.getString(R.string.student_teacher_rest_tip)
                ,mResources.getString(R.string.student_casual_look));
    }

    private void setLintText(TextView textView, String text, String lint) {
        textView.setFocusable(true);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        Spannable spanText = (Spannable) textView.getText();
        // The phrase must occur in the tip string, because indexOf returns -1 when it does not.
        int start = text.indexOf(lint);
        spanText.setSpan(getClickableSpan(), start, start + lint.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private ClickableSpan getClickableSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (casualLookListener != null) {
                    casualLookListener.onClick();
                }
                // Sets the text and span again from the resources, replacing the spannable that
                // was tapped, and then redraws it.
                setLintText(noTeacherTip, mResources.getString(R.string.student_teacher_rest_tip)
                        ,mResources.getString(R.string.student_casual_look));
                widget.invalidate();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link colour is read from resources on each draw-state update, not fixed to
                // blue as in the popup version.
                ds.setColor(mContext.getResources().getColor(R.color.theme_origin));
                ds.setUnderlineText(true);
            }
        };
    }

    public void setCasualLookListener(CasualLookListener casualLookListener) {
        this.casualLookListener = casualLookListener;
    }

    public interface CasualLookListener {
        void onClick();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
