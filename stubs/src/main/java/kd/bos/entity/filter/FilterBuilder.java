package kd.bos.entity.filter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserService;

/**
 * Stand-in for the platform type of this name: turns a filter condition over an entity into a
 * {@link QFilter}, the same filter as script text ({@link #buildFilterScript()}) and a readable
 * text with the fields' captions ({@link #getFilterString()}). Rows are joined left to right, each
 * by its own logic to the next, with their brackets.
 */
public class FilterBuilder {
    private UserService userService;
    private MainEntityType entityType;
    private FilterCondition filterCondition;
    private boolean isRefQuery;
    private String filterString;
    private String filterScript;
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
        buildFilter(true);
    }

    public void buildFilter(boolean isHandleDefaultValue) {
        Map<String, String> captions = new HashMap<>();
        for (Map<String, Object> column : EntityTypeUtil.getInstance().getFilterColumns(entityType)) {
            captions.put((String) column.get("fieldName"), (String) column.get("caption"));
        }
        StringBuilder script = new StringBuilder();
        StringBuilder text = new StringBuilder();
        List<SimpleFilterRow> rows = filterCondition == null ? null : filterCondition.getFilterRow();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            SimpleFilterRow row = rows.get(i);
            String caption = captions.get(row.getFieldName());
            if (caption == null) {
                throw new KDBizException("Entity " + entityType.getName() + " has no field " + row.getFieldName() + " to filter on.");
            }
            String cp = row.getCompareType().trim().toLowerCase();
            List<String> values = row.getValue() == null ? List.of() : row.getValue();
            Object value = cp.endsWith("in") ? values : values.isEmpty() ? null : values.get(0);
            String join = i == rows.size() - 1 ? "" : "1".equals(row.getLogic()) ? " or " : " and ";
            script.append(bracket(row.getLeftBracket())).append(new QFilter(row.getFieldName(), cp, value))
                    .append(bracket(row.getRightBracket())).append(join);
            text.append(bracket(row.getLeftBracket())).append(caption).append(' ').append(cp)
                    .append(cp.startsWith("is") ? "" : " " + String.join(",", values)).append(bracket(row.getRightBracket())).append(join);
        }
        filterScript = script.toString();
        filterString = text.toString();
        qFilter = filterScript.isEmpty() ? null : QFilter.of(filterScript);
    }

    private static String bracket(String bracket) {
        return bracket == null ? "" : bracket;
    }

    public String[] buildFilterScript() {
        return new String[] {filterScript};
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
