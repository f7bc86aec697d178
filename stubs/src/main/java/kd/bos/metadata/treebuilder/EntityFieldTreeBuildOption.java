package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class EntityFieldTreeBuildOption extends PropTreeBuildOption {
    private boolean includeBDRefProp;
    private boolean includeEntryEntityAsKeyPrefix;
    private boolean includePKField;
    private IDataEntityProperty matchedProperty;

    public EntityFieldTreeBuildOption() {
    }

    public void setIncludeBDRefProp(boolean includeBDRefProp) {
        this.includeBDRefProp = includeBDRefProp;
    }

    public void setIncludeEntryEntityAsKeyPrefix(boolean includeEntryEntityAsKeyPrefix) {
        this.includeEntryEntityAsKeyPrefix = includeEntryEntityAsKeyPrefix;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    public void setMatchedProperty(IDataEntityProperty matchedProperty) {
        this.matchedProperty = matchedProperty;
    }

    boolean isIncludeBDRefProp() {
        return includeBDRefProp;
    }

    boolean isIncludeEntryEntityAsKeyPrefix() {
        return includeEntryEntityAsKeyPrefix;
    }

    boolean isIncludePKField() {
        return includePKField;
    }

    IDataEntityProperty getMatchedProperty() {
        return matchedProperty;
    }
}
