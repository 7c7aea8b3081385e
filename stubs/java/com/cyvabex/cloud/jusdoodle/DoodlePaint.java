package com.cyvabex.cloud.jusdoodle;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Stand-in for the Justalk doodle SDK's DoodlePaint (com.cyvabex.cloud.jusdoodle, no registry
 * package; DoodleActivity's source uses it): a round stroke paint, type 0 a black brush, type 1 an
 * eraser that clears what it covers.
 */
public class DoodlePaint extends Paint {

    public DoodlePaint(int type) {
        super(Paint.ANTI_ALIAS_FLAG);
        setStyle(Paint.Style.STROKE);
        setStrokeJoin(Paint.Join.ROUND);
        setStrokeCap(Paint.Cap.ROUND);
        if (type == 1) {
            setStrokeWidth(30);
            setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            setStrokeWidth(5);
            setColor(Color.BLACK);
        }
    }
}
