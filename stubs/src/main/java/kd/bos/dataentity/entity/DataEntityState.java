package kd.bos.dataentity.entity;

import java.io.Serializable;

/** Stand-in for the platform type of this name: whether a data entity was changed since it was made or loaded. */
public class DataEntityState implements Serializable {
    private boolean changed;

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
