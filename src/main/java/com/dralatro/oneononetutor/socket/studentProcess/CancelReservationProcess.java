/*
 * Ties CancelReservation to JsonProcess, which keeps the text as data only if it parses.
 */
package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 405 push: a reservation was cancelled. */
public class CancelReservationProcess extends JsonProcess {

    public CancelReservationProcess() {
        super(ProcessorType.CancelReservation);
    }
}
