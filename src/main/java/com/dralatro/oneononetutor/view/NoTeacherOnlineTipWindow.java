/*
 * Shows a tip in a non-focusable PopupWindow dropped below an anchor view, with one phrase in the
 * tip text made into a blue underlined link. The window is inflated on the first show. Both the
 * close button and the link dismiss it, and the link first calls the CasualLookListener if one is
 * set.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;

public class NoTeacherOnlineTipWindow {

    private Context mContext;
    private PopupWindow mPopupWindow;
    private CasualLookListener casualLookListener;

    public NoTeacherOnlineTipWindow(Context context) {
        mContext = context;
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.no_teacher_online_tip, null);
        ImageButton button = (ImageButton) view.findViewById(R.id.close_tip_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tipText = (TextView) view.findViewById(R.id.no_teacher_tip);
        setLintText(tipText, mContext.getString(R.string.student_teacher_rest_tip)
                ,mContext.getString(R.string.student_casual_look));
        // The size comes from two dimensions, cut down to whole pixels.
        mPopupWindow = new PopupWindow(view,
                (int)mContext.getResources().getDimension(R.dimen.no_teacher_tip_win_width),
                (int)mContext.getResources().getDimension(R.dimen.no_teacher_tip_win_height));
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        // Not focusable, so the screen underneath keeps key input while the tip is showing.
        mPopupWindow.setFocusable(false);
    }

    /**
     * Makes the first occurrence of lint in text clickable. lint must occur in text: indexOf
     * returns -1 when it does not, and -1 is not a valid span start.
     */
    private void setLintText(TextView textView, String text, String lint) {
        textView.setFocusable(true);
        // The SPANNABLE buffer type makes getText return a Spannable, which the cast below relies
        // on.
        textView.setText(text, TextView.BufferType.SPANNABLE);
        Spannable spanText = (Spannable) textView.getText();
        int start = text.indexOf(lint);
        spanText.setSpan(getClickableSpan(), start, start + lint.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod sends taps on the span to its onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private ClickableSpan getClickableSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (casualLookListener != null) {
                    casualLookListener.onClick();
                }
                dismiss();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        };
    }

    public void show(View parent, int xoff, int yoff) {
        if (mPopupWindow == null) {
            init();
        }
        mPopupWindow.showAsDropDown(parent, xoff, yoff);
    }

    /**
     * Needs a show first, because mPopupWindow is created there.
     */
    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public void setCasualLookListener(CasualLookListener casualLookListener) {
        this.casualLookListener = casualLookListener;
    }

    public interface CasualLookListener {
        void onClick();
    }
}
