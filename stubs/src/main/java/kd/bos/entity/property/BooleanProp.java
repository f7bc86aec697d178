package kd.bos.entity.property;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BooleanProp extends FieldProp {
    @Override
    public Class<?> getPropertyType() {
        return Boolean.class;
    }
}
