/*
 * Exercises the question square list in MainActivity: filtering it by grade and subject, being
 * told of newer questions on coming back to the tab, and loading a further page from the list's
 * end. The helpers questions and only read the Question rows out of the ListView and skip any
 * other rows. The chosen grade and subject live in static fields of QuestionSquareFragment, so
 * tearDown resets them after each test.
 */
package com.dralatro.oneononetutor.square.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorvemex.android.ShadowSumCheck;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.square.SquareSteps;
import com.dralatro.oneononetutor.square.contract.Question;
import com.dralatro.oneononetutor.square.dialog.QuestionScreenDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class QuestionSquareFragmentTest {

    @After
    public void tearDown() throws Exception {
        SquareSteps.end();
        // gradeSelect and subjectSelect are static, because setInt gets a null target, so they
        // outlive the activity. Setting both back to 0 stops one test's filter from reaching the
        // next test.
        for (String name : new String[]{"gradeSelect", "subjectSelect"}) {
            Field f = QuestionSquareFragment.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(null, 0);
        }
    }

    @Test
    public void filterByGradeAndSubjectNarrowsTheList() throws Exception {
        MainActivity main = SquareSteps.squareTab(TestSupport.PHONE);
        final TextView filter = (TextView) main.findViewById(R.id.right_action);
        // Before any filter is applied, the label shows the all-questions text.
        assertEquals(main.getString(R.string.all_question), filter.getText().toString());
        SquareSteps.tap(filter);
        // The filter dialog is a fragment that is found by its tag.
        View dialog = ((QuestionScreenDialog) main.getFragmentManager().findFragmentByTag("QuestionScreenDialog")).getView();
        ((GridView) dialog.findViewById(R.id.grid_grade)).performItemClick(null, 3, 3);
        ((GridView) dialog.findViewById(R.id.grid_subject)).performItemClick(null, 2, 2);
        // Grade grid item 3 and subject grid item 2 have been picked just above, and the confirm
        // button applies them.
        SquareSteps.tap(dialog.findViewById(R.id.dialog_determine));
        final ListView list = (ListView) main.findViewById(R.id.list_square);
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes only when the label names the chosen pair, row 1 holds a Question, the
                // list is not empty, and every Question row has grade id 8 and subject id 2.
                return "初二数学".equals(filter.getText().toString()) && list.getItemAtPosition(1) instanceof Question
                        && !list.getAdapter().isEmpty() && only(list, 8, 2);
            }
        });
    }

    @Test
    public void comingBackToTheTabTellsOfNewerQuestionsAndPullingDownShowsThem() throws Exception {
        MainActivity main = SquareSteps.squareTab(TestSupport.PHONE);
        // Moves main off the square tab, so coming back to it later is what makes the app check
        // for newer questions.
        SquareSteps.tap(main.findViewById(R.id.tab_me));
        // A second MainActivity, logged in as the other user, posts the question that main is
        // expected to hear about.
        MainActivity other = SquareSteps.squareTab(SquareSteps.OTHER_PHONE);
        SquareSteps.ask(other, "氧化还原反应怎么配平？");
        SquareSteps.tap(main.findViewById(R.id.tab_question_square));
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "有新的问题，下拉刷新看看吧".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        SwipeRefreshLayout pull = (SwipeRefreshLayout) main.findViewById(R.id.square_refresh);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // on it directly has the effect a finished pull-down would have, without simulating
        // touches.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        final ListView list = (ListView) main.findViewById(R.id.list_square);
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the refresh, the new question is at row 1, the top Question row.
                return "氧化还原反应怎么配平？".equals(((Question) list.getItemAtPosition(1)).getText());
            }
        });
    }

    @Test
    public void tappingMoreAtTheEndLoadsTheNextPage() throws Exception {
        MainActivity main = SquareSteps.squareTab(TestSupport.PHONE);
        // Asks 14 questions so the square holds more than the first load shows.
        for (int i = 0; i < 14; i++) {
            SquareSteps.ask(main, "第" + i + "道题怎么做？");
        }
        final ListView list = (ListView) main.findViewById(R.id.list_square);
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the newest question is on top and exactly 15 Question rows are
                // loaded.
                return "第13道题怎么做？".equals(((Question) list.getItemAtPosition(1)).getText()) && questions(list).size() == 15;
            }
        });
        // A ListView only creates child views for rows that fit its height. Laying out the window
        // at 480 by 20000 pixels makes every row exist, down to the load-more footer, so
        // findViewById can reach load_layout.
        View screen = main.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 20000);
        SquareSteps.tap(list.findViewById(R.id.load_layout));
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any growth past 15 rows means the next page arrived.
                return questions(list).size() > 15;
            }
        });
        // Putting the ids into a set drops duplicates, so equal sizes mean the new page repeats no
        // question already listed.
        assertEquals(questions(list).size(), new HashSet<>(questions(list)).size());
    }

    /**
     * Collects question ids in list order and skips rows that are not Question objects.
     */
    private static List<String> questions(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Question) {
                ids.add(((Question) list.getItemAtPosition(i)).getQuestionId());
            }
        }
        return ids;
    }

    /**
     * Returns true only if there is at least one Question row and every Question row matches both
     * ids. A list with no Question rows returns false, so an empty result does not pass the filter
     * check.
     */
    private static boolean only(ListView list, int grade, int subject) {
        boolean any = false;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Question) {
                Question q = (Question) list.getItemAtPosition(i);
                if (q.getGradeId() != grade || q.getSubjectId() != subject) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }
}
