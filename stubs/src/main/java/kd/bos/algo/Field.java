package kd.bos.algo;

import java.io.Serializable;

/** Stand-in for the platform type of this name: a column of a data set. */
public class Field implements Serializable {
    private final String alias;

    public Field(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
