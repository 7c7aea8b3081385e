/*
 * Bare activity that only runs the default Activity creation and sets no content view.
 */
package com.dralatro.oneononetutor.activities;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
