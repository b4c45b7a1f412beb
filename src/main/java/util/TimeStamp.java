package util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time of now as text: for file names, for the log and for the property file.
 */
public class TimeStamp {

    /**
     * For file names: no spaces, slashes, colons or commas. Example: 20261212_134048.
     * @return date and time
     */
    public static String getDateAndTime() {
        // Digits and one underscore only.
        return format("yyyyMMdd_HHmmss");
    }

    /**
     * For the log. Example: 2026/12/12 13:40:48.
     * @return date and time
     */
    public static String getTimeFormated() {
        return format("yyyy/MM/dd HH:mm:ss");
    }

    /**
     * @return year/month/day
     */
    public static String getDateStamp() {
        // Has slashes, so not for file names.
        return format("yyyy/MM/dd");
    }

    /**
     * @return hour:minute:second
     */
    public static String getTimeStamp() {
        return format("HH:mm:ss");
    }

    private static String format(String pattern) {
        // A new formatter on each call, because SimpleDateFormat is not thread safe to share. Uses
        // the default time zone.
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
