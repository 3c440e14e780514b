/*
 * Checks the text DateUtil makes of a date.
 */
package com.garvirel.core.util;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/**
 * Formats one fixed local time, 5 January 2024 09:03:07, with DateUtil's default pattern and with
 * a given one, and expects null to give empty text.
 */
public class DateUtilTest {

    private static Date date() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, before the six are set.
        c.clear();
        c.set(2024, Calendar.JANUARY, 5, 9, 3, 7);
        return c.getTime();
    }

    @Test
    public void defaultPatternIsDateAndTime() {
        assertEquals("2024-01-05 09:03:07", DateUtil.format(date()));
    }

    @Test
    public void givenPatternIsUsed() {
        assertEquals("240105090307", DateUtil.format(date(), "yyMMddHHmmss"));
    }

    @Test
    public void nullDateGivesEmptyText() {
        assertEquals("", DateUtil.format(null));
    }
}
