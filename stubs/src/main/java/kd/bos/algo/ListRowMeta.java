package kd.bos.algo;

import java.util.Arrays;

/** Part of the stand-in: the columns of an in-memory data set, found by name. */
class ListRowMeta implements RowMeta {
    private final Field[] fields;

    ListRowMeta(String[] aliases) {
        fields = Arrays.stream(aliases).map(Field::new).toArray(Field[]::new);
    }

    @Override
    public int getFieldIndex(String field) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getAlias().equalsIgnoreCase(field)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No field " + field + " in " + Arrays.toString(aliases()));
    }

    @Override
    public Field[] getFields() {
        return fields;
    }

    String[] aliases() {
        return Arrays.stream(fields).map(Field::getAlias).toArray(String[]::new);
    }

    static String[] aliases(RowMeta meta) {
        return Arrays.stream(meta.getFields()).map(Field::getAlias).toArray(String[]::new);
    }
}
