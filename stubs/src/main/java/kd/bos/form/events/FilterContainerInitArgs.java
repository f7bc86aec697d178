package kd.bos.form.events;

import java.util.EventObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class FilterContainerInitArgs extends EventObject {
    private FilterContainerInitEvent filterContainerInitEvent;

    public FilterContainerInitArgs(Object source) {
        super(source);
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return filterContainerInitEvent;
    }
}
