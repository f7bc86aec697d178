package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the platform type of this name: a node of a tree control, a bean so it goes to and from JSON. */
public class TreeNode implements Serializable {
    private String parentid;
    private String id;
    private String text;
    private List<TreeNode> children;
    private boolean checkable = true;
    private boolean isOpened;

    public TreeNode() {
    }

    public TreeNode(String parentId, String id, String text) {
        this.parentid = parentId;
        this.id = id;
        this.text = text;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public void addChildren(List<TreeNode> children) {
        children.forEach(this::addChild);
    }

    /** The node with this id among this node and its descendants down to the given depth, or null. */
    public TreeNode getTreeNode(String id, int deep) {
        if (this.id != null && this.id.equals(id)) {
            return this;
        }
        if (deep <= 0 || children == null) {
            return null;
        }
        for (TreeNode child : children) {
            TreeNode found = child.getTreeNode(id, deep - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Adds to the result, depth first, the nodes down to the given depth whose text contains the text. */
    public List<TreeNode> getTreeNodeListByText(List<TreeNode> result, String text, int deep) {
        if (this.text != null && text != null && this.text.contains(text)) {
            result.add(this);
        }
        if (deep > 0 && children != null) {
            for (TreeNode child : children) {
                child.getTreeNodeListByText(result, text, deep - 1);
            }
        }
        return result;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }
}
