package kd.bos.algo;

import java.io.Serializable;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface RowMeta extends Serializable {
    int getFieldIndex(String field);

    Field[] getFields();
}
