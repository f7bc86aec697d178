package kd.bos.algo;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the platform type of this name: a row's values as an array or by column. */
public class RowUtil {
    public static Object[] toArray(Row row) {
        return ((ListRow) row).values.clone();
    }

    public static Map<String, Object> toMap(Row row) {
        ListRow listRow = (ListRow) row;
        Map<String, Object> map = new LinkedHashMap<>();
        Field[] fields = listRow.meta.getFields();
        for (int i = 0; i < fields.length; i++) {
            map.put(fields[i].getAlias(), listRow.values[i]);
        }
        return map;
    }
}
