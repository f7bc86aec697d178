package kd.bos.form.events;

import java.util.EventObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class HyperLinkClickEvent extends EventObject {
    public HyperLinkClickEvent(Object source) {
        super(source);
    }
}
