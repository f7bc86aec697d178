package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ORM {
    public static ORM create() {
        throw new UnsupportedOperationException("ORM.create");
    }

    public long genLongId(String entityNumber) {
        throw new UnsupportedOperationException("ORM.genLongId");
    }

    public long[] genLongIds(IDataEntityType dataEntityType, int count) {
        throw new UnsupportedOperationException("ORM.genLongIds");
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        throw new UnsupportedOperationException("ORM.query");
    }
}
