package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the platform type of this name: the fields an operation plug-in asks to have loaded. */
public class PreparePropertysEventArgs {
    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
