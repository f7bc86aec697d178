package kd.bos.entity.botp.plugin;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;

/** Stand-in for the platform type of this name: a conversion plug-in bound to a conversion rule. */
public abstract class AbstractConvertPlugIn {
    private MainEntityType tgtMainType;

    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
    }

    public MainEntityType getTgtMainType() {
        return tgtMainType;
    }

    /** Set by the conversion engine before the events. */
    public void setTgtMainType(MainEntityType tgtMainType) {
        this.tgtMainType = tgtMainType;
    }
}
