/*
 * Drives the "my questions" and "my answers" screens end to end through SquareSteps, starting from
 * MainActivity's square tab. The shared helper deleteFromMine opens my questions from the me tab,
 * deletes a question by its title and waits until it is gone. The tests then check what the rest
 * of the app shows after the delete.
 */
package com.dralatro.oneononetutor.square.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import cn.dorvemex.android.ShadowSumCheck;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.square.SquareSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class QuestionMineActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so no test begins without
        // SquareSteps.end having been called.
        SquareSteps.end();
    }

    /** Opens my questions from the me tab, deletes the one titled title and waits until it is gone. */
    private static QuestionMineActivity deleteFromMine(MainActivity main, String title) throws Exception {
        QuestionMineActivity mine = SquareSteps.fromMeTab(main, R.id.my_question, QuestionMineActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.question_my_list);
        SquareSteps.waitForItem(list, title, true);
        // Position 1 is taken to be the question's row. Its view is built anew from the adapter
        // instead of being found among the rows on screen, and its delete button is tapped.
        SquareSteps.tap(list.getAdapter().getView(1, null, list).findViewById(R.id.question_mine_item_delete));
        // Confirms in the dialog that the delete opened. The confirm button's id comes from the
        // video library's R class, not the app's.
        SquareSteps.tap(ShadowDialog.getLatestDialog().findViewById(com.jit.video.R.id.btn_certain));
        // The delete counts as done only once the title has left the list, so callers can check
        // the result straight away.
        SquareSteps.waitForItem(list, title, false);
        return mine;
    }

    @Test
    public void myQuestionIsListedAndDeletedThere() throws Exception {
        MainActivity main = SquareSteps.squareTab(TestSupport.PHONE);
        SquareSteps.ask(main, "勾股定理怎么证明？");
        deleteFromMine(main, "勾股定理怎么证明？");

        // The square tab still lists it: opening it there tells that it is gone (-203).
        SquareSteps.tap(main.findViewById(R.id.tab_question_square));
        // Opens the stale row left in the square list, so the detail screen has to ask for a
        // question that no longer exists.
        QuestionDeTailsActivity detail = SquareSteps.openQuestion(main, "勾股定理怎么证明？");
        assertEquals(detail.getString(R.string.question_delete),
                ((TextView) detail.findViewById(R.id.get_data_fail)).getText().toString());
    }

    @Test
    public void deletingMyOnlyQuestionEmptiesTheList() throws Exception {
        // This user has exactly one question, so deleting it must leave the list empty and show
        // the no-data text.
        MainActivity main = SquareSteps.squareTab(SquareSteps.OTHER_PHONE);
        QuestionMineActivity mine = deleteFromMine(main, "定语从句中which和that有什么区别？");
        assertEquals(mine.getString(R.string.my_question_none_data),
                ((TextView) mine.findViewById(R.id.question_my_fail)).getText().toString());
    }

    @Test
    public void myAnswersListTheQuestionsIAnswered() throws Exception {
        MainActivity main = SquareSteps.squareTab(SquareSteps.OTHER_PHONE);
        // The my_answer entry opens QuestionRelatedActivity, whose list holds the questions this
        // user answered.
        QuestionRelatedActivity related = SquareSteps.fromMeTab(main, R.id.my_answer, QuestionRelatedActivity.class);
        SquareSteps.waitForItem((ListView) related.findViewById(R.id.question_my_answer_list), "一元二次方程x²-5x+6=0怎么解？", true);
    }
}
