package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class TreeNode implements Serializable {
    private boolean checkable;
    private boolean isOpened;
    private String text;
    private String parentId;
    private String id;
    private List<TreeNode> children;
    private String parentid;

    public TreeNode(String parentId, String id, String text) {
        this.parentId = parentId;
        this.id = id;
        this.text = text;
    }

    public void addChild(TreeNode child) {
        throw new UnsupportedOperationException("TreeNode.addChild");
    }

    public void addChildren(List<TreeNode> children) {
        throw new UnsupportedOperationException("TreeNode.addChildren");
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public String getId() {
        return id;
    }

    public String getParentid() {
        return parentid;
    }

    public String getText() {
        return text;
    }

    public TreeNode getTreeNode(String id, int deep) {
        throw new UnsupportedOperationException("TreeNode.getTreeNode");
    }

    public List<TreeNode> getTreeNodeListByText(List<TreeNode> result, String text, int deep) {
        throw new UnsupportedOperationException("TreeNode.getTreeNodeListByText");
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public void setText(String text) {
        this.text = text;
    }
}
