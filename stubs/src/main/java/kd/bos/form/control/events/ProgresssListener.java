package kd.bos.form.control.events;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface ProgresssListener {
    void onProgress(ProgressEvent evt);
}
