package kd.bos.form.control;

import kd.bos.form.control.events.ProgresssListener;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ProgressBar extends Control {
    private int percent;

    public void addProgressListener(ProgresssListener listener) {
        throw new UnsupportedOperationException("ProgressBar.addProgressListener");
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void start() {
        throw new UnsupportedOperationException("ProgressBar.start");
    }

    public void stop() {
        throw new UnsupportedOperationException("ProgressBar.stop");
    }
}
