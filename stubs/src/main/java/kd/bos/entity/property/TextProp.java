package kd.bos.entity.property;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class TextProp extends FieldProp {
    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }
}
