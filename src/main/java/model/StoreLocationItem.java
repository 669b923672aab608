package model;

/**
 * One row of the record store-location list: its name and whether it is the chosen one.
 */
public class StoreLocationItem {
    private final String name;
    private final boolean selected;

    public StoreLocationItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
