package kd.bos.form.control.events;

import java.util.EventObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ProgressEvent extends EventObject {
    private int progress;

    public ProgressEvent(Object source) {
        super(source);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
