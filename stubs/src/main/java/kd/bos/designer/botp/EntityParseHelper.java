package kd.bos.designer.botp;

import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.treebuilder.EntityFieldTreeBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class EntityParseHelper {
    /** The field tree a filter dialog offers on a bill: entry fields named {@code entry.key}, as filter columns name them. */
    public static TreeNode buildBillTreeNodes(BillTreeBuildParameter parameter) {
        EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
        option.setIncludeEntryEntityAsKeyPrefix(true);
        option.setIncludeBDRefProp(false);
        return FormTreeBuilder.buildDynamicPropertyTree(parameter.getEntityType(), option);
    }
}
