package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class PropTreeBuildOption {
    private final List<Class<?>> matchedClassTypes = new ArrayList<>();

    public PropTreeBuildOption() {
    }

    public void addMatchedClassTypes(Class<?> classType) {
        matchedClassTypes.add(classType);
    }

    public List<Class<?>> getMatchedClassTypes() {
        return matchedClassTypes;
    }
}
