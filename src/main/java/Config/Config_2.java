package Config;

import MyClasses.PrromoteApp;

import android.os.Environment;

import java.io.File;

/**
 * The app's settings for this run: the splash screen fills them from the remote config
 * (or the stored profile, or the defaults), the screens read them.
 */
public class Config_2 {

    // tabs: how many, and the position of each one
    public static int tabsSize = 3;
    public static int MyLibPos = 0;
    public static int SearchPos = 1;
    public static int LocalMusic = 2;
    public static int ExplorerPos = 3;
    public static int selectedTab = 0;

    // an interstitial every interRate requests
    public static int interRate = 3;

    // developer options (adb) enabled on the device
    public static int adb = 0;

    // 1: the header player shows a round, turning cover
    public static int headerPlayerStyle = 0;

    // status 2: blocked (no online music), status 1: listen only (no downloads)
    public static boolean blocked = false;
    public static boolean listenOnly = false;

    public static String searchKeyword = "";
    public static PrromoteApp promoteApp;

    // the downloaded songs' folder, on external storage
    public static String getDownloadFolderPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "FamouseMusic";
    }
}
