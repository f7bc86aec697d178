package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface IDataModel {
    int[] batchCreateNewEntryRow(String entryKey, int rowCount);

    void beginInit();

    int createNewEntryRow(String entryKey);

    void deleteEntryData(String entryKey);

    void deleteEntryRows(String entryKey, int[] rowIndexes);

    void endInit();

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    int getEntryCurrentRowIndex(String entryKey);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryRowCount(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    Object getValue(String name);

    Object getValue(String name, int rowIndex);

    void setDataChanged(boolean dataChanged);

    void setItemValueByID(String name, Object pkValue, int rowIndex);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int rowIndex);
}
