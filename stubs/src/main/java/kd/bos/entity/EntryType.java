package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Stand-in for the platform type of this name: the row type of an entry, with its sequence property. */
public class EntryType extends EntityType {

    public IDataEntityProperty getSeqProperty() {
        return getProperty("seq");
    }
}
