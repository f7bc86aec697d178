package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserService;

/** Stand-in for the platform type of this name: only the members this module calls. */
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
        throw new UnsupportedOperationException("FilterBuilder.buildFilter");
    }

    public void buildFilter(boolean isHandleDefaultValue) {
        throw new UnsupportedOperationException("FilterBuilder.buildFilter");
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
