package kd.bos.form.field.events;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
