/*
 * Abstract base activity that can switch its window to full screen with no title bar.
 */
package com.dralatro.libcommon;

import android.view.Window;
import android.view.WindowManager;

import com.github.gallerio.libDroid.app.BaseActivity;

public abstract class ANECameraActivity extends BaseActivity {
    private static final String TAG = "cameraActivity";

    public static final String ARG_FILENAME = "fileName";

    String strFileName = "";

    private boolean flag = false;

    /**
     * Subclasses must call this before setting content, since requestWindowFeature has no effect
     * afterwards.
     */
    void setAttr() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
