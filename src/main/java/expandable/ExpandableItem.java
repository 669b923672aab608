package expandable;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row with child rows that the adapter shows below it while it is expanded.
 */
public abstract class ExpandableItem<T> implements IExpandable<T> {
    protected List<T> children;
    private boolean expanded;

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public List<T> getSubItems() {
        return children;
    }

    public List<T> getChildren() {
        return children;
    }

    /** The child at the index, or null when there is none. */
    public T getChild(int index) {
        return children != null && index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public void addChild(T child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }
}
