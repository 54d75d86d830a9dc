/*
 * Pairs a tag with its handler; MyEventObj calls the handler when myCallback gets an equal tag.
 */
package Listner_you;

import Interfaces.EventHandler_yo;

public class Listner {
    public String tag;
    public EventHandler_yo handler;

    public Listner(String tag, EventHandler_yo handler) {
        this.tag = tag;
        this.handler = handler;
    }
}
