package kd.bos.form;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class OpenStyle {
    private ShowType showType;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
