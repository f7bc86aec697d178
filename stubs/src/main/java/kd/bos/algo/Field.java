package kd.bos.algo;

import java.io.Serializable;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class Field implements Serializable {
    private String alias;

    public String getAlias() {
        return alias;
    }
}
