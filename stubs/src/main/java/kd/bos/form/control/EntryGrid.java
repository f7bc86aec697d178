package kd.bos.form.control;

import java.util.List;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.events.CellClickListener;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class EntryGrid extends Control {
    private List<CellStyle> cellStyle;

    public void addCellClickListener(CellClickListener listener) {
        throw new UnsupportedOperationException("EntryGrid.addCellClickListener");
    }

    public void setCellStyle(List<CellStyle> cellStyles) {
        this.cellStyle = cellStyles;
    }

    public void setColumnProperty(String key, String property, Object value) {
        throw new UnsupportedOperationException("EntryGrid.setColumnProperty");
    }
}
