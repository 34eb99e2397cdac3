package uk.gov.ralvavo.aspire.esps.exslt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateTimeFunctions {

    // This class provides the EXSLT datetime operations functions to add a duration to a date,
    // to find the difference between two dates and to parse a duration and calculate a new date

    // ISO 8601 - compliant dates and durations are used for all operations

    // User Defined Types are: string

    final static String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    final static String DATE_FORMAT = "yyyy-MM-dd";

    final static String YEAR_MONTH_FORMAT = "yyyy-MM";

    final static String YEAR_FORMAT = "yyyy";

    // not used
    final static String MONTH_DAY_FORMAT = "--MM-dd";
    final static String MONTH_FORMAT = "--MM--";
    final static String DAY_FORMAT = "---dd";
    final static String TIME_FORMAT = "HH:mm:ss";

    final static String EMPTY_STR = "";

    // the dates carry no time zone, so work in UTC, where no daylight-saving change moves the clock
    final static TimeZone UTC = TimeZone.getTimeZone("UTC");

    // duration pieces
    final static int DURATION_SIGN_INDX = 1;
    final static int DURATION_YEAR_INDX = 3;
    final static int DURATION_MONTH_INDX = 4;
    final static int DURATION_DAY_INDX = 5;
    final static int DURATION_HOUR_INDX = 7;
    final static int DURATION_MINUTE_INDX = 8;
    final static int DURATION_SECOND_INDX = 9;

    // The "add" function takes as first argument a date (in ISO 8601 format).
    // The second argument is a duration (in ISO 8601 format).
    // It returns a date of the same basic format as the first argument with the duration added to the date.

    public static String add(String datetimeIn, String duration) {
        // The format comes from the length alone. Only 4, 7, 10 or 19 characters are accepted, and
        // any other length gives an empty result before the duration is read.
        String fmt = getFormat(datetimeIn);

        if (fmt.equals(EMPTY_STR)) {
            return EMPTY_STR;
        }

        // break out the durations
        String regEx = "(-)?(P)([0-9]+Y)?([0-9]+M)?([0-9]+D)?(T)?([0-9]+H)?([0-9]+M)?([0-9]+S)?";
        String[] durationParts = parseDuration(duration, regEx);
        if (durationParts == null) {
            return EMPTY_STR;
        }

        // parse the incoming date
        SimpleDateFormat sdf;
        Calendar cal = Calendar.getInstance(UTC);
        try {
            // Fields missing from the format take their starting values, so "2001" parses as
            // 2001-01-01T00:00:00 UTC.
            sdf = new SimpleDateFormat(fmt);
            sdf.setTimeZone(UTC);
            // Units are added smallest first, and Calendar clamps a day past the month's end, so
            // the order changes results. For example, "2001-01-30" plus "P1M1D" gives Jan 31 and
            // then Feb 28, whereas adding months first would give Mar 1.
            cal.setTime(sdf.parse(datetimeIn));

            // add all the durations to the calendar
            if (durationParts[DURATION_SECOND_INDX] != null)
                cal.add(Calendar.SECOND, getDuration(durationParts, DURATION_SECOND_INDX));
            if (durationParts[DURATION_MINUTE_INDX] != null)
                cal.add(Calendar.MINUTE, getDuration(durationParts, DURATION_MINUTE_INDX));
            if (durationParts[DURATION_HOUR_INDX] != null)
                cal.add(Calendar.HOUR, getDuration(durationParts, DURATION_HOUR_INDX));
            if (durationParts[DURATION_DAY_INDX] != null)
                cal.add(Calendar.DAY_OF_MONTH, getDuration(durationParts, DURATION_DAY_INDX));
            if (durationParts[DURATION_MONTH_INDX] != null)
                cal.add(Calendar.MONTH, getDuration(durationParts, DURATION_MONTH_INDX));
            if (durationParts[DURATION_YEAR_INDX] != null)
                cal.add(Calendar.YEAR, getDuration(durationParts, DURATION_YEAR_INDX));
        } catch (ParseException pe) {
            Logger.global.info("ParseException: " + pe.getMessage());
            return EMPTY_STR;
        }

        // The result keeps the input's format, so finer units are lost: "2001" plus "P13M" gives
        // "2002".
        return sdf.format(cal.getTime());
    }

    // The "add-duration" function takes as arguments two strings that represent durations (in ISO 8601 format).
    // It returns a string representing the sum of the two durations passed in.

    public static String addDuration(String duration1, String duration2) {
        return addDurationV1(duration1, duration2);
    }

    /**
     * Parts are summed unit by unit with no carry between units, so "P10M" plus "P5M" gives
     * "P15M", not "P1Y3M".
     */
    public static String addDurationV1(String duration1, String duration2) {
        String regEx = "(-)?(P)([0-9]+Y)?([0-9]+M)?([0-9]+D)?(T)?([0-9]+H)?([0-9]+M)?([0-9]+S)?";

        String[] durationParts1 = parseDuration(duration1, regEx);
        if (durationParts1 == null) {
            return EMPTY_STR;
        }

        String[] durationParts2 = parseDuration(duration2, regEx);
        if (durationParts2 == null) {
            return EMPTY_STR;
        }

        // ensure both durations share the same sign
        if ((durationParts1[DURATION_SIGN_INDX] == null) && (durationParts2[DURATION_SIGN_INDX] != null)) {
            return EMPTY_STR;
        }
        if ((durationParts2[DURATION_SIGN_INDX] == null) && (durationParts1[DURATION_SIGN_INDX] != null)) {
            return EMPTY_STR;
        }
        // Mixed signs were rejected above rather than subtracted, so one sign serves both
        // durations and the sums are printed as absolute values.
        String sign = (durationParts1[DURATION_SIGN_INDX] == null) ? "" : "-";

        // do the addition of each duration part
        int years = getDuration(durationParts1, DURATION_YEAR_INDX) + getDuration(durationParts2, DURATION_YEAR_INDX);
        int months = getDuration(durationParts1, DURATION_MONTH_INDX) + getDuration(durationParts2, DURATION_MONTH_INDX);
        int days = getDuration(durationParts1, DURATION_DAY_INDX) + getDuration(durationParts2, DURATION_DAY_INDX);
        int hours = getDuration(durationParts1, DURATION_HOUR_INDX) + getDuration(durationParts2, DURATION_HOUR_INDX);
        int minutes = getDuration(durationParts1, DURATION_MINUTE_INDX) + getDuration(durationParts2, DURATION_MINUTE_INDX);
        int seconds = getDuration(durationParts1, DURATION_SECOND_INDX) + getDuration(durationParts2, DURATION_SECOND_INDX);

        // add up the new duration format
        StringBuffer sb = new StringBuffer();
        sb.append(sign).append("P");
        if (years != 0) sb.append(Math.abs(years)).append("Y");
        if (months != 0) sb.append(Math.abs(months)).append("M");
        if (days != 0) sb.append(Math.abs(days)).append("D");
        // With one shared sign the three values cannot cancel, so this is zero only when all of
        // them are zero. A total of zero in every unit gives a bare "P" or "-P".
        if (hours + minutes + seconds != 0) {
            sb.append("T");
            if (hours != 0) sb.append(Math.abs(hours)).append("H");
            if (minutes != 0) sb.append(Math.abs(minutes)).append("M");
            if (seconds != 0) sb.append(Math.abs(seconds)).append("S");
        }

        return sb.toString();
    }

    /**
     * This uses find rather than a full match, and every group but P is optional, so any string
     * containing a P matches. The result is null only when no P is found. Index 0 holds the whole
     * match and the other indexes follow the group numbers above.
     */
    private static String[] parseDuration(String duration, String regEx) {
        String[] durationParts = null;
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(duration);
        if (m.find()) {
            durationParts = new String[m.groupCount() + 1];

            for (int i = 0; i <= m.groupCount(); i++) {
                durationParts[i] = m.group(i);
            }
        }

        return durationParts;
    }

    /**
     * A missing unit counts as 0. The trailing unit letter is cut off, so "12M" gives 12, and a
     * leading minus negates every unit. Digits beyond the int range make Integer.parseInt throw
     * NumberFormatException, which is caught neither here nor in add.
     */
    private static int getDuration(String[] durationParts, int index) {
        if (durationParts[index] == null) {
            return 0;
        }

        // note that the sign affects the entire duration
        boolean isNegative = false;
        if ((durationParts[DURATION_SIGN_INDX] != null)
                && (durationParts[DURATION_SIGN_INDX].equals("-"))) {
            isNegative = true;
        }

        int time = Integer.parseInt(durationParts[index].substring(0, durationParts[index].length() - 1));
        if (isNegative) {
            return time * -1;
        } else {
            return time;
        }
    }

    // The "difference" function takes as arguments two strings that represent dates (in ISO 8601 format).
    // It returns a string representing the duration between the two dates passed in.

    public static String difference(String date1, String date2) {
        String fmt1 = getFormat(date1);
        if (fmt1.equals(EMPTY_STR)) {
            return fmt1;
        }

        String fmt2 = getFormat(date2);
        if (fmt2.equals(EMPTY_STR)) {
            return fmt2;
        }

        // get the least specific format
        String fmtLeastSpecific = (date1.length() < date2.length()) ? getFormat(date1) : getFormat(date2);

        // calc the date difference in milliseconds
        long diffMil = 0;
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat(fmt1);
            SimpleDateFormat sdf2 = new SimpleDateFormat(fmt2);
            sdf1.setTimeZone(UTC);
            sdf2.setTimeZone(UTC);
            // The difference is positive when date2 is later, and a negative difference gets a
            // leading minus.
            diffMil = sdf2.parse(date2).getTime() - sdf1.parse(date1).getTime();
        } catch (ParseException pe) {
            Logger.global.info("ParseException: " + pe.getMessage());
            return EMPTY_STR;
        }

        // The shorter input decides the output, and with equal lengths date2 decides. A year or
        // year-month input yields only years and months, counted in fixed 365- and 30-day units.
        // For example, "2000" to "2001-06" is 517 days, which gives "P1Y5M", and the leftover 2
        // days are dropped.
        if (fmtLeastSpecific.equals(YEAR_MONTH_FORMAT) || fmtLeastSpecific.equals(YEAR_FORMAT)) {
            return formatDuration(diffMil, true);
        } else {
            return formatDuration(diffMil, false);
        }
    }

    // The "duration" function takes as argument a number of seconds and returns it as a duration.
    // If the argument is not a number, an empty string is returned.
    // Without an argument, the current time in seconds since the epoch is used.

    public static String duration(String seconds) {
        long secs = 0;
        try {
            // Any parse failure, including a null string, returns an empty string.
            secs = Long.parseLong(seconds);
        } catch (Exception e) {
            Logger.global.info("ParseException: " + e.getMessage());
            return EMPTY_STR;
        }

        // Seconds are expressed as days and smaller units, never years: 90061 gives "P1DT1H1M1S".
        return formatDuration(secs * 1000, false);
    }

    public static String duration() {
        long secs = (new Date()).getTime() / 1000;
        return duration(String.valueOf(secs));
    }

    // use a generic constant for getting milliseconds of year, month, day, hour, min, sec
    //	since datetime functions are inconsistent due to leap year or 28,29,30,31 number of days in a month
    private static String formatDuration(long diffMil, boolean isYearMonthFormatOnly) {
        long giYearMill = 31536000000l ;	// 1000 * 60 * 60 * 24 * 365
        long giMonthMill = 2592000000l ;	// 1000 * 60 * 60 * 24 * 30
        long giDayMill = 86400000l ;		// 1000 * 60 * 60 * 24
        long giHourMill = 3600000l ;		// 1000 * 60 * 60
        long giMinMill = 60000l ;			// 1000 * 60
        long giSecMill = 1000l ;			// 1000

        long years = 0, months = 0, days = 0, hours = 0, minutes = 0, seconds = 0;

        // format the date into the duration "PnDTnHnMnS" frame or "PnYnM" YearMonth frame
        String pm = (diffMil < 0) ? "-" : "";
        diffMil = Math.abs(diffMil);

        // Each unit takes the remainder left by the next larger one, so every value stays below
        // its carry point.
        if (isYearMonthFormatOnly) {
            years = (long) Math.floor(diffMil / giYearMill);
            months = (long) Math.floor((diffMil % giYearMill) / giMonthMill);
        } else {
            days = (long) Math.floor(diffMil / giDayMill);
            hours = (long) Math.floor((diffMil % giDayMill) / giHourMill);
            minutes = (long) Math.floor((diffMil % giHourMill) / giMinMill);
            seconds = (long) Math.floor((diffMil % giMinMill) / giSecMill) + (diffMil % giSecMill) / giSecMill;
        }

        return new StringBuffer().append(pm)
                .append("P")
                .append((years != 0) ? years + "Y" : "")
                .append((months != 0) ? months + "M" : "")
                .append((days != 0) ? days + "D" : "")
                .append((hours + minutes + seconds != 0) ? "T" : "")
                .append((hours != 0) ? hours + "H" : "")
                .append((minutes != 0) ? minutes + "M" : "")
                .append((seconds != 0) ? seconds + "S" : "").toString();
    }

    // Pick the date string format based on the length of the string
    private static String getFormat(String date) {
        switch (date.length()) {
            case 4:
                return YEAR_FORMAT;
            case 7:
                return YEAR_MONTH_FORMAT;
            case 10:
                return DATE_FORMAT;
            case 19:
                return DATE_TIME_FORMAT;
            default:
                return EMPTY_STR;
        }
    }
}
