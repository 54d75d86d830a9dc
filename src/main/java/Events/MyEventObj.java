package Events;

import Interfaces.EventHandler_yo;

import Listner_you.Listner;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag based events: handlers listen on a tag, myCallback calls every handler on that tag.
 */
public class MyEventObj {
    List<Listner> listners = new ArrayList<>();

    public Listner addEventListner(String tag, EventHandler_yo handler) {
        Listner l = new Listner(tag, handler);
        listners.add(l);
        return l;
    }

    public void removeEventListner(Listner l) {
        if (l != null) {
            listners.remove(l);
        }
    }

    public void removeAllListners() {
        listners.clear();
    }

    public void myCallback(Object obj, String tag) {
        // handlers may add or remove listeners while they are called
        List<Listner> ls = new ArrayList<>(listners);
        for (int i = 0; i < ls.size(); i++) {
            Listner l = ls.get(i);
            if (l.tag.equals(tag) && listners.contains(l)) {
                l.handler.callback(new Event1(obj));
            }
        }
    }
}
