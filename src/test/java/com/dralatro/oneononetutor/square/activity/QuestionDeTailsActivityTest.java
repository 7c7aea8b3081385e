package com.dralatro.oneononetutor.square.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.dorvemex.android.ShadowSumCheck;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.square.SquareSteps;
import com.dralatro.oneononetutor.square.contract.Answer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class QuestionDeTailsActivityTest {

    @After
    public void tearDown() {
        SquareSteps.end();
    }

    @Test
    public void oneAsksAnotherAnswersTheFirstAdopts() throws Exception {
        String question = "光合作用需要哪些条件？";
        MainActivity main = SquareSteps.squareTab(TestSupport.PHONE);
        SquareSteps.ask(main, question);

        SquareSteps.logIn(main, SquareSteps.OTHER_PHONE);
        QuestionDeTailsActivity detail = SquareSteps.openQuestion(main, question);
        ((EditText) detail.findViewById(R.id.details_edit)).setText("需要光、水和二氧化碳。");
        SquareSteps.tap(detail.findViewById(R.id.details_determine));
        final ListView answers = (ListView) detail.findViewById(R.id.list_details);
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.getItemAtPosition(1) instanceof Answer;
            }
        });

        SquareSteps.logIn(main, TestSupport.PHONE);
        QuestionDeTailsActivity own = SquareSteps.openQuestion(main, question);
        final ListView ownAnswers = (ListView) own.findViewById(R.id.list_details);
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ownAnswers.getItemAtPosition(1) instanceof Answer;
            }
        });
        View row = ownAnswers.getAdapter().getView(1, null, ownAnswers);
        SquareSteps.tap(row.findViewById(R.id.button_adopt));
        SquareSteps.tap(ShadowDialog.getLatestDialog().findViewById(com.jit.video.R.id.btn_certain));
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Answer) ownAnswers.getItemAtPosition(1)).getAnswerAgree() == 1;
            }
        });
        assertEquals("需要光、水和二氧化碳。", ((Answer) ownAnswers.getItemAtPosition(1)).getAnswerText());
    }
}
