package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;

/** Stand-in for the platform type of this name: the grid of an entry; it keeps cell styles and column properties and tells cell clicks to its listeners. */
public class EntryGrid extends Control {
    private final List<CellClickListener> listeners = new ArrayList<>();
    private final Map<String, Map<String, Object>> columnProperties = new HashMap<>();
    private List<CellStyle> cellStyle = new ArrayList<>();

    public void addCellClickListener(CellClickListener listener) {
        listeners.add(listener);
    }

    /** The user clicks a cell. */
    public void cellClick(String fieldKey, int row) {
        listeners.forEach(listener -> listener.cellClick(new CellClickEvent(this, fieldKey, row)));
    }

    public List<CellStyle> getCellStyle() {
        return cellStyle;
    }

    public Object getColumnProperty(String key, String property) {
        return columnProperties.getOrDefault(key, Map.of()).get(property);
    }

    public void setCellStyle(List<CellStyle> cellStyles) {
        this.cellStyle = cellStyles;
    }

    public void setColumnProperty(String key, String property, Object value) {
        columnProperties.computeIfAbsent(key, k -> new HashMap<>()).put(property, value);
    }
}
