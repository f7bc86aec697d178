package kd.bos.entity.property;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class OrgProp extends BasedataProp {
    public String getFilterControlType() {
        return "org";
    }
}
