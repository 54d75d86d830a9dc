/*
 * Runs two EventHandler_yo callbacks through AsyncTask: background on a worker thread, then done
 * on the main thread. doInBackground always returns null, so done's event carries null and any
 * result has to be left in shared state.
 */
package MyClasses;

import Events.Event1;

import Interfaces.EventHandler_yo;

import android.os.AsyncTask;

/**
 * Runs background off the main thread, then done on the main thread.
 */
public class MyAsyncTask extends AsyncTask<Object, Object, Object> {
    EventHandler_yo background;
    EventHandler_yo done;

    public MyAsyncTask(EventHandler_yo background, EventHandler_yo done) {
        this.background = background;
        this.done = done;
    }

    @Override
    protected Object doInBackground(Object... params) {
        if (background != null)
            background.callback(new Event1(null));
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        if (done != null)
            done.callback(new Event1(o));
    }
}
