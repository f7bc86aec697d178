package kd.bos.form.field;

import java.util.function.Consumer;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BasedataEdit extends FieldEdit {
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        throw new UnsupportedOperationException("BasedataEdit.addBeforeF7SelectListener");
    }

    public void addBeforeF7ViewDetailListener(Consumer<BeforeF7ViewDetailEvent> listener) {
        throw new UnsupportedOperationException("BasedataEdit.addBeforeF7ViewDetailListener");
    }
}
