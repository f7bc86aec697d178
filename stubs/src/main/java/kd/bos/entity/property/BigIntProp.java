package kd.bos.entity.property;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BigIntProp extends IntegerProp {
    @Override
    public Class<?> getPropertyType() {
        return Long.class;
    }
}
