package kd.bos.metadata.treebuilder;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class PropTreeBuildOption {
    public PropTreeBuildOption() {
    }

    public void addMatchedClassTypes(Class<?> classType) {
        throw new UnsupportedOperationException("PropTreeBuildOption.addMatchedClassTypes");
    }
}
