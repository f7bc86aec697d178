package kd.bos.dataentity.metadata;

import java.util.ArrayList;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    public IDataEntityProperty get(String name) {
        throw new UnsupportedOperationException("DataEntityPropertyCollection.get");
    }
}
