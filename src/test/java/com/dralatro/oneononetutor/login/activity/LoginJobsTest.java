/*
 * Checks login, registration, password reset, auto-login, repeat login and logout, starting from
 * MainActivity under Robolectric. It also provides public static helpers used by other tests: main
 * starts the app, next builds the screen that a given activity started, click and type drive
 * views, and waitFinished and waitTip poll for outcomes. http and newUser call the backend
 * directly over HTTP, acting as another client, for example to register a user or to take over a
 * session. A started screen only runs once next builds it. A screen's result reaches its caller
 * only when receiveResult is called with the caller's recorded for-result intent.
 */
package com.dralatro.oneononetutor.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorvemex.android.ShadowSumCheck;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.android.volley.toolbox.Volley;
import com.dralatro.login.activity.ForgetPasswordActivity;
import com.dralatro.login.config.AppConfig;
import com.dralatro.login.fragment.RegisterSuccessFragment;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.TestSupport;
import com.dralatro.oneononetutor.activities.newui.LoginDialogActivity;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.activities.newui.SettingActivity;
import com.dralatro.yu.feekbackandcomment.data.RequestManager;

import net.sourceforge.simcpux.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Login, register, forgotten password, auto-login, repeat login and logout, from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, shadows = ShadowSumCheck.class)
public class LoginJobsTest {

    /**
     * Each test starts as a new process would: the app's click throttle keeps the last click time across tests while
     * the clock starts anew in each, and the socket heartbeat is kept in a static that holds the previous test's
     * application, so the new one would never get a beat; the app's one Volley queue keeps requests whose answers
     * the previous test's looper dropped, and a request to the same address then waits behind them for ever.
     */
    @Before
    public void freshProcess() throws Exception {
        TestSupport.freshProcess();
    }

    @After
    public void reset() {
        // Login state and the show-login-dialog flag are statics, so they are cleared so that the
        // next test starts logged out.
        PersonalCenterHelper.clear();
        MainApplication.hasShowLoginDialog = false;
    }

    public static MainActivity main() throws Exception {
        TestSupport.backend();
        // setup() takes MainActivity through create, start, resume and visible. The UI wait then
        // lets its first work finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitForUi(main);
        return main;
    }

    /** The screen of this type that `from` started, created with the intent it was given. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent;
        // Started intents of other types are discarded until one of the wanted type is found or
        // the queue runs out. Discarded intents are gone for any later call.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        // The assertion message names the type, so a missing screen shows which one was expected.
        assertTrue(type.getName() + " started", intent != null);
        // The new screen is built with the recorded intent, so it reads the same extras as a real
        // start would give it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void click(Activity a, int id) {
        // Advancing the looper clock 600 ms lets a click guard that reads that clock pass. The
        // idle after the click runs what the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static LoginActivity loginScreen(MainActivity main) {
        click(main, R.id.tab_me);
        // With no user logged in, the profile row starts LoginActivity, which next then builds.
        click(main, R.id.personal_view);
        return next(main, LoginActivity.class);
    }

    public static void waitFinished(final Activity a) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isFinishing turns true once the screen calls finish(), so this waits for the
                // screen to close itself.
                return a.isFinishing();
            }
        });
    }

    public static void waitTip(final Activity a, final String text) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tip is read through the login library's TopTipView and must equal the text
                // exactly.
                return text.equals(((com.dralatro.login.view.TopTipView) a.findViewById(R.id.top_tip)).getTopViewText());
            }
        });
    }

    public static String http(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            // The form is sent as UTF-8 exactly as given, with no URL encoding, so callers must
            // pass plain form values.
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        InputStream in = c.getInputStream();
        // With the "\\A" delimiter, next() reads the whole response as one token. An empty body
        // makes next() throw.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    public static String newPhone() {
        // nextInt(89999999) gives 0 to 89999998, so the suffix is always eight digits and the
        // number eleven digits, for example 10000000 + 5 gives 13710000005.
        return "137" + (10000000 + new Random().nextInt(89999999));
    }

    /** A user registered straight at the stand-in, as another phone would have done. */
    public static String newUser(String password) throws Exception {
        String phone = newPhone();
        TestSupport.backend();
        // This request makes the backend issue an SMS code for the phone, which the register call
        // reads back through smsCode.
        http("GET", "http://server.example:8086/v2/sms/register/" + phone + "?uid=" + phone, null);
        http("POST", "http://server.example:8046/v1/student/register",
                "phone=" + phone + "&num=" + TestSupport.backend().smsCode(phone) + "&pwd=" + password);
        return phone;
    }

    public static void logInThrough(LoginActivity login, String phone, String password) throws Exception {
        type(login, R.id.etUserName, phone);
        type(login, R.id.etPassWord, password);
        // The login button is pressed through click, so the looper clock moves on and the request
        // starts on the click path.
        click(login, R.id.login);
    }

    @Test
    public void loginFromTheMeTabReturnsTheStartCode() throws Exception {
        MainActivity main = main();
        LoginActivity login = loginScreen(main);
        logInThrough(login, TestSupport.PHONE, TestSupport.PASSWORD);
        waitFinished(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The login result must carry the after_login_start code that belongs to the me-tab entry.
        assertEquals(17476, shadowOf(login).getResultIntent().getIntExtra("after_login_start", 0));
        assertTrue(PersonalCenterHelper.isLogin());
    }

    @Test
    public void leavingTheLoginScreenBeforeTheAnswerEndsTheLogin() throws Exception {
        MainActivity main = main();
        click(main, R.id.tab_me);
        click(main, R.id.personal_view);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        logInThrough(login.get(), TestSupport.PHONE, TestSupport.PASSWORD);
        // The screen is destroyed before the answer arrives. Polling until the status leaves
        // logining then shows that the login ended in loginFailed.
        login.pause().stop().destroy();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PersonalCenterHelper.getLoginStatus() != PersonalCenterHelper.LoginStatus.logining;
            }
        });
        assertEquals(PersonalCenterHelper.LoginStatus.loginFailed, PersonalCenterHelper.getLoginStatus());
    }

    @Test
    public void wrongPasswordIsRefusedWithItsText() throws Exception {
        LoginActivity login = loginScreen(main());
        logInThrough(login, TestSupport.PHONE, "wrong99");
        // The tip joins the server's message with the app's own login-failed string.
        waitTip(login, "密码错误, " + login.getString(R.string.student_login_fail));
        assertFalse(login.isFinishing());
        assertFalse(PersonalCenterHelper.isLogin());
    }

    @Test
    public void badPhoneIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity login = loginScreen(main());
        // This number is refused locally: a toast appears and the status stays notLogin, so no
        // login request is made.
        logInThrough(login, "12345678901", TestSupport.PASSWORD);
        assertEquals(login.getString(R.string.error_invalid_phone), ShadowToast.getTextOfLatestToast());
        assertEquals(PersonalCenterHelper.LoginStatus.notLogin, PersonalCenterHelper.getLoginStatus());
    }

    @Test
    public void newUserRegistersWithTheSmsCodeAndIsLoggedIn() throws Exception {
        LoginActivity login = loginScreen(main());
        click(login, R.id.register_fast);
        final RegisterActivity register = next(login, RegisterActivity.class);
        String phone = newPhone();
        type(register, R.id.register_phone, phone);
        click(register, R.id.register_get_sms);
        final Button getSms = (Button) register.findViewById(R.id.register_get_sms);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the code is requested, the button counts down and its text ends with the
                // re-send wording.
                return getSms.getText().toString().endsWith(register.getString(R.string.reget_sms_1));
            }
        });
        // The button stays unclickable during the countdown, so the code cannot be requested
        // twice.
        assertFalse(getSms.isClickable());
        // The code is read straight from the backend for this phone, as a user would read it from
        // an SMS.
        type(register, R.id.register_sms, TestSupport.backend().smsCode(phone));
        type(register, R.id.register_password, "new123");
        ((CheckBox) register.findViewById(R.id.agree_protocol)).setChecked(true);
        click(register, R.id.register_btn_commit);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return register.getSupportFragmentManager().findFragmentById(R.id.top_container) instanceof RegisterSuccessFragment;
            }
        });
        assertTrue(PersonalCenterHelper.isLogin());
        assertEquals(phone, PersonalCenterHelper.getUserName());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // the SMS button comes back after 60 s
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        assertTrue(getSms.isClickable());
        assertEquals(register.getString(R.string.get_sms), getSms.getText().toString());

        // the login screen hands the registered login back to the main screen
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void registeringAKnownPhoneOffersToLogIn() throws Exception {
        LoginActivity login = loginScreen(main());
        click(login, R.id.register_fast);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.register_phone, TestSupport.PHONE);
        click(register, R.id.register_get_sms);
        // For an already registered phone, asking for a code makes the top tip offer a login
        // instead.
        waitTip(register, register.getString(com.dralatro.login.R.string.click_me_login));
        click(register, R.id.top_tip);
        // The fragment is compared by its class name as a string, so a rename of that class breaks
        // this check.
        assertEquals("com.dralatro.oneononetutor.login.fragment.UserHadRegisteredFragment",
                register.getSupportFragmentManager().findFragmentById(R.id.top_container).getClass().getName());
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        // The user is created over HTTP before the app starts, so the reset changes a password
        // that nothing else in these tests uses.
        final String phone = newUser("old123");
        LoginActivity login = loginScreen(main());
        type(login, R.id.etUserName, phone);
        click(login, R.id.forget_pass);
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        // The phone typed on the login screen is carried over to the reset screen.
        assertEquals(phone, ((TextView) forget.findViewById(R.id.forget_pwd_phone)).getText().toString());
        click(forget, R.id.forget_pwd_get_sms);
        // The code is kept in a one-item array because the anonymous Callable cannot assign a
        // local variable.
        final String[] code = new String[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                code[0] = TestSupport.backend().smsCode(phone);
                // Polls until the backend holds a non-empty code for the phone, since the request
                // is sent from the click.
                return !code[0].isEmpty();
            }
        });
        type(forget, R.id.forget_pwd_sms, code[0]);
        click(forget, R.id.forget_pwd_btn_commit);
        final android.view.View again = forget.findViewById(R.id.forget_pwd_form_again);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The second form, with the new password fields, is shown only after the code has
                // been accepted.
                return again.isShown();
            }
        });
        type(forget, R.id.forget_pwd_password, "new456");
        type(forget, R.id.forget_pwd_password_again, "new456");
        click(forget, R.id.forget_pwd_btn_commit_reset);
        waitFinished(forget);

        // The login screen from before the reset is still open, and logging in on it with the new
        // password must succeed.
        logInThrough(login, phone, "new456");
        waitFinished(login);
        assertTrue(PersonalCenterHelper.isLogin());
    }

    @Test
    public void storedPasswordLogsInAtStart() throws Exception {
        LoginActivity login = loginScreen(main());
        logInThrough(login, TestSupport.PHONE, TestSupport.PASSWORD);
        waitFinished(login);
        // Only the helper's state is cleared, so what the app saved on disk lets a new
        // MainActivity log in again on its own.
        PersonalCenterHelper.clear();

        main();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PersonalCenterHelper.isLogin();
            }
        });
        assertEquals(TestSupport.PHONE, PersonalCenterHelper.getUserName());
    }

    @Test
    public void secondLoginElsewhereShowsTheRepeatLoginDialog() throws Exception {
        final String phone = newUser("abc123");
        MainActivity main = main();
        LoginActivity login = loginScreen(main);
        logInThrough(login, phone, "abc123");
        waitFinished(login);

        // A direct login for the same user with different machine code and MAC values takes the
        // session over from the app.
        http("POST", "http://server.example:8046/v1/student/login", "loginName=" + phone + "&pwd=" + Util.sha1("abc123")
                + "&clientMachineCode2=other&clientMacAddress=other");
        final Intent[] started = new Intent[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll idles one second of looper time, so heartbeats pass and the app can
                // learn of the takeover. The dialog screen is started from the application
                // context, so the application's queue is read.
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the socket heartbeat beats every 5 s
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null && started[0].getComponent().getClassName().equals(LoginDialogActivity.class.getName());
            }
        });
        LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class, started[0]).setup().get();
        // The dialog text must match exactly, and the message comes from the takeover notice.
        assertEquals("该账户在其他地方登录了！", ((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString());
        click(dialog, com.jit.video.R.id.btn_certain);
        // Confirming the dialog starts the login screen with the after_login_start code checked
        // here.
        assertEquals(17475, shadowOf(dialog).getNextStartedActivity().getIntExtra("after_login_start", 0));
    }

    @Test
    public void logoutFromSettingsEndsTheSession() throws Exception {
        MainActivity main = main();
        TestSupport.logIn(main, TestSupport.PHONE, TestSupport.PASSWORD);
        // The token is kept before logout, because the helper no longer holds it afterwards.
        final String token = PersonalCenterHelper.getToken();
        click(main, R.id.tab_me);
        click(main, R.id.setting);
        SettingActivity setting = next(main, SettingActivity.class);
        click(setting, R.id.exit_account);
        assertTrue(setting.isFinishing());
        // The settings screen's result code is handed back with no data, and this is what makes
        // MainActivity end the session locally.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(setting).getResultCode(), null);
        assertFalse(PersonalCenterHelper.isLogin());
        assertNull(PersonalCenterHelper.getToken());
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The server-side check is polled rather than asserted once, because the backend
                // may not have ended the token yet when the local state is already cleared.
                return http("GET", "http://server.example:8086/v2/token/verify/" + token, null).contains("-18");
            }
        });
    }
}
