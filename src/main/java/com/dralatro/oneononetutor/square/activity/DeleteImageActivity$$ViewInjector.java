/*
 * Binds the delete-image screen's views for ButterKnife: the image view is looked up by id and
 * stored in the activity's imageView field, and the delete and back buttons get listeners that
 * call the activity's delete and back methods. findRequiredView fails with the given description
 * when an id is absent from the inflated layout.
 */
package com.dralatro.oneononetutor.square.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dralatro.justalkstudent.R;

public class DeleteImageActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final DeleteImageActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.delete_image_src, "field 'imageView'");
        target.imageView = (ImageView) view;
        view = finder.findRequiredView(source, R.id.delete_image_btn, "method 'delete'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.delete();
            }
        });
        view = finder.findRequiredView(source, R.id.delete_image_back, "method 'back'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.back();
            }
        });
    }

    /**
     * Only the stored field is cleared; the click listeners stay attached to their views.
     */
    public static void reset(DeleteImageActivity target) {
        target.imageView = null;
    }

}
