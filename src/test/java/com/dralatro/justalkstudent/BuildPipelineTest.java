package com.dralatro.justalkstudent;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource pipeline: aapt's table is loaded and the first commit's fixed ids still resolve. */
@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {

    @Test
    public void pinnedIdOfTheFirstCommitResolvesThroughGeneratedR() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(R.string.app_name, com.dream.appupdate.R.string.app_name);
        assertEquals(app.getString(R.string.app_name), app.getString(0x7f07007b));
    }
}
