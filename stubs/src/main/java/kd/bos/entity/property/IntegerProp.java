package kd.bos.entity.property;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class IntegerProp extends DecimalProp {
    @Override
    public Class<?> getPropertyType() {
        return Integer.class;
    }
}
