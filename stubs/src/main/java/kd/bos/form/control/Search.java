package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

/** Stand-in for the platform type of this name: a search box; pressing Enter tells its listeners. */
public class Search extends Control {
    private final List<SearchEnterListener> listeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        listeners.add(listener);
    }

    /** The user types a text and presses Enter. */
    public void enter(String text) {
        listeners.forEach(listener -> listener.search(new SearchEnterEvent(this, text)));
    }
}
