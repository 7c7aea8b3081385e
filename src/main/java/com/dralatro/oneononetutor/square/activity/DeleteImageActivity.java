/*
 * Shows a full-screen preview of an image file whose path arrives in the starting intent, then
 * reports back whether the user chose to delete it. onCreate reads the path, decodes it into the
 * bitmap held in cache and displays it. The delete and back buttons both end the screen through
 * finishActivity, with RESULT_DELETED or RESULT_UNDELETED. onDestroy detaches the drawable before
 * it recycles the cached bitmap.
 */
package com.dralatro.oneononetutor.square.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.activities.newui.BaseActivity;

public class DeleteImageActivity extends BaseActivity {

    public static String KEY_DELETE_IMG_SRC = "image_src";
    public static int REQUEST_DELETED = 816;
    public static int RESULT_DELETED = 272;
    public static int RESULT_UNDELETED = 273;

    @InjectView(R.id.delete_image_src)
    ImageView imageView;

    private String imageStr;
    private Bitmap cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_image_layout);
        ButterKnife.inject(this);
        getIntentInfo(getIntent());

        // getIntentInfo may already have called finish(), but finish does not stop onCreate from
        // running on. This empty check keeps a missing path from being decoded.
        if (!TextUtils.isEmpty(imageStr)) {
            cache = BitmapFactory.decodeFile(imageStr);
            Drawable drawable = new BitmapDrawable(cache);

            if (imageView != null) {
                imageView.setImageDrawable(drawable);
            }
        }
    }

    @OnClick(R.id.delete_image_btn)
    void delete() {
        finishActivity(true);
    }

    @OnClick(R.id.delete_image_back)
    void back() {
        finishActivity(false);
    }

    private void finishActivity(boolean isDeleted) {
        setResult(isDeleted ? RESULT_DELETED : RESULT_UNDELETED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The drawable is removed from the view first, so the view never draws a recycled bitmap.
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        if(cache != null) {
            cache.recycle();
            cache = null;
        }
        super.onDestroy();
    }

    private void getIntentInfo(Intent intent) {
        // A missing intent or an empty path closes the screen without setting a result and leaves
        // imageStr null.
        if(intent == null || TextUtils.isEmpty(intent.getStringExtra(KEY_DELETE_IMG_SRC))) {
            finish();
        } else {
          imageStr = intent.getStringExtra(KEY_DELETE_IMG_SRC);
        }
    }
}
