package kd.bos.entity.property;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class LargeTextProp extends TextProp {
    public String getClientType() {
        return "largeText";
    }
}
