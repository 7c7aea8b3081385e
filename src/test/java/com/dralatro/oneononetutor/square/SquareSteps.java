package com.dralatro.oneononetutor.square;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatro.oneononetutor.square.activity.QuestionDeTailsActivity;
import com.dralatro.oneononetutor.square.contract.Question;

import com.dralatro.oneononetutor.square.activity.QuestionEditActivity;
import com.dralatro.oneononetutor.square.dialog.ChooseGradeOrSubjectDialog;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.login.config.AppConfig;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.util.CacheUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Steps the square tests share: the main screen with a seeded user logged in, taps past the click throttle. */
public final class SquareSteps {
    public static final String OTHER_PHONE = "13900000002";

    private static final List<ActivityController<MainActivity>> STARTED = new ArrayList<>();

    private SquareSteps() {
    }

    /** Closes the main screens a test started and logs out; for @After. */
    public static void end() {
        for (ActivityController<MainActivity> c : STARTED) {
            c.pause().stop().destroy();
        }
        STARTED.clear();
        PersonalCenterHelper.clear();
    }

    /** The main screen behind the check, the user logged in, the square tab tapped and its list loaded. */
    public static MainActivity squareTab(String phone) throws Exception {
        TestSupport.backend();
        // The click throttle keeps the last click's time across tests while the clock starts again.
        Object clicks = AppConfig.getApConfig();
        java.lang.reflect.Field last = clicks.getClass().getDeclaredField("mLastClickTime");
        last.setAccessible(true);
        last.setLong(clicks, 0);
        CacheUtils.saveIsFirstEnterApp(RuntimeEnvironment.getApplication(), false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        STARTED.add(c);
        final MainActivity main = c.get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getUiFragment() != null;
            }
        });
        logIn(main, phone);
        tap(main.findViewById(R.id.tab_question_square));
        final ListView list = (ListView) main.findViewById(R.id.list_square);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 1;
            }
        });
        return main;
    }

    public static void logIn(MainActivity main, String phone) throws Exception {
        PersonalCenterHelper.clear();
        PersonalCenterHelper.setLoginStatus(PersonalCenterHelper.LoginStatus.notLogin);
        TestSupport.logIn(main, phone, TestSupport.PASSWORD);
        if (!PersonalCenterHelper.isLogin()) {
            throw new AssertionError("login of " + phone + " failed");
        }
    }

    /** Lets the click throttle's window pass, then clicks. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started last, built and shown as Android would. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Like TestSupport.waitFor, but lets the looper's clock run too, so delayed posts come due. */
    public static void waitUntil(final Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                return condition.call();
            }
        });
    }

    /** Asks a question from the square tab's "ask" button (the profile's grade, subject 数学) and returns the editor. */
    public static QuestionEditActivity ask(MainActivity main, String text) throws Exception {
        tap(main.findViewById(R.id.ask_question));
        final Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        final QuestionEditActivity edit = started(main, QuestionEditActivity.class);
        tap(edit.findViewById(R.id.question_add_course_lay));
        Fragment form = edit.getSupportFragmentManager().findFragmentById(R.id.question_edit_container);
        ChooseGradeOrSubjectDialog choose = (ChooseGradeOrSubjectDialog) form.getChildFragmentManager()
                .findFragmentByTag("grade_course");
        GridView grid = (GridView) choose.getView().findViewById(R.id.dialog_grid);
        grid.performItemClick(null, 1, 1);
        ((EditText) edit.findViewById(R.id.question_add_edit)).setText(text);
        tap(edit.findViewById(R.id.question_edit_right_action));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        shadowOf(main).receiveResult(intent, shadowOf(edit).getResultCode(), null);
        return edit;
    }

    /** Taps the square list's row holding this question and returns the detail screen it opens, loaded. */
    public static QuestionDeTailsActivity openQuestion(MainActivity main, final String text) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.list_square);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, text) > 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        list.performItemClick(null, row(list, text), 0);
        final QuestionDeTailsActivity detail = started(main, QuestionDeTailsActivity.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.get_data_fail).isShown()
                        || ((TextView) detail.findViewById(R.id.content_text)).getText().length() > 0;
            }
        });
        return detail;
    }

    static int row(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Question && text.equals(((Question) item).getText())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps an entry of the me tab and returns the screen it opens. */
    public static <T extends Activity> T fromMeTab(MainActivity main, int entry, Class<T> type) {
        tap(main.findViewById(R.id.tab_me));
        tap(main.findViewById(entry));
        return started(main, type);
    }

    /** Waits until the list holds (or no longer holds) an item whose text is this. */
    public static void waitForItem(final ListView list, final String text, final boolean present) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean found = false;
                for (int i = 0; i < list.getCount(); i++) {
                    Object item = list.getItemAtPosition(i);
                    found |= item != null && (text.equals(textOf(item, "getText")) || text.equals(textOf(item, "getAnswerText")));
                }
                return found == present;
            }
        });
    }

    private static String textOf(Object item, String getter) {
        try {
            return String.valueOf(item.getClass().getMethod(getter).invoke(item));
        } catch (Exception none) {
            return null;
        }
    }

    /** Long-presses the list's row at this position, as a user does. */
    public static void longPress(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
