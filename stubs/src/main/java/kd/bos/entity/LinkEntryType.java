package kd.bos.entity;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class LinkEntryType extends EntryType {

}
