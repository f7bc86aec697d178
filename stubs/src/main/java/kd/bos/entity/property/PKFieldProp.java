package kd.bos.entity.property;

/** Stand-in for the platform type of this name: the primary key, a long or, for a few entities, a text. */
public class PKFieldProp extends FieldProp {
    private Class<?> propertyType = Long.class;

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Class<?> propertyType) {
        this.propertyType = propertyType;
    }
}
