package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class AfterFieldMappingEventArgs {
    private ExtendedDataEntitySet targetExtDataEntitySet;

    public ExtendedDataEntitySet getTargetExtDataEntitySet() {
        return targetExtDataEntitySet;
    }

    public void setTargetExtDataEntitySet(ExtendedDataEntitySet targetExtDataEntitySet) {
        this.targetExtDataEntitySet = targetExtDataEntitySet;
    }
}
