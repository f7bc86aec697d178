package kd.bos.form.runtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityOperation;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Stand-in for the platform's list view: the stored records of an entity that pass the list's
 * filters, with the list plug-ins bound in the entity's metadata. The common filter has a column
 * per field the metadata's {@code listFilters} names. The user chooses values in those columns,
 * opens their pickers, clicks links on rows, selects rows and runs operations on them. A business
 * exception of a list plug-in is shown to the user as an error, as the platform does.
 */
public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final BillList billList = new BillList();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private final Map<String, List<Object>> filterValues = new LinkedHashMap<>();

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
        billList.bind(this, "billlistap");
        type.getListFilters().forEach(field -> filterColumns.add(new CommonFilterColumn(field)));
        FilterContainerInitArgs init = new FilterContainerInitArgs(this, new FilterContainerInitEvent(this, filterColumns));
        shown(() -> listPlugins().forEach(plugin -> plugin.filterContainerInit(init)));
        for (FilterColumn column : filterColumns) {
            CommonFilterColumn common = (CommonFilterColumn) column;
            List<Object> values = common.getDefaultValues() != null ? common.getDefaultValues()
                    : common.getDefaultValue() != null ? List.of(common.getDefaultValue()) : List.of();
            filterValues.put(column.getFieldName(), new ArrayList<>(values));
        }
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
        List<QFilter> filters = new ArrayList<>();
        filterValues.forEach((field, values) -> {
            if (!values.isEmpty()) {
                filters.add(new QFilter(field, "in", values));
            }
        });
        return listed(type.getName(), ((ListShowParameter) parameter).getListFilterParameter(), filters);
    }

    /** The user chooses values in a common filter column (none: every value). */
    public void filter(String fieldName, Object... values) {
        if (!filterValues.containsKey(fieldName)) {
            throw new KDBizException("The list of " + type.getName() + " has no filter column " + fieldName + ".");
        }
        filterValues.put(fieldName, new ArrayList<>(Arrays.asList(values)));
    }

    /** The values chosen in a common filter column. */
    public List<Object> getFilterValues(String fieldName) {
        return filterValues.get(fieldName);
    }

    /** The values a common filter column offers to choose from. */
    public List<String> getFilterItems(String fieldName) {
        List<String> items = new ArrayList<>();
        for (FilterColumn column : filterColumns) {
            if (column.getFieldName().equals(fieldName)) {
                ((CommonFilterColumn) column).getComboItems().forEach(item -> items.add(item.getValue()));
            }
        }
        return items;
    }

    /** The user opens the picker (F7) of a filter column; the list plug-ins may narrow it. Returns the records it lists. */
    public List<DynamicObject> pickFilter(String fieldName) {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(this, fieldName);
        listPlugins().forEach(plugin -> plugin.filterContainerBeforeF7Select(event));
        String entity = ((BasedataProp) type.findProperty(fieldName)).getBaseEntityId();
        return Arrays.asList(BusinessDataServiceHelper.load(entity, "id", event.getCustomQFilters().toArray(new QFilter[0])));
    }

    /** The user clicks the link of a field on a row; unless a list plug-in handles it, the row's record opens. */
    public void clickLink(String fieldName, Object pkId) {
        billList.setFocusRowPkId(pkId);
        HyperLinkClickArgs args = new HyperLinkClickArgs(this, fieldName, new HyperLinkClickEvent(billList));
        listPlugins().forEach(plugin -> plugin.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(type.getName());
            bill.setPkId(pkId);
            showForm(bill);
        }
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

    /** The orgs chosen in the filter column of the entity's main org. */
    @Override
    public List<Long> getSelectedMainOrgIds() {
        List<Long> orgIds = new ArrayList<>();
        filterValues.forEach((field, values) -> {
            if (type.findProperty(field) instanceof MainOrgProp) {
                values.forEach(value -> orgIds.add(Long.valueOf(value.toString())));
            }
        });
        return orgIds;
    }

    @Override
    public void invokeOperation(String operationKey) {
        shown(() -> super.invokeOperation(operationKey));
    }

    private void shown(Runnable action) {
        try {
            action.run();
        } catch (KDBizException e) {
            showErrorNotification(e.getMessage());
        }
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
