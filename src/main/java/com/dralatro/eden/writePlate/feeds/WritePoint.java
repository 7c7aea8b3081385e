/*
 * Holds one sampled pen position, with optional timestamp, pressure, action, color and width, and
 * lets it be copied, compared and sent through an Android Parcel. Only x and y travel through a
 * parcel, written and read in that order, so a point rebuilt by CREATOR keeps the default value of
 * every other field.
 */
package com.dralatro.eden.writePlate.feeds;

import android.os.Parcel;
import android.os.Parcelable;

public class WritePoint implements Parcelable, Cloneable{

    public static final Parcelable.Creator<WritePoint> CREATOR = new Parcelable.Creator<WritePoint>() {

        @Override
        public WritePoint createFromParcel(Parcel source) {
            // Starts from the no-argument constructor, so the fields not read from the parcel keep
            // their initial values.
            WritePoint point = new WritePoint();
            point.readFromParcel(source);
            return point;
        }

        @Override
        public WritePoint[] newArray(int size) {
            return new WritePoint[size];
        }
        
    } ;
    
    public float x;
    public float y;
    
    public long time;
    public float pressure;
    public int action;
    public int color = 0x80000000;
    public float penWidth = 3;
    
    public WritePoint() {
    }
    public WritePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
    
    public WritePoint(float x, float y, long time, float pressure) {
        this.x = x;
        this.y = y;
        this.time = time;
        this.pressure = pressure;
    }
    
    /**
     * Copies action, position, color, pressure and time, while penWidth stays at 3; a null source
     * gives a point with all defaults.
     */
    public WritePoint(WritePoint point) {
        if (point != null) {
            this.action = point.action;
            this.x = point.x;
            this.y = point.y;
            this.color = point.color;
            this.pressure = point.pressure;
            this.time = point.time;
        }
    }
    
    @Override
    public String toString() {
        return "x=[" + x + "],y=[" + y + "],time=[" + time + "],pressure=[" + pressure + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WritePoint point = (WritePoint) o;
        // Only position, action and color count here, so two samples at the same spot with
        // different time or pressure compare equal.
        return x == point.x && y == point.y && action == point.action && color == point.color;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, in float arithmetic, then truncates to
        // int, so equal points give equal codes.
        float h = 1;
        h = 17 * h + x;
        h = 31 * h + y;
        h = 37 * h + color;
        h = 41 * h + action;
        return (int) h;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
    }

    /**
     * Must read in the order writeToParcel writes: x first, then y.
     */
    public void readFromParcel(Parcel source) {
        this.x = source.readFloat();
        this.y = source.readFloat();
    }
    
    public WritePoint clone() {
        return new WritePoint(this);
    }
    
}
