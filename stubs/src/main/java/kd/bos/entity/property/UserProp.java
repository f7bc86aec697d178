package kd.bos.entity.property;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class UserProp extends BasedataProp {
    public String getFilterControlType() {
        return "user";
    }
}
