package simpletree.basics;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A tree node: a data row (valid) or a virtual node made by the tree builder. Parent and child
 * slots hold node ids; the parent is -1 at the root and -1 marks an empty child slot.
 */
public class ContentSimpleTree implements Serializable {

    private static final long serialVersionUID = 1L;

    public ContentSimpleTree(int id, boolean valid, float klass) {
        this.id = id;
        this.valid = valid;
        this.klass = klass;
    }

    public int getId() {
        return id;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public float getKlass() {
        return klass;
    }

    public void setKlass(float klass) {
        this.klass = klass;
    }

    public int getNumChildren() {
        return children.size();
    }

    public int getChildrenId(int slot) {
        return children.get(slot);
    }

    public void addChild(int id) {
        children.add(id);
    }

    /** The slot holding oldId holds newId instead. */
    public void replaceChild(int oldId, int newId) {
        children.replaceAll(c -> c == oldId ? newId : c);
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public int getRecursiveChildCount() {
        return recursiveChildCount;
    }

    public void setRecursiveChildCount(int recursiveChildCount) {
        this.recursiveChildCount = recursiveChildCount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Length of the branch to the parent. */
    public float getBranchLength() {
        return branchLength;
    }

    public void setBranchLength(float branchLength) {
        this.branchLength = branchLength;
    }

    private final int id;
    private boolean valid;
    private float klass;
    private int parent = -1;
    private final ArrayList<Integer> children = new ArrayList<>();
    private int recursiveChildCount;
    private int level;
    private float branchLength;
}
