/*
 * Downloads a URL into a file on its own thread, begun by start() or by the constructor when
 * startNow is set. Progress, the finished File or the exception go through post to the main
 * thread. The volatile canceled flag is checked both by the read loop and again when each posted
 * report runs.
 */
package MyClasses;

import Events.Event1;

import Interfaces.EventHandler_yo;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into path on its own thread; progress (twoDigists(total, downloaded)), the end and
 * failures are reported on the main thread.
 */
public class Dner {
    String url;
    String path;
    EventHandler_yo onFail, onProgress, onComplete;
    volatile boolean canceled = false;
    Handler handler = new Handler(Looper.getMainLooper());

    public Dner(String url, String path, boolean startNow, EventHandler_yo onFail, EventHandler_yo onProgress, EventHandler_yo onComplete) {
        this.url = url;
        this.path = path;
        this.onFail = onFail;
        this.onProgress = onProgress;
        this.onComplete = onComplete;
        if (startNow)
            start();
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    /**
     * Sets the cancel flag: a canceled download stops and then ends through onFail.
     */
    public void setCancel(boolean cancel) {
        canceled = cancel;
    }

    void download() {
        HttpURLConnection connection = null;
        File file = new File(path);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new Exception("http " + connection.getResponseCode());
            // This is -1 when the server sends no length; then every block is reported and percent
            // stays -1.
            int total = connection.getContentLength();
            int downloaded = 0, percent = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while (!canceled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    // one report a percent
                    if (total <= 0 || (long) downloaded * 100 / total != percent) {
                        percent = total <= 0 ? -1 : (int) ((long) downloaded * 100 / total);
                        post(onProgress, new twoDigists(total, downloaded));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (canceled)
                throw new Exception("canceled");
            post(onComplete, file);
        } catch (Exception e) {
            // A bad status, a stream error or the cancel exception all land here; whatever was
            // written at path is removed before onFail gets the exception.
            file.delete();
            post(onFail, e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    // canceled before the report runs: progress is dropped, the end becomes a failure
    void post(final EventHandler_yo h, final Object obj) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventHandler_yo target = h;
                // A report queued before setCancel(true) still runs later, so the flag is checked
                // again here: progress is dropped, and a completion deletes the finished file and
                // goes to onFail with the File as its object.
                if (canceled && h == onProgress)
                    return;
                if (canceled && h == onComplete) {
                    new File(path).delete();
                    target = onFail;
                }
                if (target != null)
                    target.callback(new Event1(obj));
            }
        });
    }
}
