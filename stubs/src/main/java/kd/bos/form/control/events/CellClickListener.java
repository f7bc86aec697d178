package kd.bos.form.control.events;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface CellClickListener {
    default void cellClick(CellClickEvent e) {
    }

    default void cellDoubleClick(CellClickEvent e) {
    }
}
