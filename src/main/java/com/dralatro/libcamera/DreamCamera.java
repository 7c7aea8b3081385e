/*
 * Declares the camera operations callers use through the library: preview start, stop and display
 * binding, focus, parameter access, capture and release, modelled on android.hardware.Camera.
 * DefaultCamera implements it.
 */
package com.dralatro.libcamera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 封装了能够调用的摄像头接口
 */
public interface DreamCamera {

    void releaseCamera();

    void stopPreview();

    void autoFocus(Camera.AutoFocusCallback cb);

    void cancelAutoFocus();

    Camera.Parameters getParameters();

    void setPreviewDisplay(SurfaceHolder holder) throws IOException;

    void takePicture(Camera.PictureCallback jpeg);

    void takePicture(Camera.PictureCallback jpeg,boolean setShutterNotify);

    void takePicture(String userPath);

    void takePicture(String userPath,boolean setShutterNotify);

    void startPreview();

    void setParameters(Camera.Parameters param);

}
