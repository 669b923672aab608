/*
 * Removes a batch of list rows: selected rows on screen fade out over 200 ms, then the callback
 * gets every selected item, visible or not, to drop from the data.
 */
package selection;

import java.util.ArrayList;

/**
 * Takes a set of rows out of a list: fades the visible ones, then hands all of them to the
 * callback, which removes them from the data.
 */
public class SelectionController {

    public static class SelectionItem {
        public final int position;
        public Object item;

        public SelectionItem(int position, Object item) {
            this.position = position;
            this.item = item;
        }
    }

    private final ListViewHost host;
    private final SelectionCallback callback;

    public SelectionController(ListViewHost host, SelectionCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    public void applySelection(ArrayList<SelectionItem> items) {
        final SelectionItem[] selected = items.toArray(new SelectionItem[0]);
        int first = host.listView.getFirstVisiblePosition();
        for (SelectionItem item : selected) {
            // Children are indexed from the first visible position, so position 12 with first 10
            // is child 2; rows scrolled out of view give null and are not faded.
            android.view.View row = host.listView.getChildAt(item.position - first);
            if (row != null) {
                row.animate().alpha(0f).setDuration(200);
            }
        }
        host.listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < host.listView.getChildCount(); i++) {
                    // Row views are recycled by the list, so each faded child is made opaque again
                    // before the data changes and the views are reused.
                    host.listView.getChildAt(i).setAlpha(1f);
                }
                callback.onSelectionChanged(host.listView, selected);
            }
        }, 200);
    }
}
