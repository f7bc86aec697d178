package kd.bos.entity.filter;

import java.util.List;
import java.util.Objects;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserService;

/**
 * Stand-in for the platform type of this name: turns the rows of a filter condition into one
 * {@code QFilter} over the entity's field paths, keeping the rows' brackets and and/or.
 */
public class FilterBuilder {
    private UserService userService;
    private MainEntityType entityType;
    private FilterCondition filterCondition;
    private boolean isRefQuery;
    private String filterString;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition) {
        this.entityType = entityType;
        this.filterCondition = filterCondition;
    }

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition, boolean isRefQuery) {
        this.entityType = entityType;
        this.filterCondition = filterCondition;
        this.isRefQuery = isRefQuery;
    }

    public void buildFilter() {
        StringBuilder text = new StringBuilder();
        List<SimpleFilterRow> rows = filterCondition == null ? null : filterCondition.getFilterRow();
        String logic = null;
        for (SimpleFilterRow row : rows == null ? List.<SimpleFilterRow>of() : rows) {
            if (text.length() > 0) {
                text.append("1".equals(logic) ? " or " : " and ");
            }
            logic = row.getLogic();
            List<Object> values = row.getValue() == null ? List.of() : row.getValue();
            String cp = row.getCompareType() == null ? "=" : row.getCompareType();
            cp = values.size() > 1 && !cp.endsWith("in") ? "in" : cp;
            Object value = cp.endsWith("in") ? values : values.isEmpty() ? null : values.get(0);
            text.append(Objects.toString(row.getLeftBracket(), "")).append('(')
                    .append(new QFilter(row.getFieldName(), cp, value))
                    .append(')').append(Objects.toString(row.getRightBracket(), ""));
        }
        qFilter = QFilter.of(text.length() == 0 ? "1 = 1" : text.toString());
        filterString = qFilter.toString();
    }

    public void buildFilter(boolean isHandleDefaultValue) {
        buildFilter();
    }

    public String[] buildFilterScript() {
        throw new UnsupportedOperationException("FilterBuilder.buildFilterScript");
    }

    public String getFilterString() {
        return filterString;
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }
}
