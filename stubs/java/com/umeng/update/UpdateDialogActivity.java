package com.umeng.update;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Umeng update SDK's update dialog screen (not served by any registry). It shows
 * the offered version and change log from the "response" extra; a tap closes it. With the
 * stand-in service answering "no update", the app has no reason to open it.
 */
public class UpdateDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateResponse response = (UpdateResponse) getIntent().getSerializableExtra("response");
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        if (response != null) {
            text.setText(response.version + "\n" + (response.updateLog == null ? "" : response.updateLog));
        }
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(text);
    }
}
