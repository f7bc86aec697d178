package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

/** Stand-in for the platform type of this name: a progress bar that asks its listeners for progress while started. */
public class ProgressBar extends Control {
    private final List<ProgresssListener> listeners = new ArrayList<>();
    private int percent;
    private boolean started;

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public int getPercent() {
        return percent;
    }

    public boolean isStarted() {
        return started;
    }

    /** One poll of the running bar, as the client makes it: the listeners report the progress. */
    public int poll() {
        ProgressEvent event = new ProgressEvent(this);
        listeners.forEach(listener -> listener.onProgress(event));
        percent = event.getProgress();
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
