/*
 * Formats a duration as zero-padded minutes:seconds text, from seconds or from milliseconds.
 */
package MyUtils;

public class Utime {

    public static String getTimeAsSctringFromS(int timeS) {
        int minutes = (timeS / 60);
        // Remainder after whole minutes, e.g. 125 gives minutes 2, seconds 5, result "02:05";
        // minutes are not capped, so 3600 gives "60:00".
        int seconds = timeS - (60 * minutes);
        String result = (minutes == 0) ? "00" : (minutes <= 9) ? ("0" + minutes) : ("" + minutes);
        result += ":" + ((seconds == 0) ? "00" : (seconds <= 9) ? ("0" + seconds) : ("" + seconds));

        return result;
    }

    public static String getTimeAsSctringFromMs(int time) {

        // Milliseconds are truncated to whole seconds first, e.g. 61999 gives "01:01".
        int minutes = (time / 1000) / 60;
        int seconds = (time / 1000) - (60 * minutes);
        String result = (minutes == 0) ? "00" : (minutes <= 9) ? ("0" + minutes) : ("" + minutes);
        result += ":" + ((seconds == 0) ? "00" : (seconds <= 9) ? ("0" + seconds) : ("" + seconds));

        return result;
    }


}
