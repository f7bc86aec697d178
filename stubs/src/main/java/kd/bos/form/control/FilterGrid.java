package kd.bos.form.control;

import java.util.List;
import java.util.Map;
import kd.bos.entity.filter.FilterCondition;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class FilterGrid extends Control {
    private String entityNumber;
    private FilterGrid.FilterGridState filterGridState;

    public void SetValue(FilterCondition filterCondition) {
        throw new UnsupportedOperationException("FilterGrid.SetValue");
    }

    public FilterGrid.FilterGridState getFilterGridState() {
        return filterGridState;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setFieldColumns(List<Map<String,Object>> fieldColumns) {
        throw new UnsupportedOperationException("FilterGrid.setFieldColumns");
    }

    public void setFilterColumns(List<Map<String,Object>> filterColumns) {
        throw new UnsupportedOperationException("FilterGrid.setFilterColumns");
    }

    public static class FilterGridState {
        private FilterCondition filterCondition;

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
