/*
 * Base for screens built on the activity_message_content layout. Subclasses read their intent
 * extras in getData, which is called before the layout is set, and titles reported by a
 * MessageContentFragment are forwarded to the action bar fragment tagged "actionBar".
 */
package com.dralatro.oneononetutor.activities.newui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dralatro.justalkstudent.R;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.dralatro.oneononetutor.fragment.MessageContentFragment;

public abstract class BaseContentActivity extends BaseActivity implements MessageContentFragment.ReceiveTitleListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar(this);
        getData();
        setContentView(R.layout.activity_message_content);
    }

    protected abstract void getData();

    @Override
    public void receWebTitle(String title) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("actionBar");
        // The cast assumes the fragment under that tag is a SimpleActionBarFragment. If no
        // fragment is found, the title is dropped.
        if (fragment != null) {
            ((SimpleActionBarFragment)fragment).changeTitle(title);
        }
    }
}
