/*
 * A callback that receives an Event1; MyEventObj and MyAsyncTask call it.
 */
package Interfaces;

import Events.Event1;

public interface EventHandler_yo {
    void callback(Event1 event);
}
