package kd.bos.entity.botp.plugin;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;

/** Stand-in for the platform type of this name: only the members this module calls. */
public abstract class AbstractConvertPlugIn {
    private MainEntityType tgtMainType;

    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
    }

    public MainEntityType getTgtMainType() {
        return tgtMainType;
    }
}
