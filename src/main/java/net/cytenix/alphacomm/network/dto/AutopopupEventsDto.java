/*
 * Holds two boolean event flags and a nested CalendarDto as one Serializable value. The
 * three-argument constructor sets all three fields; the no-argument one leaves them false and
 * null.
 */
package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

public class AutopopupEventsDto implements Serializable {
    private boolean mLowBalance;
    private boolean mMrcCharging;
    private CalendarDto mCalendar;

    public AutopopupEventsDto() {
    }

    public AutopopupEventsDto(boolean lowBalance, boolean mrcCharging, CalendarDto calendar) {
        mLowBalance = lowBalance;
        mMrcCharging = mrcCharging;
        mCalendar = calendar;
    }

    public boolean isLowBalance() {
        return mLowBalance;
    }

    public boolean isMrcCharging() {
        return mMrcCharging;
    }

    public CalendarDto getCalendar() {
        return mCalendar;
    }

    /**
     * Builds a brace-delimited summary whose calendar part comes from CalendarDto.toString, or
     * prints null when no calendar is set.
     */
    @Override
    public String toString() {
        return "{lowBalance: " + mLowBalance
                + ", mrcCharging: " + mMrcCharging
                + ", calendar: " + mCalendar
                + '}';
    }
}
