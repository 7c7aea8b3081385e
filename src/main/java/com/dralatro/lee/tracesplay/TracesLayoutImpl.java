/*
 * Declares how a layout receives trace records, scaled against a base page size, and how it clears
 * them.
 */
package com.dralatro.lee.tracesplay;

import com.dralatro.tutor.whiteboard.data.TraceRecord;

import java.util.List;

public interface TracesLayoutImpl {

    public void addTraces(List<TraceRecord> items,int baseWidth, int baseHeight,boolean clear, long moveTimeLine);
    public void clearTrace();

}
