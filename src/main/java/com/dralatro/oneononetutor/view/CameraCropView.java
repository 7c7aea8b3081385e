/*
 * Wraps an inflated crop layout holding a CropImageView and cancel, OK and rotate buttons, and
 * reports the outcome through CropListener. A caller loads an image with setBitmap, either from a
 * file path or from a ready bitmap. A path is first downsampled to about screen size and passed
 * through CameraUtils.rotateImage with the file's EXIF orientation value. The user then crops,
 * rotates or cancels, and onClick hands the result to the listener. Showing or hiding the view
 * plays a fade animation.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.edmodo.cropper.CameraUtils;
import com.edmodo.cropper.CropImageView;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.justalkstudent.R;

public class CameraCropView extends RelativeLayout implements View.OnClickListener {
    String TAG = "CameraCropview";
    /**
     * Set by init; every bitmap, rotate and crop call goes through it, so the layout must contain
     * R.id.crop_view.
     */
    CropImageView cropImageView;
    Animation mInAnimation;
    Animation mOutAnimation;

    /**
     * Code-created instances bind their views right away, because onFinishInflate runs only for
     * views inflated from XML.
     */
    public CameraCropView(Context context) {
        super(context);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_camera_crop, null, false);
        addView(v);
        init();
    }

    /**
     * The XML constructors only add the layout; binding waits for onFinishInflate, which calls
     * init.
     */
    public CameraCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_camera_crop, null, false);
        addView(v);
    }

    public CameraCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_camera_crop, null, false);
        addView(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * Looks up the crop view and the three buttons inside the added layout and registers this view
     * as click handler for each button found. A missing button is skipped, and each lookup's null
     * result is written to the error log.
     */
    void init() {
        cropImageView = (CropImageView) findViewById(R.id.crop_view);
        LogManager.e(TAG, " cropImageView is null" + (cropImageView == null));
        View tmp = findViewById(R.id.btn_crop_cancel);
        if (tmp != null)
            tmp.setOnClickListener(this);
        LogManager.e(TAG, " crop Cancel is null" + (tmp == null));
        tmp = findViewById(R.id.btn_crop_ok);
        if (tmp != null)
            tmp.setOnClickListener(this);
        LogManager.e(TAG, " crop ok is null" + (tmp == null));
        tmp = findViewById(R.id.btn_crop_rotate);
        if (tmp != null)
            tmp.setOnClickListener(this);
        LogManager.e(TAG, " crop rotate is null" + (tmp == null));

    }

    /**
     * Any value other than VISIBLE, so both INVISIBLE and GONE, plays the fade-out. Each animation
     * is loaded once and then reused.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            if (mInAnimation == null)
                mInAnimation = AnimationUtils.loadAnimation(getContext(), com.jit.video.R.anim.anim_alpha_in);
            startAnimation(mInAnimation);
        } else {
            if (mOutAnimation == null)
                mOutAnimation = AnimationUtils.loadAnimation(getContext(), com.jit.video.R.anim.anim_alpha_out);
            startAnimation(mOutAnimation);
        }
    }

    /**
     * Returns false without touching the crop view when path is null or empty; otherwise it
     * returns the result of setBitmap(Bitmap) on the decoded, rotated image.
     */
    public boolean setBitmap(String path) {
        boolean flag = false;
        if (!TextUtils.isEmpty(path)) {
            // Scale down the image. This step is optional. However, turning this on will
            // result in better crop rotation performance.
            // Get the screen width
            int targetW = getResources().getDisplayMetrics().widthPixels;
            int targetH = getResources().getDisplayMetrics().heightPixels;

            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // This first pass reads only the dimensions, so no pixel memory is allocated.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // Determine how much to scale down the image to fit the bounds of the screen
            int scaleFactor;
            // The photo's orientation decides which screen side each photo side is measured
            // against. Example: a 4000x3000 photo on a 1080x1920 screen is landscape, giving
            // max(4000/1080, 3000/1920) = max(3, 1) = 3 with integer division.
            if (photoW > photoH) { // Landscape
                scaleFactor = Math.max(photoW / targetW, photoH / targetH);
            } else {  // Portrait
                scaleFactor = Math.max(photoW / targetH, photoH / targetW);
            }

            // Decode the bitmap with inSampleSize set
            bmOptions.inJustDecodeBounds = false;
            // The decoder rounds this down to a power of two, so a factor of 3 decodes at half
            // size, 2000x1500 in the example.
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;
            Bitmap rotatedBitmap = CameraUtils.rotateImage(BitmapFactory.decodeFile(path, bmOptions),
                    CameraUtils.getExifOrientation(path));
            flag = setBitmap(rotatedBitmap);
        }

        return flag;
    }

    /**
     * Accepts only a non-null, non-recycled bitmap. A portrait bitmap, such as 1080x1920, is
     * turned 270 degrees after being set, so it starts out landscape.
     */
    public boolean setBitmap(Bitmap bitmap) {
        boolean flag = false;
        if (bitmap != null && !bitmap.isRecycled()) {
            cropImageView.setImageBitmap(bitmap);
            if (bitmap.getWidth() < bitmap.getHeight())
                cropImageView.rotateImage(270);
            flag = true;
        }
        return flag;
    }

    private CropListener cropListener;

    public CropListener getCropListener() {
        return cropListener;
    }

    public void setCropListener(CropListener cropListener) {
        this.cropListener = cropListener;
    }

    private void onCropFinish(boolean isOK, Bitmap croppedBmp) {
        if (getCropListener() != null) {
            getCropListener().OnCropFinish(isOK, croppedBmp);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel reports false with null before clearing the image. OK reports the cropped region
        // and leaves the image in place. Rotate only turns the image 90 degrees and reports
        // nothing.
        switch (v.getId()) {
            case R.id.btn_crop_cancel: {
                onCropFinish(false, null);
                cropImageView.setImageBitmap(null);
                break;
            }
            case R.id.btn_crop_ok: {
                onCropFinish(true, cropImageView.getCroppedImage());
                break;
            }
            case R.id.btn_crop_rotate: {
                cropImageView.rotateImage(90);
                break;
            }
            default:
                break;
        }
    }

    public interface CropListener {
        void OnCropFinish(boolean isOK, Bitmap croppedBmp);
    }
}
