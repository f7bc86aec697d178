package kd.bos.dataentity.entity;

import java.io.Serializable;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class DataEntityState implements Serializable {
    private boolean changed;

    public boolean isChanged() {
        return changed;
    }
}
