package kd.bos.entity.datamodel;

import java.io.Serializable;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ListSelectedRow implements Serializable {
    /**
     * The bill number can be set but not read here, unlike the platform class, which has
     * getBillNo.
     */
    private String billNo;
    private String entryEntityKey;
    private Object entryPrimaryKeyValue;
    private Object primaryKeyValue;

    public ListSelectedRow() {
    }

    public String getEntryEntityKey() {
        return entryEntityKey;
    }

    public Object getEntryPrimaryKeyValue() {
        return entryPrimaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setEntryEntityKey(String entryEntityKey) {
        this.entryEntityKey = entryEntityKey;
    }

    public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }
}
