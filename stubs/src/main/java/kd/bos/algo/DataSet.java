package kd.bos.algo;

import java.util.Iterator;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    DataSet addField(String expression, String alias);

    DataSet addFields(String[] expressions, String[] aliases);

    void close();

    DataSet copy();

    DataSet filter(String expression);

    RowMeta getRowMeta();

    DataSet map(MapFunction mapFunction);

    DataSet orderBy(String[] fields);

    DataSet select(String[] fields);

    DataSet union(DataSet dataSet);
}
