/*
 * Ties StudentCancelReservation to JsonProcess, so a reply that fails to parse is rejected with
 * null data.
 */
package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 106: the answer to cancelling a reservation. */
public class StudentCancelReservationProcess extends JsonProcess {

    public StudentCancelReservationProcess() {
        super(ProcessorType.StudentCancelReservation);
    }
}
