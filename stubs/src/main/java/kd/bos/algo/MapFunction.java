package kd.bos.algo;

import java.io.Serializable;

/** Stand-in for the platform type of this name: only the members this module calls. */
public abstract class MapFunction implements Serializable {
    public abstract RowMeta getResultRowMeta();

    public abstract Object[] map(Row row);
}
