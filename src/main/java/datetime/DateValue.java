/*
 * Wraps GregorianCalendar so that a point in time can only be made from epoch milliseconds,
 * through now or fromMillis. Two such values can then be compared in whole days, or one can be
 * shown as text in the default locale.
 */
package datetime;

import java.text.DateFormat;
import java.util.GregorianCalendar;

/**
 * A point in time in the default time zone and locale.
 */
public class DateValue extends GregorianCalendar {
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    /**
     * Private, so every instance comes from one of the two factories with its time already set.
     */
    private DateValue(long millis) {
        super();
        setTimeInMillis(millis);
    }

    public static DateValue now() {
        return new DateValue(System.currentTimeMillis());
    }

    public static DateValue fromMillis(long millis) {
        return new DateValue(millis);
    }

    /**
     * Whole days from start to end, counted down toward zero: end 36 hours after start gives 1,
     * end 36 hours before start gives -1.
     */
    public static int daysBetween(DateValue end, DateValue start) {
        // Integer division drops the partial day, so 23 hours 59 minutes gives 0. The cast to int
        // keeps only the low 32 bits of very large results.
        return (int) ((end.getTimeInMillis() - start.getTimeInMillis()) / MILLIS_PER_DAY);
    }

    /**
     * Medium date and short time of the default locale, e.g. "Jan 5, 2024, 3:07 PM".
     */
    public String format() {
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        // Formats in the calendar's own time zone, so the text agrees with the calendar's field
        // values.
        dateFormat.setTimeZone(getTimeZone());
        return dateFormat.format(getTime());
    }
}
