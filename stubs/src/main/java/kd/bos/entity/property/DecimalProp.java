package kd.bos.entity.property;

import java.math.BigDecimal;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class DecimalProp extends FieldProp {
    @Override
    public Class<?> getPropertyType() {
        return BigDecimal.class;
    }
}
