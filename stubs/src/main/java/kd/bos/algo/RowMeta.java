package kd.bos.algo;

import java.io.Serializable;

/** Stand-in for the platform type of this name: the columns of a data set. */
public interface RowMeta extends Serializable {
    int getFieldIndex(String field);

    Field[] getFields();
}
