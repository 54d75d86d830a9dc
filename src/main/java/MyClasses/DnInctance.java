package MyClasses;

import FenbeNex.DbHelper;

import android.support.v4.app.NotificationCompat;

/**
 * A song in the download queue.
 */
public class DnInctance {
    public Song song;
    public Dner dner;
    // 0 waiting, 1 failed, 2 paused
    public int status = 0;
    public boolean started = false;
    public int currentDownloadProgress = 0;
    public NotificationCompat.Builder mBuilder;

    public DnInctance(Song song, Dner dner) {
        this.song = song;
        this.dner = dner;
    }

    /**
     * Takes the state that the database kept for the song (failed or paused).
     */
    public void checkIfFaildFromDb(DbHelper db) {
        status = db.getSongStatue(song);
    }

    /**
     * The notification with the new progress, or null when the percentage did not change.
     */
    public NotificationCompat.Builder setNotificationProgress(long downloaded, long total) {
        int p = total > 0 ? (int) (downloaded * 100 / total) : 0;
        if (p == currentDownloadProgress && downloaded > 0) {
            return null;
        }
        currentDownloadProgress = p;
        mBuilder.setProgress(100, p, total <= 0);
        return mBuilder;
    }

    public NotificationCompat.Builder setNotificationProgressForDownoader(int downloaded, int total) {
        currentDownloadProgress = total > 0 ? (int) ((long) downloaded * 100 / total) : 0;
        mBuilder.setProgress(100, currentDownloadProgress, total <= 0);
        return mBuilder;
    }
}
