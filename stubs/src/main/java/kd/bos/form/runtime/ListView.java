package kd.bos.form.runtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityOperation;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Stand-in for the platform's list view: the stored records of an entity that pass the list's
 * filters, with the list plug-ins bound in the entity's metadata. The user selects rows and runs
 * operations on them.
 */
public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    ListView(ListShowParameter parameter, FormView parent) {
        super(parameter, parent);
    }

    @Override
    protected String formOf(FormShowParameter parameter) {
        String billFormId = ((ListShowParameter) parameter).getBillFormId();
        return billFormId == null ? parameter.getFormId() : billFormId;
    }

    @Override
    protected List<String> pluginClasses() {
        return type.getListPlugins();
    }

    @Override
    protected void start() {
        super.start();
        SetFilterEvent filter = new SetFilterEvent(this);
        listPlugins().forEach(plugin -> plugin.setFilter(filter));
        ((ListShowParameter) parameter).getListFilterParameter().getQFilters().addAll(filter.getQFilters());
    }

    protected List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        plugins.forEach(plugin -> list.add((AbstractListPlugin) plugin));
        return list;
    }

    /** The records the list shows: those stored that pass its filters. */
    public List<DynamicObject> getRows() {
        List<QFilter> filters = new ArrayList<>(((ListShowParameter) parameter).getListFilterParameter().getQFilters());
        QFilter filter = ((ListShowParameter) parameter).getListFilterParameter().getFilter();
        if (filter != null) {
            filters.add(filter);
        }
        return Arrays.asList(BusinessDataServiceHelper.load(type.getName(), "id", filters.toArray(new QFilter[0])));
    }

    /** The user selects these records. */
    public void select(Object... pkIds) {
        selectedRows.clear();
        for (Object pkId : pkIds) {
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(pkId);
            selectedRows.add(row);
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The main orgs (the entity's {@code MainOrgProp} field) of the selected records, each once. */
    @Override
    public List<Long> getSelectedMainOrgIds() {
        Set<Long> orgIds = new LinkedHashSet<>();
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof MainOrgProp && !selectedRows.isEmpty()) {
                for (DynamicObject row : BusinessDataServiceHelper.load(type.getName(), property.getName(),
                        new QFilter[] {new QFilter("id", "in", selectedRows.getPrimaryKeyValues())})) {
                    orgIds.add(row.getLong(property.getName() + "_id"));
                }
            }
        }
        return new ArrayList<>(orgIds);
    }

    @Override
    protected ListSelectedRowCollection selectedRows() {
        return selectedRows;
    }

    /** The entity's operation on the selected records; a refresh only reads the list again. */
    @Override
    protected OperationResult operate(String operationKey) {
        EntityOperation operation = type.getOperations().get(operationKey);
        if (operation == null || "refresh".equals(operation.getAction())) {
            return null;
        }
        return OperationServiceHelper.executeOperate(operationKey, type.getName(), selectedRows.getPrimaryKeyValues(), OperateOption.create());
    }
}
