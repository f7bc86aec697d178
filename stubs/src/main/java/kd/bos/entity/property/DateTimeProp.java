package kd.bos.entity.property;

import java.util.Date;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class DateTimeProp extends FieldProp {
    @Override
    public Class<?> getPropertyType() {
        return Date.class;
    }
}
