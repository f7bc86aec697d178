package kd.bos.metadata.treebuilder;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class FormTreeBuilder {
    public static TreeNode buildDynamicPropertyTree(MainEntityType entityType, PropTreeBuildOption option) {
        throw new UnsupportedOperationException("FormTreeBuilder.buildDynamicPropertyTree");
    }
}
