package org.belvera;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/** Text replacement and the currency and date conversions. */
public class CommonTest {

    @Test
    public void replaceDoesNotSearchTheTextItInserted() {
        // Four blanks hold two pairs, so each pair becomes one blank.
        assertEquals("a  b", Common.replace("a    b", "  ", " "));
    }

    @Test
    public void currencyKeepsTheTypedCents() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            assertEquals(new BigDecimal("12.34"), Common.getCurrencyObject("$12.34"));
        }
        finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void datesEastOfGreenwichKeepTheirDay() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(2024, Calendar.MARCH, 5);
            // Local midnight of Tuesday 5 March is still the 5th; Monday 4 March moves on to Sunday.
            assertEquals("2024-03-05", Common.getCurrDateString(cal.getTime(), "yyyy-MM-dd"));
            cal.set(2024, Calendar.MARCH, 4);
            assertEquals("2024-03-10",
                Common.getDateString(new java.sql.Date(cal.getTimeInMillis()), "yyyy-MM-dd"));
        }
        finally {
            TimeZone.setDefault(zone);
        }
    }
}
