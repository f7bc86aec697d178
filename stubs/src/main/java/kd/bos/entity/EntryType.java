package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class EntryType extends EntityType {
    private IDataEntityProperty seqProperty;

    public IDataEntityProperty getSeqProperty() {
        return seqProperty;
    }
}
