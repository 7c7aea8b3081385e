/*
 * Drives the question detail screen end to end under Robolectric through SquareSteps. Each test
 * opens the main screen logged in as one of two phone numbers, opens a question from the square
 * list and acts on its answers, switching users on the same main screen where a flow needs two.
 * The helpers at the bottom keep letting the looper run until the answer list, an answer's
 * counters or a submit-status dialog reach the expected state, because the screens load
 * asynchronously. Answers are always read at list position 1, which each test expects to hold the
 * answer it acts on.
 */
package com.dralatro.oneononetutor.square.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
        // Runs after every test, so the main screens that squareTab started and the login are not
        // carried into the next test.
        SquareSteps.end();
    }

    @Test
    public void oneAsksAnotherAnswersTheFirstAdopts() throws Exception {
        String question = "光合作用需要哪些条件？";
        // The asker is TestSupport.PHONE, and the question reaches the square list through the
        // editor flow in ask.
        MainActivity main = SquareSteps.squareTab(TestSupport.PHONE);
        SquareSteps.ask(main, question);

        // Logging in again as OTHER_PHONE on the same main screen lets a second user answer the
        // question the first one asked.
        SquareSteps.logIn(main, SquareSteps.OTHER_PHONE);
        QuestionDeTailsActivity detail = SquareSteps.openQuestion(main, question);
        ((EditText) detail.findViewById(R.id.details_edit)).setText("需要光、水和二氧化碳。");
        SquareSteps.tap(detail.findViewById(R.id.details_determine));
        final ListView answers = (ListView) detail.findViewById(R.id.list_details);
        // Submitting is asynchronous, so the answer counts as posted once position 1 of the detail
        // list holds an Answer.
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.getItemAtPosition(1) instanceof Answer;
            }
        });

        SquareSteps.logIn(main, TestSupport.PHONE);
        // Reopening the question as the asker builds a fresh detail screen, and its list has to
        // load again before the adopt button can be reached.
        QuestionDeTailsActivity own = SquareSteps.openQuestion(main, question);
        final ListView ownAnswers = (ListView) own.findViewById(R.id.list_details);
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ownAnswers.getItemAtPosition(1) instanceof Answer;
            }
        });
        // getView builds a new row view for position 1 instead of using the row on screen, and the
        // test relies on that row's adopt button acting on the same adapter item.
        View row = ownAnswers.getAdapter().getView(1, null, ownAnswers);
        SquareSteps.tap(row.findViewById(R.id.button_adopt));
        // Adopting asks for confirmation in a dialog, and that dialog's confirm button id comes
        // from another module's R class.
        SquareSteps.tap(ShadowDialog.getLatestDialog().findViewById(com.jit.video.R.id.btn_certain));
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An agree value of 1 is what this test treats as adopted, and the assert after it
                // checks that the adopted row still carries the other user's text.
                return ((Answer) ownAnswers.getItemAtPosition(1)).getAnswerAgree() == 1;
            }
        });
        assertEquals("需要光、水和二氧化碳。", ((Answer) ownAnswers.getItemAtPosition(1)).getAnswerText());

        // Back as the answerer, the me tab's beAgreed entry must list the adopted answer.
        SquareSteps.logIn(main, SquareSteps.OTHER_PHONE);
        QuestionAdoptListActivity adopted = SquareSteps.fromMeTab(main, R.id.beAgreed, QuestionAdoptListActivity.class);
        SquareSteps.waitForItem((ListView) adopted.findViewById(R.id.list_adopt), "需要光、水和二氧化碳。", true);
    }

    @Test
    public void likeThenUnlikeAnAnswer() throws Exception {
        MainActivity main = SquareSteps.squareTab(TestSupport.PHONE);
        // SEEDED is expected on the square list already, so this test does not ask anything first.
        final ListView answers = answersOf(SquareSteps.openQuestion(main, SEEDED));
        // The test taps the like count twice and waits for the up count to go 0, then 1, then 0
        // again. The answer at position 1 must therefore start with no up from this user.
        SquareSteps.tap(answers.getAdapter().getView(1, null, answers).findViewById(R.id.appreciate_num));
        waitForUp(answers, 1);
        SquareSteps.tap(answers.getAdapter().getView(1, null, answers).findViewById(R.id.appreciate_num));
        waitForUp(answers, 0);
    }

    @Test
    public void collectedQuestionIsInMyCollectionUntilUncollected() throws Exception {
        // OTHER_PHONE collects SEEDED from the detail screen, and the uncollect later runs from
        // the collection list instead.
        MainActivity main = SquareSteps.squareTab(SquareSteps.OTHER_PHONE);
        QuestionDeTailsActivity detail = SquareSteps.openQuestion(main, SEEDED);
        SquareSteps.tap(detail.findViewById(R.id.details_more));
        SquareSteps.tap(more(detail.getSupportFragmentManager().findFragmentByTag("moreDialog")).findViewById(R.id.more_collection));
        // The status dialog shows the collect string followed by a fixed suffix.
        waitForSubmitText(detail.getString(R.string.collect) + "成功");

        QuestionRelatedActivity related = SquareSteps.fromMeTab(main, R.id.collect, QuestionRelatedActivity.class);
        ListView list = (ListView) related.findViewById(R.id.question_collect_list);
        SquareSteps.waitForItem(list, SEEDED, true);
        // Row 1 of the collection list is expected to hold SEEDED. The long press opens
        // collectDialog inside the list's first fragment, and that dialog's collection entry
        // removes the question.
        SquareSteps.longPress(list, 1);
        Fragment collectFragment = related.getSupportFragmentManager().getFragments().get(0);
        SquareSteps.tap(more(collectFragment.getChildFragmentManager().findFragmentByTag("collectDialog")).findViewById(R.id.more_collection));
        SquareSteps.waitForItem(list, SEEDED, false);
    }

    @Test
    public void reportAnotherUsersAnswer() throws Exception {
        MainActivity main = SquareSteps.squareTab(TestSupport.PHONE);
        QuestionDeTailsActivity detail = SquareSteps.openQuestion(main, SEEDED);
        ListView answers = answersOf(detail);
        SquareSteps.longPress(answers, 1);
        // The answer's long-press menu is the fragment tagged reportDialog. Its report entry opens
        // an AlertDialog of reasons, and the test picks the first reason.
        SquareSteps.tap(more(detail.getSupportFragmentManager().findFragmentByTag("reportDialog")).findViewById(R.id.more_report));
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        reasons.getListView().performItemClick(null, 0, 0);
        waitForSubmitText(detail.getString(R.string.report) + "成功");
    }

    @Test
    public void deleteOwnAnswer() throws Exception {
        MainActivity main = SquareSteps.squareTab(TestSupport.PHONE);
        QuestionDeTailsActivity detail = SquareSteps.openQuestion(main, "定语从句中which和that有什么区别？");
        ((EditText) detail.findViewById(R.id.details_edit)).setText("that不能用于非限制性定语从句。");
        SquareSteps.tap(detail.findViewById(R.id.details_determine));
        final ListView answers = answersOf(detail);
        SquareSteps.waitForItem(answers, "that不能用于非限制性定语从句。", true);
        // The new answer has to sit at position 1 for this long press to reach it, because
        // waitForItem only checks that the text is present somewhere in the list.
        SquareSteps.longPress(answers, 1);
        // On the user's own answer, the same more_report entry removes the answer, so the test
        // waits for its text to disappear.
        SquareSteps.tap(more(detail.getSupportFragmentManager().findFragmentByTag("reportDialog")).findViewById(R.id.more_report));
        SquareSteps.waitForItem(answers, "that不能用于非限制性定语从句。", false);
    }

    /**
     * Text of a question the tests expect on the square list without asking it first.
     */
    private static final String SEEDED = "一元二次方程x²-5x+6=0怎么解？";

    private static View more(Fragment dialog) {
        // These dialogs are fragments, so their views are searched through the fragment's root
        // view rather than through a Dialog window.
        return dialog.getView();
    }

    /**
     * Waits until the detail screen's answer list holds an Answer at position 1, which callers
     * then press or read.
     */
    private static ListView answersOf(QuestionDeTailsActivity detail) throws Exception {
        final ListView answers = (ListView) detail.findViewById(R.id.list_details);
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.getItemAtPosition(1) instanceof Answer;
            }
        });
        return answers;
    }

    private static void waitForUp(final ListView answers, final int up) throws Exception {
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cast only works because answersOf has already waited for an Answer at
                // position 1.
                return ((Answer) answers.getItemAtPosition(1)).getAnswerUp() == up;
            }
        });
    }

    private static void waitForSubmitText(final String text) throws Exception {
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before the result appears, the latest dialog may be null or a different dialog
                // without submit_status, so both checks come before its text is read.
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.findViewById(R.id.submit_status) != null
                        && text.equals(((TextView) d.findViewById(R.id.submit_status)).getText().toString());
            }
        });
    }
}
