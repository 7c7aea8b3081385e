/*
 * Adapts a list of trace records into plain int, float and String getters for DrawTrailAPI, which
 * is given this helper during Init. getRecordForCAt selects a record into shared state, and each
 * ForC getter then reads that selected record, so a selection call must come before its getters.
 * Flags are returned as 1 or 0 rather than booleans. Point coordinates are normalised according to
 * the trace version.
 */
package com.dralatro.lee.tracesplay;

import com.dralatro.tutor.whiteboard.data.TraceRecord;

import java.util.List;

public class TracesDrawApiHelper {
    /**
     * Held by reference; the helper does not copy the list.
     */
    List<TraceRecord> records;
    TraceRecord moRecordForC;
    int traceVersion;
    /**
     * Stored as float so that version 2 coordinates divide in floating point.
     */
    float baseWidth, baseHeight;

    public TracesDrawApiHelper(List<TraceRecord> records, int version, int baseWidth, int baseHeight) {
        this.records = records;
        traceVersion = version;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
    }


    public int getCount() {
        return records != null ? records.size() : 0;
    }


    /**
     * Returns null for a null list or an index at or past the end; a negative index passes the
     * size check and reaches List.get.
     */
    public TraceRecord getRecordAt(int index) {
        TraceRecord moRecord = null;
        if (records != null) {
            if (records.size() > index) {
                moRecord = records.get(index);
            } else {
                moRecord = null;
            }
        }
        return moRecord;
    }


    /**
     * Clears the previous selection first, so a miss makes every ForC getter return its default;
     * returns 1 when a record was selected and 0 otherwise.
     */
    public int getRecordForCAt(int index) {
        moRecordForC = null;
        if (records != null) {
            if (records.size() > index) {
                moRecordForC = records.get(index);
            } else {
                moRecordForC = null;
            }
        }

        return moRecordForC == null ? 0 : 1;
    }

    public int isImageItemForC() {
        return moRecordForC != null && moRecordForC.isImageItem() ? 1 : 0;
    }

    /**
     * The long timestamp is narrowed to int, so values outside the int range wrap.
     */
    public int getTimestampForC() {
        return moRecordForC == null ? 0 : (int) moRecordForC.getTimestamp();
    }

    /**
     * Returns 1 when the selected record's isUser() is false.
     */
    public int getUserForC() {
        return moRecordForC != null && !moRecordForC.isUser() ? 1 : 0;
    }

    public int getOffsetForC() {
        return moRecordForC == null ? 0 : moRecordForC.getOffset();
    }

    public int getActionForC() {
        return moRecordForC == null ? 0 : moRecordForC.getAction();
    }

    public int getColorForC() {
        return moRecordForC == null ? 0 : moRecordForC.getColor();
    }

    public float getXForC() {
        float tmp = 0;
        if (moRecordForC != null) {
            // Version 0 passes coordinates through unchanged. Version 1 divides by the record
            // width, for example x 300 on width 600 gives 0.5. Version 2 divides by the base
            // page width. Any other version gives 0.
            if (traceVersion == 0) {
                tmp = moRecordForC.getX();
            } else if (traceVersion == 1) {
                tmp = moRecordForC.getX()/moRecordForC.getWidth();
            } else if (traceVersion == 2) {
                tmp = moRecordForC.getX() / baseWidth;
            }
        }
        return tmp;
    }

    /**
     * Follows the same version rules as getXForC, using height.
     */
    public float getYForC() {
        float tmp = 0;
        if (moRecordForC != null) {
            if (traceVersion == 0) {
                tmp = moRecordForC.getY();
            } else if (traceVersion == 1) {
                tmp = moRecordForC.getY()/moRecordForC.getHeight();
            } else if (traceVersion == 2) {
                tmp = moRecordForC.getY() / baseHeight;
            }
        }
        return tmp;
    }

    /**
     * Only the first image of the record is read; a null image list gives 0 here and null for the
     * file name.
     */
    public int getImgModeForC() {
        return moRecordForC != null && moRecordForC.getImages() != null ? moRecordForC.getImages().get(0).getMode() : 0;
    }

    public float getImgXForC() {
        return moRecordForC != null && moRecordForC.getImages() != null ? moRecordForC.getImages().get(0).getX() : 0;

    }
    public float getImgYForC() {
        return moRecordForC != null && moRecordForC.getImages() != null ? moRecordForC.getImages().get(0).getY() : 0;
    }

    public int getImgScrIndexForC() {
        return moRecordForC != null && moRecordForC.getImages() != null ? moRecordForC.getImages().get(0).getPageIndex() : 0;
    }

    public String getImgFileNameForC() {
        return moRecordForC != null && moRecordForC.getImages() != null ? moRecordForC.getImages().get(0).getFileName() : null;
    }
}
