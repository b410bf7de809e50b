/*
 * Serializable holder for one day's records in three lists: clock events with an in/out action and
 * a time, receipts with an amount, and road trips with miles, each tied to a job description.
 */
package com.brilania.easytimecard;

import java.io.Serializable;
import java.util.List;

public class DaysActivity implements Serializable {

    List<ClockEvent> clockEventList;
    List<Receipt> receiptList;
    List<RoadTrip> roadTripList;

    private enum ClockAction{
        ClOCK_IN,
        CLOCK_OUT
    }

    private class ClockEvent{

        ClockAction clockAction;
        String JobDescription;
        int time;
    }
    private class Receipt{

        int amount;
        String JobDescription;

    }
    private class RoadTrip{

        float miles;
        String jobDescription;

    }



}
