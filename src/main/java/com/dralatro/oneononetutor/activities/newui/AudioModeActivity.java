/*
 * Hosts an AudioSelectFragment in the audio_select_content container, under a simple action bar
 * whose title and back button this activity supplies through the listener interface. onCreate
 * loads a native library, styles the system bar and inflates the layout, then adds the fragment.
 * The resume and pause hooks report the screen to two analytics agents.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.baidu.mobstat.StatService;
import com.dralatro.justalkstudent.R;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.dralatro.oneononetutor.fragment.AudioSelectFragment;
import com.umeng.analytics.MobclickAgent;

public class AudioModeActivity extends BaseActivity implements SimpleActionBarFragment.onBackButtonClickListenerAndGetTitle{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set; System.loadLibrary throws UnsatisfiedLinkError if the
        // library can't be found, so the screen would not open.
        System.loadLibrary("mdm");
        initSystemBar(this);
        setContentView(R.layout.activity_audio_mode);
        // On recreation the fragment manager restores the existing fragment, so this check keeps a
        // second copy from being added.
        if (getSupportFragmentManager().findFragmentById(R.id.audio_select_content) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            AudioSelectFragment fragment = new AudioSelectFragment();
            ft.replace(R.id.audio_select_content, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }
    @Override
    public void onClick() {
        // The action bar's back button closes the screen.
        finish();
    }

    @Override
    public String getActionTitle() {
        return getString(R.string.test_audio);
    }
}
