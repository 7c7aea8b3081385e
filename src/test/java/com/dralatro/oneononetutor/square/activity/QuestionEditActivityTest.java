/*
 * Tests the question editor under Robolectric: asking from the square tab, the disabled commit
 * button on an empty form, supplementing one's own question from its detail screen, asking with
 * only a photo, and removing that photo again. The flows that commit start the editor for a
 * result, fill it and tap the commit action. They then wait until the editor finishes and pass its
 * result code back to the starting screen by hand, because activities built separately with
 * Robolectric are not linked to each other. Photos come from a faked camera result that points at
 * a small JPEG written to a temp file.
 */
package com.dralatro.oneononetutor.square.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import cn.dorvemex.android.ShadowSumCheck;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.square.SquareSteps;
import com.dralatro.oneononetutor.square.contract.Question;
import com.dralatro.oneononetutor.square.dialog.ChooseGradeOrSubjectDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSumCheck.class)
public class QuestionEditActivityTest {

    @After
    public void tearDown() {
        // Without this, each test's main screen and login would carry into the next test.
        SquareSteps.end();
    }

    @Test
    public void askedQuestionLeadsTheSquareList() throws Exception {
        MainActivity main = SquareSteps.squareTab(TestSupport.PHONE);
        // ask picks the profile's grade and grid item 1 as the subject, so the ids asserted below
        // follow from those two choices.
        SquareSteps.ask(main, "三角形内角和为什么是180度？");
        final ListView list = (ListView) main.findViewById(R.id.list_square);
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A newly asked question is expected to lead the list at position 1. The wait also
                // covers the reload that happens after the editor's result arrives.
                return "三角形内角和为什么是180度？".equals(((Question) list.getItemAtPosition(1)).getText());
            }
        });
        Question q = (Question) list.getItemAtPosition(1);
        assertEquals(8, q.getGradeId());
        assertEquals(2, q.getSubjectId());
    }

    @Test
    public void withNeitherTextNorPictureNothingIsCommitted() throws Exception {
        MainActivity main = SquareSteps.squareTab(TestSupport.PHONE);
        SquareSteps.tap(main.findViewById(R.id.ask_question));
        QuestionEditActivity edit = SquareSteps.started(main, QuestionEditActivity.class);
        EditText text = (EditText) edit.findViewById(R.id.question_add_edit);
        // Typing a character and then clearing it drives the text watcher through both changes, so
        // the disabled state comes from an edit and not just from the initial layout.
        text.setText("x");
        text.setText("");
        assertFalse(edit.findViewById(R.id.question_edit_right_action).isEnabled());
    }

    @Test
    public void ownerSupplementsTheQuestion() throws Exception {
        MainActivity main = SquareSteps.squareTab(TestSupport.PHONE);
        SquareSteps.ask(main, "等比数列求和公式是什么？");
        final QuestionDeTailsActivity detail = SquareSteps.openQuestion(main, "等比数列求和公式是什么？");
        SquareSteps.tap(detail.findViewById(R.id.content_supplement_btn));
        // The intent is peeked before started() consumes it, because receiveResult needs that same
        // intent to deliver the editor's result.
        final Intent intent = shadowOf(detail).peekNextStartedActivityForResult().intent;
        final QuestionEditActivity edit = SquareSteps.started(detail, QuestionEditActivity.class);
        ((EditText) edit.findViewById(R.id.answer_question_edit)).setText("公比不等于1的情况。");
        SquareSteps.tap(edit.findViewById(R.id.question_edit_right_action));
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // The detail screen only gets a chance to show the supplement after the editor's result is
        // handed back here.
        shadowOf(detail).receiveResult(intent, shadowOf(edit).getResultCode(), null);
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // shows scans the whole window, so the test does not depend on which view displays
                // the supplement.
                return shows(detail.getWindow().getDecorView(), "公比不等于1的情况。");
            }
        });
    }

    @Test
    public void questionWithOnlyAPhotoIsUploaded() throws Exception {
        // Makes the package manager report a camera before anything starts, for the camera path
        // that attachPhoto uses.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity main = SquareSteps.squareTab(TestSupport.PHONE);
        SquareSteps.tap(main.findViewById(R.id.ask_question));
        final Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        final QuestionEditActivity edit = SquareSteps.started(main, QuestionEditActivity.class);
        // The photo is attached before the subject is chosen and no text is typed, so the commit
        // carries only the picture.
        attachPhoto(edit);
        Fragment form = edit.getSupportFragmentManager().findFragmentById(R.id.question_edit_container);
        chooseSubject(edit, form);
        SquareSteps.tap(edit.findViewById(R.id.question_edit_right_action));
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        shadowOf(main).receiveResult(asked, shadowOf(edit).getResultCode(), null);
        final ListView list = (ListView) main.findViewById(R.id.list_square);
        SquareSteps.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Object first = list.getItemAtPosition(1);
                // An image URL starting with http is taken to mean the list holds the uploaded
                // copy, not the local path the editor was given.
                return first instanceof Question && ((Question) first).getImageUrl().startsWith("http");
            }
        });
    }

    @Test
    public void photoTakenOffAgainLeavesNothingToCommit() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity main = SquareSteps.squareTab(TestSupport.PHONE);
        SquareSteps.tap(main.findViewById(R.id.ask_question));
        QuestionEditActivity edit = SquareSteps.started(main, QuestionEditActivity.class);
        // The subject is chosen first and the photo attached after, so once the picture is removed
        // the form has neither text nor picture.
        chooseSubject(edit, edit.getSupportFragmentManager().findFragmentById(R.id.question_edit_container));
        attachPhoto(edit);
        // With a photo attached, the picture button starts an activity for a result instead of
        // showing the camera dialog that attachPhoto tapped through.
        SquareSteps.tap(edit.findViewById(R.id.question_add_picture));
        Intent preview = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The preview screen is built from the intent the editor sent, so it receives the same
        // extras.
        DeleteImageActivity delete = Robolectric.buildActivity(DeleteImageActivity.class, preview).setup().get();
        SquareSteps.tap(delete.findViewById(R.id.delete_image_btn));
        // Its result code is handed back to the editor by hand, so the editor can act on the
        // deletion before the commit tap.
        shadowOf(edit).receiveResult(preview, shadowOf(delete).getResultCode(), null);
        SquareSteps.tap(edit.findViewById(R.id.question_edit_right_action));
        // The commit is refused with this toast and the editor stays open.
        assertEquals("请描述问题或者题目图片", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    private static void attachPhoto(QuestionEditActivity edit) throws Exception {
        SquareSteps.tap(edit.findViewById(R.id.question_add_picture));
        // The start_camera id lives in the camera library's R class, and tapping it records a
        // capture intent started for a result.
        SquareSteps.tap(ShadowDialog.getLatestDialog().findViewById(com.dralatro.libcamera.R.id.start_camera));
        Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("question", ".jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // Compressing a 40×30 ARGB bitmap to JPEG at quality 80 gives a small but real image file.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        // The faked camera result returns RESULT_OK and hands over the file path in the picPath
        // extra.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("picPath", photo.getPath()));
    }

    private static Object chooseSubject(QuestionEditActivity edit, Fragment form) {
        SquareSteps.tap(edit.findViewById(R.id.question_add_course_lay));
        // The grade and course picker is a child fragment of the form under the tag grade_course,
        // and the next line clicks item 1 of its grid.
        ChooseGradeOrSubjectDialog choose = (ChooseGradeOrSubjectDialog) form.getChildFragmentManager().findFragmentByTag("grade_course");
        ((GridView) choose.getView().findViewById(R.id.dialog_grid)).performItemClick(null, 1, 1);
        return choose;
    }

    /**
     * Searches the view tree depth first for a TextView whose text exactly equals the given
     * string, and returns true at the first match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
