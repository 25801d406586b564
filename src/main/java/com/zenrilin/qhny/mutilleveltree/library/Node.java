package com.zenrilin.qhny.mutilleveltree.library;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the tree: id is its own code (the TopoCode), pId the code of its parent ("-1" for a
 * root), tId the record's Id that a selection returns, and name the text shown.
 */
public class Node {
    private String id;
    private String pId;
    private String tId;
    private String name;
    private boolean isChecked;
    private boolean isExpand;
    private Node parent;
    private List<Node> children = new ArrayList<>();

    public Node(String id, String pId, String tId, String name) {
        this.id = id;
        this.pId = pId;
        this.tId = tId;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public String gettId() {
        return tId;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /** Collapsing a node collapses its whole subtree. */
    public void setExpand(boolean expand) {
        isExpand = expand;
        if (!expand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /** A root is level 0, its children level 1, and so on. */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /** Shown only when every ancestor is expanded. */
    public boolean isVisible() {
        return parent == null || (parent.isExpand() && parent.isVisible());
    }
}
