package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;

/**
 * Stand-in for the platform type of this name: a reference to a base-data record. The value is
 * the record; its primary key is kept beside it under the property {@code <name>_id}.
 */
public class BasedataProp extends DynamicProperty {
    private String baseEntityId;
    private BasedataEntityType complexType;
    private boolean mustInput;
    private DynamicProperty refIdProp;

    public BasedataProp() {
    }

    /** The filter the field's own settings put on its picker; no field here sets one, so it builds to no filter. */
    public FilterBuilder buildCoreFilter(IDataModel model) {
        FilterBuilder builder = new FilterBuilder(EntityMetadataCache.getDataEntityType(baseEntityId), new FilterCondition());
        builder.buildFilter();
        return builder;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public BasedataEntityType getComplexType() {
        return complexType;
    }

    public void setComplexType(BasedataEntityType complexType) {
        this.complexType = complexType;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The property {@code <name>_id} that holds the referenced record's primary key. */
    public DynamicProperty getRefIdProp() {
        return refIdProp;
    }

    public void setRefIdProp(DynamicProperty refIdProp) {
        this.refIdProp = refIdProp;
    }

    @Override
    public Class<?> getPropertyType() {
        return DynamicObject.class;
    }
}
