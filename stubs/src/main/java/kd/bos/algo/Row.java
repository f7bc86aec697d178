package kd.bos.algo;

import java.math.BigDecimal;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface Row {
    Object get(String field);

    BigDecimal getBigDecimal(String field);

    Boolean getBoolean(String field);

    Long getLong(String field);

    String getString(String field);
}
