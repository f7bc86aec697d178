package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

/** Stand-in for the platform type of this name: a tree of nodes; clicking focuses a node and checking marks nodes, both told to the listeners. */
public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();
    private final List<String> checkedNodeIds = new ArrayList<>();
    private String focusNodeId;
    private String shownNodeId;
    private boolean multi;

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        checkListeners.add(listener);
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    /** The user checks these nodes. */
    public void checkNodes(List<String> nodeIds) {
        checkedNodeIds.clear();
        checkedNodeIds.addAll(nodeIds);
        checkListeners.forEach(listener -> listener.treeNodeCheck(new TreeNodeCheckEvent(this)));
    }

    public void focusNode(TreeNode node) {
        focusNodeId = node.getId();
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public String getShownNodeId() {
        return shownNodeId;
    }

    public TreeView.TreeState getTreeState() {
        return new TreeState(new ArrayList<>(checkedNodeIds), focusNodeId);
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void showNode(String nodeId) {
        shownNodeId = nodeId;
    }

    /** A click on a node, by the user or the code: the node gets the focus and the listeners hear of it. */
    public void treeNodeClick(String parentId, String nodeId) {
        focusNodeId = nodeId;
        clickListeners.forEach(listener -> listener.treeNodeClick(new TreeNodeEvent(this, nodeId)));
    }

    public static class TreeState {
        private final List<String> checkedNodeIds;
        private final String focusNodeId;

        TreeState(List<String> checkedNodeIds, String focusNodeId) {
            this.checkedNodeIds = checkedNodeIds;
            this.focusNodeId = focusNodeId;
        }

        public List<String> getCheckedNodeIds() {
            return checkedNodeIds;
        }

        public String getFocusNodeId() {
            return focusNodeId;
        }
    }
}
