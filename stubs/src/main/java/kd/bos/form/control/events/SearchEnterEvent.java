package kd.bos.form.control.events;

import java.util.EventObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class SearchEnterEvent extends EventObject {
    private String text;

    public SearchEnterEvent(Object source) {
        super(source);
    }

    public SearchEnterEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
