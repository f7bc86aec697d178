package kd.bos.designer.botp;

import kd.bos.entity.MainEntityType;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BillTreeBuildParameter {
    private boolean onlyPhysicsField;
    private MainEntityType entityType;

    public BillTreeBuildParameter(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setOnlyPhysicsField(boolean onlyPhysicsField) {
        this.onlyPhysicsField = onlyPhysicsField;
    }
}
