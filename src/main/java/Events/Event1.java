package Events;

public class Event1 {
    public Object obj;
    public String tag;

    public Event1(Object obj, String tag) {
        this.obj = obj;
        this.tag = tag;
    }
}
