/*
 * Runs user journeys through the me tab and the screens it opens: profile, bill, settings, about,
 * invitation and avatar upload. It reuses LoginJobsTest's static helpers to start MainActivity,
 * click, type and build the next started screen. Robolectric only records a started activity, so
 * next builds it from the recorded intent. A screen's result reaches its caller only once
 * receiveResult is called with the caller's recorded for-result intent. Each test begins with
 * TestSupport.freshProcess and ends with LoginJobsTest.reset. Anything that loads later is polled
 * with TestSupport.waitFor until a text or a toast appears.
 */
package com.dralatro.oneononetutor.fragment;

import static com.dralatro.oneononetutor.login.activity.LoginJobsTest.click;
import static com.dralatro.oneononetutor.login.activity.LoginJobsTest.main;
import static com.dralatro.oneononetutor.login.activity.LoginJobsTest.next;
import static com.dralatro.oneononetutor.login.activity.LoginJobsTest.type;
import static com.dralatro.oneononetutor.login.activity.LoginJobsTest.waitFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.dorvemex.android.ShadowSumCheck;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcamera.CaptureActivity;
import com.dralatro.login.activity.AboutActivity;
import com.dralatro.login.fragment.CoinPrincipleFragment;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.activities.newui.HelpActivity;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.activities.newui.MoreActivity;
import com.dralatro.oneononetutor.activities.newui.RechargeHistoryActivity;
import com.dralatro.oneononetutor.activities.newui.SettingActivity;
import com.dralatro.oneononetutor.fragment.about.ShareFragment;
import com.dralatro.oneononetutor.helper.MainActivityStartHelper;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.oneononetutor.login.activity.LoginJobsTest;
import com.dralatro.oneononetutor.square.activity.QuestionMineActivity;
import com.dralatro.oneononetutor.user.activities.PersonInfoActivity;
import com.dralatro.oneononetutor.user.activities.PersonalNameActivity;
import com.dralatro.oneononetutor.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The me tab, personal info, settings, about and the invitation page, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, shadows = ShadowSumCheck.class)
public class MeTabJobsTest {

    @Before
    public void freshProcess() throws Exception {
        // The same preparation LoginJobsTest runs before each of its tests, described in its setup
        // comment.
        TestSupport.freshProcess();
    }

    @After
    public void reset() {
        // A throwaway LoginJobsTest instance is created only to run its instance method reset.
        // That method clears the login helper and MainApplication.hasShowLoginDialog.
        new LoginJobsTest().reset();
    }

    static MainActivity meTab(boolean loggedIn) throws Exception {
        MainActivity main = main();
        if (loggedIn) {
            // The login runs before the tab click, so the me tab is opened with the session
            // already in place.
            TestSupport.logIn(main, TestSupport.PHONE, TestSupport.PASSWORD);
        }
        click(main, R.id.tab_me);
        return main;
    }

    static void waitText(final Activity a, final int id, final String text) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is looked up again on every poll, and its text must equal the expected
                // string exactly, so "10" does not match "0".
                return text.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        });
    }

    /**
     * A material-ripple row hands its click listener to its child view. A user's tap: the profile rows ignore a tap
     * within 500 ms of the one before by the wall clock, which goes on from one test to the next in a JVM.
     */
    static void tapRow(Activity a, int id) throws InterruptedException {
        // Sleeping 501 ms moves the wall clock past the 500 ms guard. The 600 ms idle that follows
        // advances the looper clock and runs whatever is pending.
        Thread.sleep(501);
        shadowOf(Looper.getMainLooper()).idleFor(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        ((android.view.ViewGroup) a.findViewById(id)).getChildAt(0).performClick();
        // Runs the work the click posted, such as starting a screen or showing a dialog, before
        // the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Acts on whichever dialog was shown last, so the caller must have just opened the dialog
        // that holds this id.
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void meTabShowsProfileCoinsAndCountsAndOpensItsScreens() throws Exception {
        MainActivity main = meTab(true);
        // The favourite count is filled after the tab opens, so it is waited for before the other
        // fields are read.
        waitText(main, R.id.favourite_num, "0");
        assertEquals(PersonalCenterHelper.getNickname(), ((TextView) main.findViewById(R.id.personal_name)).getText().toString());
        // getCoin is compared as a string with the label's text, so both must show the same
        // digits.
        assertEquals(PersonalCenterHelper.getCoin(), ((TextView) main.findViewById(R.id.personal_coin)).getText().toString());

        // Parallel arrays: rows[i] must start screens[i], so both must keep the same length and
        // order.
        int[] rows = {R.id.my_question, R.id.my_bill, R.id.help_and_feedback, R.id.setting, R.id.personal_view};
        Class<?>[] screens = {QuestionMineActivity.class, RechargeHistoryActivity.class, HelpActivity.class,
                SettingActivity.class, PersonInfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            // Each click is expected to start exactly one screen. That intent is taken off the
            // queue, so the next row's check starts from an empty queue.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void billWhileLoggedOutAsksForLoginAndIsReopenedAfterIt() throws Exception {
        MainActivity main = meTab(false);
        click(main, R.id.my_bill);
        LoginActivity login = next(main, LoginActivity.class);
        // The login screen carries an after_login_start code, and it must travel back in the
        // login's result.
        assertEquals(17488, login.getIntent().getIntExtra("after_login_start", 0));
        LoginJobsTest.logInThrough(login, TestSupport.PHONE, TestSupport.PASSWORD);
        waitFinished(login);
        // MainActivity gets its own for-result request back with RESULT_OK and the login's result
        // intent. Only after this does it open the bill screen.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(login).getResultIntent());
        assertEquals(RechargeHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void personalInfoChangesNicknameGenderAndGrade() throws Exception {
        MainActivity main = meTab(true);
        click(main, R.id.personal_view);
        final PersonInfoActivity info = next(main, PersonInfoActivity.class);

        tapRow(info, R.id.nickname_info);
        PersonalNameActivity name = next(info, PersonalNameActivity.class);
        // A mix of Chinese, Latin letters and a digit that the name screen accepts, unlike the
        // name in the refusal test below.
        type(name, R.id.et_personal_name, "小明Tom1");
        click(name, R.id.btn_personal_save);
        waitFinished(name);
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(name).getResultIntent());
        final TextView nickname = (TextView) info.findViewById(R.id.nickname_info).findViewById(R.id.tv_person_info_content);
        assertEquals("小明Tom1", nickname.getText().toString());

        tapRow(info, R.id.gender_info);
        // Picking the female option in the gender dialog is enough, and the row's label then
        // changes after a save step that is waited for.
        tapInDialog(R.id.layout_female);
        final TextView gender = (TextView) info.findViewById(R.id.gender_info).findViewById(R.id.tv_person_info_content);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "女".equals(gender.getText().toString());
            }
        });

        tapRow(info, R.id.grade_info);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.grade8)).setChecked(true);
        final TextView grade = (TextView) info.findViewById(R.id.grade_info).findViewById(R.id.tv_person_info_content);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "初中二年级".equals(grade.getText().toString());
            }
        });
        // what the server now holds comes back with the next login
        TestSupport.logIn(main, TestSupport.PHONE, TestSupport.PASSWORD);
        // The nickname comes from the fresh login's answer, so it shows the change was stored on
        // the server and not only on the screen.
        assertEquals("小明Tom1", PersonalCenterHelper.getNickname());
    }

    @Test
    public void nicknameWithForbiddenCharactersIsRefused() throws Exception {
        MainActivity main = meTab(true);
        click(main, R.id.personal_view);
        PersonInfoActivity info = next(main, PersonInfoActivity.class);
        tapRow(info, R.id.nickname_info);
        PersonalNameActivity name = next(info, PersonalNameActivity.class);
        // The '@' makes the save button refuse the name with a toast and keep the screen open.
        type(name, R.id.et_personal_name, "Tom@1");
        click(name, R.id.btn_personal_save);
        assertEquals(name.getString(R.string.wrong_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        // After the refusal the field no longer holds exactly the typed text.
        assertFalse("Tom@1".equals(((TextView) name.findViewById(R.id.et_personal_name)).getText().toString()));
    }

    @Test
    public void settingsRateShareReminderAndAbout() throws Exception {
        MainActivity main = meTab(true);
        click(main, R.id.setting);
        SettingActivity setting = next(main, SettingActivity.class);

        click(setting, R.id.comment_app);
        // The rate row starts an intent whose data is the market details URI for this package.
        assertEquals("market://details?id=" + setting.getPackageName(), shadowOf(setting).getNextStartedActivity().getDataString());

        click(setting, R.id.call_friend);
        MoreActivity more = next(setting, MoreActivity.class);
        // MoreActivity opened from the invite-friends row holds ShareFragment as its first
        // fragment.
        Fragment shown = more.getSupportFragmentManager().getFragments().get(0);
        assertTrue(shown instanceof ShareFragment);

        int before = CacheUtils.getReservationRemind(setting);
        click(setting, R.id.reservation_remind);
        // The reminder flag flips between 0 and 1, so 1 - before gives the new value: 0 becomes 1
        // and 1 becomes 0. This check holds only for those two values.
        assertEquals(1 - before, CacheUtils.getReservationRemind(setting));

        click(setting, R.id.setting_about);
        final AboutActivity about = next(setting, AboutActivity.class);
        click(about, R.id.about_coin_principle);
        // The coin-principle fragment is in the container right after the click, while its text
        // arrives later and is polled for below.
        assertTrue(about.getSupportFragmentManager().findFragmentById(R.id.about_container) instanceof CoinPrincipleFragment);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) about.findViewById(R.id.text_coin_principle)).getText().toString().contains("新用户注册赠送");
            }
        });
    }

    @Test
    public void servicesProtocolShowsTheBundledText() throws Exception {
        MainActivity main = meTab(false);
        click(main, R.id.setting);
        SettingActivity setting = next(main, SettingActivity.class);
        click(setting, R.id.setting_about);
        AboutActivity about = next(setting, AboutActivity.class);
        click(about, R.id.about_service_protocol);
        // The protocol text is checked with no wait, so it must be set during the click from text
        // shipped with the app.
        assertTrue(((TextView) about.findViewById(R.id.tv_services_content)).getText().toString().startsWith("用户服务协议"));
    }

    @Test
    public void invitationAfterLoginShowsTheCodeAndCopiesIt() throws Exception {
        MainActivity main = main();
        // Asking for the invitation screen while logged out starts LoginActivity first.
        MainActivityStartHelper.getInstance(main).startInvitationActivity();
        LoginActivity login = next(main, LoginActivity.class);
        LoginJobsTest.logInThrough(login, TestSupport.PHONE, TestSupport.PASSWORD);
        waitFinished(login);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(login).getResultIntent());
        // Once the login result is handed back, MainActivity goes on to start MoreActivity with
        // the invitation page.
        MoreActivity more = next(main, MoreActivity.class);
        String code = PersonalCenterHelper.getInvitationCode();
        assertEquals(code, ((TextView) more.findViewById(R.id.invitation_code)).getText().toString());
        click(more, R.id.btn_copy);
        ClipboardManager clip = (ClipboardManager) more.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts text on the clipboard that contains the user's code after a fixed
        // lead-in.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("邀请码是" + code));
    }

    /** Picks the camera in the avatar row's chooser and hands back a picture as the camera screen does. */
    static void shootAvatar(PersonInfoActivity info) throws Exception {
        // The shadow package manager reports a camera before the avatar row is tapped.
        shadowOf(info.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        tapRow(info, R.id.avatar_info);
        tapInDialog(R.id.start_camera);
        Intent capture;
        // Other screens started for a result are skipped until the capture request appears. The
        // loop relies on that request being in the queue.
        do {
            capture = shadowOf(info).getNextStartedActivityForResult().intent;
        } while (!CaptureActivity.class.getName().equals(capture.getComponent().getClassName()));
        // the camera screen hands back the path of the picture it took
        File shot = new File(info.getCacheDir(), "shot.png");
        FileOutputStream photo = new FileOutputStream(shot);
        // A 64x64 ARGB bitmap compressed to PNG gives a real image file; PNG ignores the quality
        // of 100.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        photo.close();
        // The public pictures directory is created before the result is delivered.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // The capture result carries only the file path under CaptureActivity.PIC_PATH, as the
        // camera screen's own result does.
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.PIC_PATH, shot.getPath()));
    }

    @Test
    public void avatarWithALoginTakenElsewhereSendsToLogin() throws Exception {
        // A new user is made through HTTP, so taking over its login does not disturb the shared
        // seeded phone.
        String phone = LoginJobsTest.newUser("abc123");
        MainActivity main = main();
        TestSupport.logIn(main, phone, "abc123");
        click(main, R.id.tab_me);
        click(main, R.id.personal_view);
        PersonInfoActivity info = next(main, PersonInfoActivity.class);
        // A direct login for the same user with different machine code and MAC values replaces the
        // session the app holds, so the app's upload must then fail.
        LoginJobsTest.http("POST", "http://server.example:8046/v1/student/login", "loginName=" + phone + "&pwd="
                + net.sourceforge.simcpux.Util.sha1("abc123") + "&clientMachineCode2=other&clientMacAddress=other");
        shootAvatar(info);
        final String expired = info.getString(R.string.modify_unsuccessfully_login_already_or_expire);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expired.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // next asserts that LoginActivity was started after the failed upload.
        next(info, LoginActivity.class);
    }

    @Test
    public void avatarFromTheCameraIsUploaded() throws Exception {
        MainActivity main = meTab(true);
        click(main, R.id.personal_view);
        PersonInfoActivity info = next(main, PersonInfoActivity.class);
        shootAvatar(info);
        final String done = info.getString(R.string.upload_avatar_successfully);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the upload, the path stored for the head image points to a file that exists.
        assertTrue(new File(PersonalCenterHelper.getHeadImgPath()).exists());
    }
}
