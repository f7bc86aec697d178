package kd.bos.entity.property;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class DateProp extends DateTimeProp {
    private String filterControlType;

    public String getFilterControlType() {
        return filterControlType;
    }
}
