package selection;

import android.widget.AbsListView;

/**
 * The list whose rows a SelectionController removes.
 */
public class ListViewHost {
    final AbsListView listView;

    public ListViewHost(AbsListView listView) {
        this.listView = listView;
    }
}
