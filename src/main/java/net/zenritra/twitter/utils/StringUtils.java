/*
 * Formats how long ago a date was as a localised string. It uses seconds, minutes, hours and days
 * up to 27 days, then calendar months within a year, then years. Counts come from truncating
 * integer division and are passed to singular or plural string resources.
 */
package net.zenritra.twitter.utils;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import net.zenritra.twitter.R;

public class StringUtils {

    public static String getRelativeTimeString(final Context context, Date d) {

        final Calendar now = Calendar.getInstance();
        final Calendar c = Calendar.getInstance();
        c.setTime(d);

        // Whole seconds elapsed, truncated, so 119 seconds ends up as 1 minute below. A date in
        // the future gives a negative value and reads as 1 second.
        long diff = (now.getTimeInMillis() - c.getTimeInMillis()) / 1000;
        if (diff < 60) {
            if (diff <= 1) {
                return context.getResources().getString(R.string.second, 1);
            } else {
                return context.getResources().getString(R.string.seconds, diff);
            }
        }

        diff = diff / 60;
        if (diff < 60) {
            if (diff == 1) {
                return context.getResources().getString(R.string.min, 1);
            } else {
                return context.getResources().getString(R.string.mins, diff);
            }
        }

        diff = diff / 60;
        if (diff < 24) {
            if (diff == 1) {
                return context.getResources().getString(R.string.hour, 1);
            } else {
                return context.getResources().getString(R.string.hours, diff);
            }
        }

        diff = diff / 24;
        if (diff < 28) {
            if (diff == 1) {
                return context.getResources().getString(R.string.day, 1);
            } else {
                return context.getResources().getString(R.string.days, diff);
            }
        }

        // A date 28 or more days ago but less than one calendar month back still reports days, for
        // example 30 days within a 31-day month.
        c.add(Calendar.MONTH, 1);
        if (c.after(now)) {
            return context.getResources().getString(R.string.days, diff);
        }
        c.setTime(d);

        c.add(Calendar.YEAR, 1);
        if (c.after(now)) {
            // Tries month counts from 11 downward and returns the largest i for which the date
            // plus i months is already past, so a date 3.5 months ago gives 3.
            for (int i = 11; i >= 1; i--) {
                c.setTime(d);
                c.add(Calendar.MONTH, i);

                if (c.before(now)) {
                    if (i == 1) {
                        return context.getResources().getString(R.string.month, 1);
                    } else {
                        return context.getResources().getString(R.string.months, i);
                    }
                }
            }
        }

        // Finds the first i for which the date plus i years is still ahead and reports i - 1
        // years: 2.5 years ago stops at i = 3 and gives 2. Dates 99 or more years back reach the
        // null return.
        for (int i = 2; i < 100; i++) {
            c.setTime(d);
            c.add(Calendar.YEAR, i);

            if (c.after(now)) {
                return context.getResources().getString(i == 2 ? R.string.year : R.string.years, i - 1);
            }
        }

        return null;
    }

}
