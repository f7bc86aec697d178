package kd.bos.entity;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BasedataEntityType extends MainEntityType {
    private String name;

    public BasedataEntityType() {
    }

    public void setName(String name) {
        this.name = name;
    }
}
