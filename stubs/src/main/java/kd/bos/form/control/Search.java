package kd.bos.form.control;

import kd.bos.form.control.events.SearchEnterListener;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class Search extends Control {
    public void addEnterListener(SearchEnterListener listener) {
        throw new UnsupportedOperationException("Search.addEnterListener");
    }
}
