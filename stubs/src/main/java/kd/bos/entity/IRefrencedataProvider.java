package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface IRefrencedataProvider {
    void fillReferenceData(Object[] dataEntities, IDataEntityType dataEntityType);
}
