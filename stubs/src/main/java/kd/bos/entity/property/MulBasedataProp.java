package kd.bos.entity.property;

/**
 * Stand-in for the platform type of this name: a multi-select base-data field, kept as rows whose
 * {@code fbasedataid} refers to the chosen records.
 */
public class MulBasedataProp extends EntryProp {
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
