package kd.bos.form.runtime;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;

/**
 * Stand-in for the platform's data model of an open form: the record the form edits, its entry
 * rows and the current row of each entry. A changed value is told to the form's plug-ins
 * ({@code propertyChanged}), and so is a new row ({@code afterAddRow}), except between
 * {@link #beginInit()} and {@link #endInit()}.
 */
public class DataModel implements IDataModel {
    private final FormView view;
    private final MainEntityType type;
    private DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initDepth;
    private boolean dataChanged;

    DataModel(FormView view, MainEntityType type, DynamicObject data) {
        this.view = view;
        this.type = type;
        this.data = data;
    }

    void setData(DynamicObject data) {
        this.data = data;
        currentRows.clear();
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    /** Makes a row of an entry the current one, as a user's focus does. */
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
        IDataEntityType parent = entryProp(entryKey).getParent();
        if (parent != type) {
            currentRows.putIfAbsent(parent.getName(), 0);
        }
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[rowCount];
        RowDataEntity[] added = new RowDataEntity[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows.addNew();
            indexes[i] = rows.size() - 1;
            added[i] = new RowDataEntity(indexes[i]);
        }
        if (rowCount > 0) {
            currentRows.put(entryKey, indexes[rowCount - 1]);
        }
        if (initDepth == 0) {
            view.fireAfterAddRow(new AfterAddRowEventArgs(this, entryProp(entryKey), added));
        }
        return indexes;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return batchCreateNewEntryRow(entryKey, 1)[0];
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.put(entryKey, -1);
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            rows.remove(sorted[i]);
        }
        renumber(rows);
        currentRows.put(entryKey, rows.isEmpty() ? -1 : Math.min(getEntryCurrentRowIndex(entryKey), rows.size() - 1));
    }

    /** Numbers the rows of an entry 1, 2, ... in their order. */
    static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    @Override
    public void endInit() {
        initDepth--;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * includeEntry is ignored here and the whole record always comes back; the platform leaves the
     * entry rows out unless it is true.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, getEntryEntity(entryKey).isEmpty() ? -1 : 0);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        EntryProp entry = entryProp(entryKey);
        return owner(entry.getParent(), -1).getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public Object getValue(String name) {
        return getValue(name, -1);
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        DynamicProperty property = property(name);
        DynamicObject owner = owner(property.getParent(), rowIndex);
        return owner == null ? null : owner.get(property);
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    @Override
    public void setItemValueByID(String name, Object pkValue, int rowIndex) {
        setValue(name, pkValue, rowIndex);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        DynamicProperty property = property(name);
        int row = property.getParent() == type ? 0 : rowIndex < 0 ? getEntryCurrentRowIndex(property.getParent().getName()) : rowIndex;
        DynamicObject owner = owner(property.getParent(), row);
        if (owner == null) {
            throw new KDBizException("Row " + row + " of " + property.getParent().getName() + " does not exist.");
        }
        Object oldValue = owner.get(property);
        owner.set(property, value);
        Object newValue = owner.get(property);
        dataChanged = true;
        if (initDepth == 0 && !same(oldValue, newValue)) {
            ChangeData change = new ChangeData(row, oldValue, newValue);
            view.firePropertyChanged(new PropertyChangedArgs(this, property, new ChangeData[] {change}));
        }
    }

    private static boolean same(Object oldValue, Object newValue) {
        if (oldValue instanceof DynamicObject && newValue instanceof DynamicObject) {
            return ((DynamicObject) oldValue).getPkValue().equals(((DynamicObject) newValue).getPkValue());
        }
        if (oldValue instanceof BigDecimal && newValue instanceof BigDecimal) {
            return ((BigDecimal) oldValue).compareTo((BigDecimal) newValue) == 0;
        }
        return oldValue == null ? newValue == null : oldValue.equals(newValue);
    }

    private DynamicProperty property(String name) {
        DynamicProperty property = (DynamicProperty) type.findProperty(name);
        if (property == null) {
            throw new KDBizException("Form " + type.getName() + " has no field " + name + ".");
        }
        return property;
    }

    private EntryProp entryProp(String entryKey) {
        DynamicProperty property = property(entryKey);
        if (!(property instanceof EntryProp)) {
            throw new KDBizException(entryKey + " is not an entry of " + type.getName() + ".");
        }
        return (EntryProp) property;
    }

    /** The header, or the row of an entry (the current row when none is given) that holds fields of that entity. */
    private DynamicObject owner(IDataEntityType entity, int rowIndex) {
        if (entity == type) {
            return data;
        }
        int row = rowIndex < 0 ? getEntryCurrentRowIndex(entity.getName()) : rowIndex;
        return getEntryRowEntity(entity.getName(), row);
    }
}
