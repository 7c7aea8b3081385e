/*
 * Turns raw pen samples into denser points along quadratic Bezier curves. getRealtimePoints picks
 * the begin, control and end points from the newest samples and the last curve point already
 * produced. bezierPoints then walks that curve, dropping any point that falls on the same integer
 * pixel as the previous kept one.
 */
package com.dralatro.eden.writePlate.widget;

import com.dralatro.eden.writePlate.feeds.WritePoint;

import java.util.ArrayList;
import java.util.List;

public class Bezier3 {

    public static ArrayList<WritePoint> bezierPoints(WritePoint beginPt, WritePoint controlPt,
                                                     WritePoint endPt, float level, float thres) {
        ArrayList<WritePoint> list = new ArrayList<>();
        float dx = endPt.x - beginPt.x;
        float dy = endPt.y - beginPt.y;
        // The step count is the larger axis distance in whole pixels: from (0,0) to (10,4) it is
        // 10, so percent is 0.1, and with level 0.8 the count becomes (int)(8 + 0.45) = 8.
        int totalPointCounts = (int) Math.max(Math.abs(dx), Math.abs(dy));
        float percent = 1.0f / (float) totalPointCounts;
        totalPointCounts = (int)(totalPointCounts * level + 0.45);
        float i = 0;
        WritePoint historyPtv = new WritePoint(0f, 0f);
        // The loop stops before the parameter reaches 1, so the end point itself is never emitted;
        // in the example t runs through 0, 0.1 ... 0.7.
        while((int)i < totalPointCounts){
            WritePoint pointv = new WritePoint(0f, 0f);
            // the curve parameter advances in whole steps of the accumulated threshold
            pointv.x = calBezierMeta(beginPt.x, controlPt.x, endPt.x, (int) i * percent);
            pointv.y = calBezierMeta(beginPt.y, controlPt.y, endPt.y, (int) i * percent);
            if((int)pointv.x == (int)historyPtv.x && (int)pointv.y == (int)historyPtv.y){
                i+=thres;
                continue;
            }
            list.add(pointv);
            i+=thres;
            historyPtv = pointv;
        }
        return list;
    }
    
    private static float calBezierMeta(float pt1, float pt2, float pt3, float t) {
        // Quadratic Bezier blend: t = 0 gives pt1, t = 1 gives pt3, and t = 0.5 gives 0.25*pt1 +
        // 0.5*pt2 + 0.25*pt3.
        return  (1-t) * (1-t) * pt1 + 2 * t * (1-t) * pt2 + t * t * pt3;
    }
    
    static List<WritePoint> getRealtimePoints(List<WritePoint> oriStroke, List<WritePoint> curStroke, int mode){
        WritePoint beginPoint;
        WritePoint controlPoint;
        WritePoint endPoint;
        float t;
        float thres;
        List<WritePoint> bezierPList = new ArrayList<WritePoint>();
        // The curve starts at the last point produced so far, or at the third-to-last sample when
        // none exists yet. It bends toward the second-to-last sample and ends at the newest one.
        if(oriStroke.size()>=3){  
            final int mIdx = oriStroke.size() - 1;
            if(curStroke.size()<=0){
                beginPoint = oriStroke.get(mIdx-2);    
            }else{
                beginPoint = curStroke.get(curStroke.size()-1);
            }
            controlPoint = oriStroke.get(mIdx-1);
            endPoint = oriStroke.get(mIdx);
            // Mode 2 walks the full step count; any other mode keeps 80 percent of it.
            if (mode == 2){
                t = 1;
                thres = 0.8f;
            }else{
                t = 0.8f;
                thres = 0.8f;
            }
            bezierPList = bezierPoints(beginPoint,controlPoint,endPoint,t,thres);
            return bezierPList;
        }else{
            // One sample comes back alone. Two samples give a straight run (control equals begin)
            // plus the second sample, appended because bezierPoints never emits its end. No
            // samples give an empty list.
            if(mode == 2){
                if (oriStroke.size() == 1) {
                    bezierPList.add(oriStroke.get(0));
                } else if(oriStroke.size()>=2){
                    beginPoint = oriStroke.get(0);     
                    controlPoint = beginPoint;
                    endPoint = oriStroke.get(1);
                    bezierPList = bezierPoints(beginPoint,controlPoint,endPoint,1,0.8f);
                    bezierPList.add(oriStroke.get(1));
                }
            } else if (oriStroke.size() > 0 && oriStroke.size() <= 2) {
                if (oriStroke.size() == 1) {
                    bezierPList.add(oriStroke.get(0));
                } else if(oriStroke.size()>=2){
                    beginPoint = oriStroke.get(0);     
                    controlPoint = beginPoint;
                    endPoint = oriStroke.get(1);
                    bezierPList = bezierPoints(beginPoint,controlPoint,endPoint,1,0.8f);
                    bezierPList.add(oriStroke.get(1));
                }
            }
            return bezierPList;
        }
    }
}
