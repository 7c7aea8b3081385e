/*
 * A RadioGroup for choosing a gender from two child radio buttons, found by id once inflation
 * ends. Each setter checks its button only if it is not already checked. getCurrentGender maps the
 * checked button to a localized string. selectionDelay disables both buttons and posts a message
 * that re-enables them two seconds later. The buttons and the handler exist only after
 * onFinishInflate, and getCurrentGender and selectionDelay rely on both buttons being found.
 */
package com.dralatro.oneononetutor.user.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dralatro.justalkstudent.R;

import java.lang.ref.WeakReference;

public class GenderSelectorView extends RadioGroup{
    private static final String TAG = "GenderSelectorView";
    /**
     * Set in onFinishInflate, and stay null if the inflated layout lacks rb_male or rb_female.
     */
    private RadioButton male,female; //男 女
    private static final int MSG_START = 0x4444,MSG_SET_MALE = 0x4445,MSG_SET_FEMALE=0x4446,MSG_SELECTION_DELAY = 0x4447;
    /**
     * Base delay in milliseconds; selectionDelay doubles it to 2000 ms.
     */
    private static final long delayTime = 1000;

    /**
     * Created in onFinishInflate on the UI thread, so delayed messages are handled there.
     */
    private Handler myHandler;

    public GenderSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        myHandler = new InnerHandler(this);
        male = (RadioButton) findViewById(R.id.rb_male);
        female = (RadioButton) findViewById(R.id.rb_female);
    }

    public boolean isMaleChecked() {
        return male != null && male.isChecked();
    }

    public boolean isFemaleChecked() {
         return female!=null && female.isChecked();
    }

    /**
     * 设置男性，如果已经选中，不需要再设置
     */
    public boolean setMale() {
        // Returns false only when the male button is missing; returns true if it was already
        // checked or has just been checked.
        boolean result = true;
        if (!isMaleChecked()) {
            if (male != null)
                male.setChecked(true);
            else
                result = false;
        }
        return result;
    }
    /**
     * 设置女性，如果已经选中，不需要再设置
     */
    public boolean setFemale() {
        boolean result = true;
        if (!isFemaleChecked()) {
            if (female != null)
                female.setChecked(true);
            else
                result = false;
        }
        return result;
    }

    /**
     * Returns the male string, the female string, or "" when neither button is checked.
     */
    public String getCurrentGender() {
        return  male.isChecked()?getResources().getString(R.string.user_info_gender_male):
                female.isChecked()?getResources().getString(R.string.user_info_gender_female):"";
    }

    /**
     * 启动选择延时2s钟
     */
    public void selectionDelay() {
        // 先禁用两个就可
        setSelectorEnabled(false);
        // Each call queues its own message, so after repeated calls the earliest message to arrive
        // re-enables the buttons.
        myHandler.sendEmptyMessageDelayed(MSG_SELECTION_DELAY,2*delayTime);
    }

    private void setSelectorEnabled(boolean b) {
        male.setEnabled(b);
        female.setEnabled(b);
    }

    private class InnerHandler extends Handler{

        WeakReference<GenderSelectorView> reference;

        InnerHandler(GenderSelectorView gsv) {
            reference = new WeakReference<>(gsv);
        }

        @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
        @Override
        public void handleMessage(Message msg) {
            // Skips the message when the referenced view has been cleared.
            if (reference.get() != null) {
                switch (msg.what) {
                    case MSG_SELECTION_DELAY:
                        setSelectorEnabled(true);
                        break;
                }
            }
        }
    }

}
