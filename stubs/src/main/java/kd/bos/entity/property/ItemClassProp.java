package kd.bos.entity.property;

/**
 * Stand-in for the platform type of this name: a reference to a record of the entity that the
 * record's type field ({@link ItemClassTypeProp}) holds.
 */
public class ItemClassProp extends BasedataProp {
    private String typePropName;

    public String getTypePropName() {
        return typePropName;
    }

    public void setTypePropName(String typePropName) {
        this.typePropName = typePropName;
    }
}
