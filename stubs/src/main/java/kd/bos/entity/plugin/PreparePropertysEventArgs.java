package kd.bos.entity.plugin;

import java.util.List;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class PreparePropertysEventArgs {
    private List<String> fieldKeys;

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
