package kd.bos.form.events;

import java.util.EventObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class FilterContainerInitArgs extends EventObject {
    private final FilterContainerInitEvent filterContainerInitEvent;

    public FilterContainerInitArgs(Object source, FilterContainerInitEvent filterContainerInitEvent) {
        super(source);
        this.filterContainerInitEvent = filterContainerInitEvent;
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return filterContainerInitEvent;
    }
}
