package kd.bos.ext.scmc.plugin.operation;

import kd.bos.ext.scmc.operation.entryrowop.model.EntryRowOpArgs;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface IEntryRowOpFormPlugin {
    default void calQtyTypeFields(EntryRowOpArgs args) {
    }
}
