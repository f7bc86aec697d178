package kd.bos.form.control.events;

import java.util.EventObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class TreeNodeCheckEvent extends EventObject {
    public TreeNodeCheckEvent(Object source) {
        super(source);
    }
}
