/*
 * Robolectric starts MainApplication as set in @Config, so its onCreate has run before each test.
 * The first test reads the static state that start-up leaves behind: the contexts, the BuildConfig
 * values, and the server addresses chosen from the server type. The second feeds GetCoinProcess
 * raw socket answers and watches which activities the application starts. It then clears the
 * static dialog flag at the end.
 */
package com.dralatro.oneononetutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.dralatro.oneononetutor.config.BuildConfig;
import com.dralatro.oneononetutor.socket.studentProcess.GetCoinProcess;
import com.dralatro.yu.feekbackandcomment.data.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The application as Android starts it: build values filled, servers chosen, repeat login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MainApplicationTest {

    @Test
    public void startFillsBuildConfigAndChoosesPublishServers() {
        // Both static context holders must return the one application object that Robolectric
        // created, not a copy or another context.
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.getContext());
        assertSame(MainApplication.getContext(), App.getContext());
        assertEquals("cn.dorvemex.android.fullMark.Client", BuildConfig.APPLICATION_ID);
        assertEquals(3702, BuildConfig.VERSION_CODE);
        assertEquals(1, BuildConfig.serverType);
        assertEquals(1, AppConfig.serverType);
        assertEquals("http://server.example:8046/v1", ServerAddressFactory.getBuilder().getHttpServer());
        // login's user centre follows the filled server type instead of the LAN address
        assertEquals("http://server.example:8086/v2", com.dralatro.login.config.AppConfig.USER_URL_HEAD);
    }

    @Test
    public void repeatLoginOpensTheLoginDialogOnce() {
        GetCoinProcess processor = new GetCoinProcess();
        // A 103 answer whose responseNo is -110 is the repeat-login case that isAccountRepeatLogin
        // reports for this processor.
        processor.onProcess("{\"cmd\":\"103\",\"responseNo\":\"-110\"}");

        assertTrue(MainApplication.isAccountRepeatLogin(processor));
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.dralatro.oneononetutor.activities.newui.LoginDialogActivity",
                started.getComponent().getClassName());
        // The processor still reports a repeat login, but no second activity is started because
        // the dialog has already been shown.
        assertTrue(MainApplication.isAccountRepeatLogin(processor));
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A normal 103 answer (responseNo 0 with a coin count) replaces the last answer, so the
        // same processor no longer counts as a repeat login.
        processor.onProcess("{\"cmd\":\"103\",\"responseNo\":\"0\",\"coin\":\"5\"}");
        assertFalse(MainApplication.isAccountRepeatLogin(processor));
        // The flag is static, so it is reset here to let a later test in the same process open the
        // dialog again.
        MainApplication.hasShowLoginDialog = false;
    }
}
