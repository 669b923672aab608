// Stand-in for BRVAH v2's expandable-item interface (v2 is not served by Maven Central).
package com.chad.library.adapter.base.entity;

import java.util.List;

/** An item whose sub items the adapter inserts below it on expand and removes on collapse. */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
