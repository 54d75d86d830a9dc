/*
 * Each key's string equals its field name, so the stored settings carry the same names as the
 * code; changing a value loses whatever was saved under the old key.
 */
package MyClasses;

/**
 * Keys of the saved settings (see UPref and PrefLoader).
 */
public class Preferences {
    public static final String musicNotifPref = "musicNotifPref";
    public static final String downloadNotifPref = "downloadNotifPref";
    public static final String songClickActionPref = "songClickActionPref";
    public static final String searchCountPref = "searchCountPref";
    public static final String headsetControl = "headsetControl";
    public static final String headerPlayerStyle = "headerPlayerStyle";
    public static final String repeatPref = "repeatPref";
    public static final String shufflePref = "shufflePref";
}
