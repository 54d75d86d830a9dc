/*
 * Runs ImageUtils.fastblur on the given bitmap, scale and radius on a background thread, then
 * passes the result to the delegate on the UI thread.
 */
package MyUtils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class BlureAsyncTask extends AsyncTask<Object, Object, Object> {


    public AsyncResponse delegate = null;
    public boolean canceled = false;
    Bitmap toblur;
    int radius, scall;

    public BlureAsyncTask(Bitmap toblur, int scall, int radius, AsyncResponse delegate) {
        this.delegate = delegate;
        this.toblur = toblur;
        this.radius = radius;
        this.scall = scall;
    }


    @Override
    protected Object doInBackground(Object... path) {
        return ImageUtils.fastblur(toblur, scall, radius);
    }

    @Override
    protected void onPostExecute(Object output) {

        // canceled is a separate flag from AsyncTask.cancel(). Setting it before the task finishes
        // drops the result; otherwise delegate must be non-null.
        if (!canceled)
            delegate.processFinish(output);
    }
}
