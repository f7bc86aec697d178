package kd.bos.entity;

/** Stand-in for the platform type of this name: the type of a base-data entity. */
public class BasedataEntityType extends MainEntityType {

    public BasedataEntityType() {
    }
}
