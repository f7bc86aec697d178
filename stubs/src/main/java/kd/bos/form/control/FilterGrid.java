package kd.bos.form.control;

import java.util.List;
import java.util.Map;
import kd.bos.entity.filter.FilterCondition;

/** Stand-in for the platform type of this name: a condition editor over an entity's fields; the user's condition is its state. */
public class FilterGrid extends Control {
    private String entityNumber;
    private FilterCondition filterCondition;
    private List<Map<String,Object>> fieldColumns;

    public void SetValue(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }

    public FilterGrid.FilterGridState getFilterGridState() {
        return new FilterGridState(filterCondition);
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public List<Map<String,Object>> getFieldColumns() {
        return fieldColumns;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setFieldColumns(List<Map<String,Object>> fieldColumns) {
        this.fieldColumns = fieldColumns;
    }

    public void setFilterColumns(List<Map<String,Object>> filterColumns) {
        this.fieldColumns = filterColumns;
    }

    public static class FilterGridState {
        private final FilterCondition filterCondition;

        FilterGridState(FilterCondition filterCondition) {
            this.filterCondition = filterCondition;
        }

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
