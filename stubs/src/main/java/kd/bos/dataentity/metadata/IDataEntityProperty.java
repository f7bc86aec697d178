package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface IDataEntityProperty {
    LocaleString getDisplayName();

    String getName();

    IDataEntityType getParent();

    void setValue(Object dataEntity, Object value);
}
