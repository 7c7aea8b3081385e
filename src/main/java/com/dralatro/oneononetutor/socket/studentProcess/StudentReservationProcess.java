/*
 * Uses the Reservation type, not a Student-prefixed one; JsonProcess keeps the reply text once it
 * parses.
 */
package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 105: the answer to a reservation. */
public class StudentReservationProcess extends JsonProcess {

    public StudentReservationProcess() {
        super(ProcessorType.Reservation);
    }
}
