/*
 * Wraps the legacy android.hardware.Camera for a host screen. onResume opens the default camera
 * and adds a Preview SurfaceView beneath the given FrameLayout's other children; onPause stops,
 * releases and removes it. The Preview's surface callbacks bind the camera to the surface, pick
 * picture and preview sizes, enable auto focus and white balance where supported, and start the
 * preview. The camera field and the isCauseException flag are shared by the outer class and
 * Preview, so a failure in surfaceCreated changes how onPause shuts down. The forwarding
 * DreamCamera methods need onResume to have succeeded first.
 */
package com.dralatro.libcamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 默认摄像头
 */
public class DefaultCamera implements DreamCamera {
    private final static String TAG = "DefaultCamera";

    /**
     * Null until onResume opens a camera, and null again after releaseCamera; the forwarding
     * methods dereference it without checks.
     */
    private Camera camera = null;
    private Preview cameraPreview;
    private FrameLayout preview;
    private Context context;
    /**
     * Only ever set to true, by Preview.surfaceCreated when binding the display fails; it makes
     * surfaceChanged skip setup and onPause skip stopPreview and return false.
     */
    private boolean isCauseException = false;

    public DefaultCamera(Context context, FrameLayout preview) {
        this.context = context;
        this.preview = preview;
    }

    public Camera getCamera() {
        return camera;
    }

    public Preview getCameraPreview() {
        return cameraPreview;
    }

    @Override
    public void releaseCamera() {
        // Release comes last; once camera is null, the forwarding methods throw
        // NullPointerException until onResume opens a new one.
        camera.release();
        camera = null;
    }

    @Override
    public void stopPreview() {
        camera.setPreviewCallback(null);
        camera.stopPreview();
    }

    @Override
    public void autoFocus(Camera.AutoFocusCallback cb) {
        // The target is the display centre in pixels, which calculateTapArea maps into the
        // camera's area coordinates.
        int centerX = context.getResources().getDisplayMetrics().widthPixels / 2;
        int centerY = context.getResources().getDisplayMetrics().heightPixels / 2;

        Rect focusRect = calculateTapArea(centerX,centerY, 1.f);
        Camera.Parameters parameters = camera.getParameters();
        // Focus areas are set only when the device supports at least one; the parameters are
        // written back either way, and cb receives the autoFocus result.
        if (parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            focusAreas.add(new Camera.Area(focusRect, 1000));
            parameters.setFocusAreas(focusAreas);
        }
        camera.setParameters(parameters);
        camera.autoFocus(cb);
    }


    /**
     * Maps a screen point into a square of side 300 × coefficient in the camera's -1000..1000 area
     * space. On a 1080×1920 display, (540, 960) maps to (0, 0), giving -150, -150, 150, 150. Right
     * and bottom come from the already clamped left and top, so at x = 0 the square shifts to
     * -1000..-700, while at x = width it is cut to 850..1000.
     */
    private Rect calculateTapArea(float x, float y, float coefficient) {
        float focusAreaSize = 300;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int centerX = (int) (x / (float) context.getResources().getDisplayMetrics().widthPixels * 2000 - 1000);
        int centerY = (int) (y / (float) context.getResources().getDisplayMetrics().heightPixels * 2000 - 1000);
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int right = clamp(left + areaSize, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        int bottom = clamp(top + areaSize, -1000, 1000);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Returns min when x is below it, max when above, otherwise x.
     */
    private int clamp(int x, int min, int max) {
        if (x <= max) {
            if (x < min) {
                return min;
            } else {
                return x;
            }
        } else {
            return max;
        }
    }

    @Override
    public void cancelAutoFocus() {
        camera.cancelAutoFocus();
    }

    @Override
    public void setParameters(Camera.Parameters param) {
        camera.setParameters(param);
    }

    @Override
    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    @Override
    public void takePicture(Camera.PictureCallback jpeg) {
        // Only the JPEG callback is passed to the three-argument takePicture. After capture the
        // camera stops its preview, so startPreview must run before the next shot.
        camera.takePicture(null, null, jpeg);
    }

    @Override
    public void takePicture(Camera.PictureCallback jpeg, boolean setShutterNotify) {
        camera.takePicture(null, null, jpeg);
    }

    @Override
    public void takePicture(String userPath) {
        this.takePicture(userPath, false);
    }

    @Override
    public void takePicture(String userPath, boolean setShutterNotify) {

        camera.takePicture(null,null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

            }
        });
    }

    @Override
    public void startPreview() {
        camera.startPreview();
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
    }

    /**
     * Camera.open() opens the first back-facing camera and throws when the camera is in use or
     * unavailable. That exception is logged and turned into null, so onResume can report failure.
     */
    private Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
            Log.e("DefaultCamera","camera is unavailable");
        }

        return c;
    }

    /**
     * Returns false after a surface setup failure, true otherwise. In that case stopPreview is
     * skipped because surfaceChanged never started a preview. The camera is still released and the
     * view removed, so the next onResume can reopen both.
     */
    public boolean onPause() {
        if (isCauseException) {
            if (null != camera) {
                releaseCamera();
            }
            preview.removeView(cameraPreview);
            cameraPreview = null;
            return false;
        } else {
            if (null != camera) {
                stopPreview();
                releaseCamera();
            }
            preview.removeView(cameraPreview);
            cameraPreview = null;
        }
        return true;
    }

    /**
     * Only OFF switches to TORCH; any other current mode switches to OFF. Returns the mode just
     * applied, or null if anything throws, for example when getFlashMode() returns null on a
     * device without flash.
     */
    public String changeFlashMode() {
        String mFlashModeState = null;
        try {
            Camera.Parameters mParameters = getParameters();
            if (mParameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mFlashModeState = Camera.Parameters.FLASH_MODE_TORCH;
                setParameters(mParameters);

            } else {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mFlashModeState = Camera.Parameters.FLASH_MODE_OFF;
                setParameters(mParameters);
            }

        } catch (Exception e) {
            Log.e(TAG, "change camera flash mode exception");
            mFlashModeState = null;
        }

        return mFlashModeState;

    }

    /**
     * The camera is opened before the Preview is created, so its surface callbacks find it set.
     * When no camera opens, no view is added and false is returned.
     */
    public boolean onResume() {
        camera = getCameraInstance();
        if (null != camera) {
            cameraPreview = new Preview(context);
            preview.addView(cameraPreview, 0);
            return true;
        }
        return false;
    }

    /**
     * A SurfaceView that shows the camera preview and configures the
     * preview and picture sizes once the surface is ready.
     */
    public class Preview extends SurfaceView implements SurfaceHolder.Callback {
        private final String TAG = "Preview";
        /**
         * Makes surfaceCreated bind the display once per surface; surfaceDestroyed clears it.
         */
        private boolean mSurfaceCreated = false;

        /**
         * True only after surfaceChanged has started the preview, which capture requires.
         */
        private boolean safeToTakePic = false;

        /**
         * SURFACE_TYPE_PUSH_BUFFERS is needed for camera preview on old Android versions and
         * ignored on newer ones.
         */
        public Preview(Context context) {

            super(context);
    
            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            SurfaceHolder mHolder = getHolder();
            mHolder.addCallback(this);
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        public boolean isSurfaceCreated() {
            return mSurfaceCreated;
        }
        
        public boolean isSafeToTakePic() {
            return safeToTakePic;
        }
        
        public void setSafeToTakePic(boolean safeToTakePic) {
            this.safeToTakePic = safeToTakePic;
        }

        /**
         * A failure while binding sets isCauseException and finishes the host Activity when
         * context is one. mSurfaceCreated is set even then, so the same surface is not retried.
         */
        public void surfaceCreated(SurfaceHolder holder) {
            if (!mSurfaceCreated) {
                try {
                    if (null != camera) {
                        camera.setPreviewDisplay(holder);
                    }

                } catch (IOException exception) {
                    isCauseException = true;
                    Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);

                } catch (Exception e) {
                    isCauseException=true;
                }
                if (isCauseException && context instanceof Activity) {

                    ((Activity)context).finish();
                }
                mSurfaceCreated = true;
            }
            
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            if (isCauseException || camera == null) {
                return;
            }
            List<Camera.Size> mSupportedPictureSizes = null;
           Camera.Parameters params = camera.getParameters();
            List<Camera.Size>mSupportedPreviewSizes = new ArrayList<Camera.Size>(params.getSupportedPictureSizes());
            mSupportedPictureSizes = new ArrayList<Camera.Size>(params.getSupportedPictureSizes());
            int cameraindex = 0;
            double preScale = params.getPreviewSize().width/(double)params.getPreviewSize().height;
            //计算与全屏尺寸PIXEL差值
             int screenpixcount = 3600 * 1000;
             //计算图片像素距离中最大比例权数
             int scale_weight = 4000 * 1000;
             // Starts at the largest picture pixel count, so a size must score below that to be
             // chosen; otherwise index 0 is kept.
             int last_distance = 0;
             for (int i = 0; i< mSupportedPictureSizes.size(); i++) {
                 if(last_distance < mSupportedPictureSizes.get(i).width * mSupportedPictureSizes.get(i).height)
                     last_distance = mSupportedPictureSizes.get(i).width * mSupportedPictureSizes.get(i).height;
              }
             // Score is |pixels − 3,600,000| + 4,000,000 × |ratio − preScale|; the lowest wins,
             // and earlier sizes win ties. With preScale 1920/1080: 2560×1440 scores 86,400,
             // 1920×1080 scores 1,526,400, and 2592×1944 scores 1,438,848 + 1,777,777 = 3,216,625.
             for(int i=0; i< mSupportedPictureSizes.size(); i++){
                 //计算图片宽高比
                 double curr_scale = mSupportedPictureSizes.get(i).width /(double) mSupportedPictureSizes.get(i).height;
                 //计算与预览宽高比的差
                 double sacle_dis;
                 if(preScale>curr_scale)
                     sacle_dis = preScale - curr_scale;
                 else
                     sacle_dis = curr_scale - preScale;
                //计算与全屏尺寸PIXEL差值
                 int distance;
                 if(mSupportedPictureSizes.get(i).width * mSupportedPictureSizes.get(i).height > screenpixcount)
                     distance = mSupportedPictureSizes.get(i).width*mSupportedPictureSizes.get(i).height - screenpixcount;
                 else
                     distance = screenpixcount - mSupportedPictureSizes.get(i).width * mSupportedPictureSizes.get(i).height;

                 if(last_distance > (int)(scale_weight*sacle_dis) + distance){
                     last_distance = distance +  (int)(scale_weight * sacle_dis);
                     cameraindex = i;
                }
             }

            Camera.Size previewSize = mSupportedPictureSizes.get(cameraindex);
            // The chosen picture size sets the aspect ratio the preview must follow, and the
            // surface height h is the size target.
            Camera.Size mPreviewSize = getOptimalPreviewSize(params.getSupportedPreviewSizes(),previewSize, h);
            params.setPreviewSize(mPreviewSize.width,mPreviewSize.height);
            params.setPictureSize(previewSize.width,previewSize.height);
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (params.getSupportedWhiteBalance() != null && params.getSupportedWhiteBalance().contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            }

            setParameters(params);
            camera.startPreview();
            safeToTakePic = true;
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // Take care of releasing the Camera preview in your activity.
            mSurfaceCreated = false;
        }

        /**
         * Among sizes within 0.1 of ppsize's aspect ratio, takes the height closest to h, with the
         * earlier size winning ties. If none is that close, the ratio is ignored. Example: ppsize
         * 2560×1440 with h 1080 picks 1920×1080 over 1280×720. Returns null for null inputs or an
         * empty list.
         */
        private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, Camera.Size ppsize, int h) {
            final double ASPECT_TOLERANCE = 0.1;
            if (sizes == null || ppsize == null)
                return null;

            Camera.Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;

            int targetHeight = h;

            // Try to find an size match aspect ratio and size
            double ppratio = ((double)ppsize.width)/((double)ppsize.height);
            for (Object size : sizes) {
                Camera.Size curSize = (Camera.Size) size;
                double ratio = curSize.width * 1.0 / curSize.height;
                if (Math.abs(ratio - ppratio) > ASPECT_TOLERANCE)
                    continue;
                if (Math.abs(curSize.height - targetHeight) < minDiff) {
                    optimalSize = curSize;
                    minDiff = Math.abs(curSize.height - targetHeight);
                }  
            }

            // Cannot find the one match the aspect ratio, ignore the requirement
            if (optimalSize == null) {
                minDiff = Double.MAX_VALUE;
                for (Object size : sizes) {
                    Camera.Size curSize = (Camera.Size) size;
                    if (Math.abs(curSize.height - targetHeight) < minDiff) {
                        optimalSize = curSize;
                        minDiff = Math.abs(curSize.height - targetHeight);
                    }
                }
            }
            return optimalSize;
        } 
    }

}
