package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;

/** Stand-in for the platform type of this name: a base-data field whose picker and detail view ask their listeners first. */
public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> selectListeners = new ArrayList<>();
    private final List<Consumer<BeforeF7ViewDetailEvent>> viewDetailListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        selectListeners.add(listener);
    }

    public void addBeforeF7ViewDetailListener(Consumer<BeforeF7ViewDetailEvent> listener) {
        viewDetailListeners.add(listener);
    }

    /** Tells the listeners that the picker opens; they add filters or cancel it. */
    public void fireBeforeF7Select(BeforeF7SelectEvent event) {
        selectListeners.forEach(listener -> listener.beforeF7Select(event));
    }

    /** Tells the listeners that the detail view opens; they may cancel it. */
    public void fireBeforeF7ViewDetail(BeforeF7ViewDetailEvent event) {
        viewDetailListeners.forEach(listener -> listener.accept(event));
    }
}
