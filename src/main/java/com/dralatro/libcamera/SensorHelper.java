/*
 * Listens to the accelerometer between onResume and onPause and turns its readings into two
 * callbacks. onChangedCallback fires when the axis that carries most of gravity switches between y
 * (0) and x (1). onMoveCallback fires when any axis changes by more than 1.5 m/s² between two
 * readings. Each reading is stored even while LockSensor reports locked, but no callback fires
 * while it is locked.
 */
package com.dralatro.libcamera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 通过加速度传感器判断手机的横竖方向和移动，移动后通知重新聚焦
 */
public class SensorHelper implements SensorEventListener {

    /** 相机在忙时不回调 */
    public interface LockSensor {
        boolean locked();
    }

    public interface SensorCallback {
        /**
         * @param layoutType 0 竖向，1 横向（相对于设备自身的方向）
         */
        void onChangedCallback(int layoutType);

        /** 设备移动过 */
        void onMoveCallback();
    }

    /** 判断为移动的加速度变化(m/s²) */
    private static final float MOVE_THRESHOLD = 1.5f;

    private final Context context;
    private final LockSensor lockSensor;
    private final SensorCallback callback;
    private final SensorManager sensorManager;
    private final Sensor sensor;
    /**
     * -1 means no direction has been reported yet, so the first clear reading always reaches
     * onChangedCallback.
     */
    private int layoutType = -1;
    private float lastX, lastY, lastZ;
    /**
     * Cleared in onResume, so the first reading after a pause is not compared with a stale one.
     */
    private boolean hasLast;

    public SensorHelper(Context context, LockSensor lockSensor, SensorCallback callback) {
        this.context = context;
        this.lockSensor = lockSensor;
        this.callback = callback;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null when there is no sensor service or no accelerometer; onResume then registers
        // nothing.
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public boolean isTablet() {
        return com.dralatro.libcommon.Utils.isTablet(context);
    }

    public void onResume() {
        hasLast = false;
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void onPause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Example: last x 0.2, new x 2.0, a difference of 1.8 > 1.5, so this counts as moved.
        boolean moved = hasLast && (Math.abs(x - lastX) > MOVE_THRESHOLD
                || Math.abs(y - lastY) > MOVE_THRESHOLD || Math.abs(z - lastZ) > MOVE_THRESHOLD);
        lastX = x;
        lastY = y;
        lastZ = z;
        hasLast = true;
        // The reading is stored before this check, so after unlocking, movement is measured
        // against a recent value.
        if (lockSensor != null && lockSensor.locked()) {
            return;
        }
        // 重力主要在哪个轴上，差别不大时保持原来的方向
        int type = layoutType;
        // A 1 m/s² dead band: x 4.0 and y 4.5 match neither branch and the old direction stays,
        // while y 9.8 and x 0.3 give 0.
        if (Math.abs(y) > Math.abs(x) + 1) {
            type = 0;
        } else if (Math.abs(x) > Math.abs(y) + 1) {
            type = 1;
        }
        // type >= 0 keeps -1 from being reported when the first reading falls inside the dead
        // band; callback is called without a null check, so it must be set.
        if (type != layoutType && type >= 0) {
            layoutType = type;
            callback.onChangedCallback(type);
        }
        if (moved) {
            callback.onMoveCallback();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
