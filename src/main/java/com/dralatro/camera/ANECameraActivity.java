/*
 * Abstract base for the camera screens, whose setAttr gives the window no title bar and
 * full-screen layout.
 */
package com.dralatro.camera;

import android.view.Window;
import android.view.WindowManager;

import com.github.gallerio.libDroid.app.BaseActivity;

public abstract class ANECameraActivity extends BaseActivity {

    private static final String TAG = "cameraActivity";

    public static final String ARG_FILENAME = "fileName";
    
    String strFileName="";

    private boolean flag = false;

    /**
     * Android requires the no-title feature to be requested before the content view is set, so
     * this call comes first.
     */
    void setAttr() {
        /* 无标题 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /* 全屏 */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
