package kd.bos.form.control;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class Label extends Control {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
