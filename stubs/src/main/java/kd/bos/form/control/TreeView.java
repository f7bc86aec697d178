package kd.bos.form.control;

import java.util.List;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class TreeView extends Control {
    private boolean multi;
    private TreeView.TreeState treeState;

    public void addNode(TreeNode node) {
        throw new UnsupportedOperationException("TreeView.addNode");
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        throw new UnsupportedOperationException("TreeView.addTreeNodeCheckListener");
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        throw new UnsupportedOperationException("TreeView.addTreeNodeClickListener");
    }

    public void focusNode(TreeNode node) {
        throw new UnsupportedOperationException("TreeView.focusNode");
    }

    public TreeView.TreeState getTreeState() {
        return treeState;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void showNode(String nodeId) {
        throw new UnsupportedOperationException("TreeView.showNode");
    }

    public void treeNodeClick(String parentId, String nodeId) {
        throw new UnsupportedOperationException("TreeView.treeNodeClick");
    }

    public static class TreeState {
        private List<String> checkedNodeIds;
        private String focusNodeId;

        public List<String> getCheckedNodeIds() {
            return checkedNodeIds;
        }

        public String getFocusNodeId() {
            return focusNodeId;
        }
    }
}
