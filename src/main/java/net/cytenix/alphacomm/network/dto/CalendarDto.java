/*
 * Serializable wrapper around one CalendarOptionsDto; its toString nests the options' own string
 * and prints null when they are absent.
 */
package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

public class CalendarDto implements Serializable {
    private CalendarOptionsDto mOptions;

    public CalendarDto() {
    }

    public CalendarDto(CalendarOptionsDto options) {
        mOptions = options;
    }

    public CalendarOptionsDto getOptions() {
        return mOptions;
    }

    @Override
    public String toString() {
        return "{options: " + mOptions + '}';
    }
}
