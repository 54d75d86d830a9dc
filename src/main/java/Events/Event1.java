/*
 * Carries one payload of any type to an EventHandler_yo callback.
 */
package Events;

public class Event1 {
    public Object obj;

    public Event1(Object obj) {
        this.obj = obj;
    }
}
