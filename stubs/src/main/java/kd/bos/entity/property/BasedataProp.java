package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterBuilder;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BasedataProp extends DynamicProperty {
    private String baseEntityId;
    private BasedataEntityType complexType;
    private boolean mustInput;

    public BasedataProp() {
    }

    public FilterBuilder buildCoreFilter(IDataModel model) {
        throw new UnsupportedOperationException("BasedataProp.buildCoreFilter");
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setComplexType(BasedataEntityType complexType) {
        this.complexType = complexType;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
