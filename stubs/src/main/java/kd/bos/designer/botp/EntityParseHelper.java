package kd.bos.designer.botp;

import kd.bos.entity.tree.TreeNode;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class EntityParseHelper {
    public static TreeNode buildBillTreeNodes(BillTreeBuildParameter parameter) {
        throw new UnsupportedOperationException("EntityParseHelper.buildBillTreeNodes");
    }
}
